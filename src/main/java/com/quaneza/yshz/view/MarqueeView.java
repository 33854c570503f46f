/*
 * Text view that scrolls its text continuously once setContent has been called.
 */
package com.quaneza.yshz.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 跑马灯文字
 */
public class MarqueeView extends AppCompatTextView {

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        setText(content);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats without end; setSelected(true) is needed because a marquee runs only on a
        // selected or focused view.
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }
}
