/*
 * Stand-in for XBanner (com.stx.xhb.xbanner), which no registry here serves: a banner holding one
 * ImageView page per model as its child views, only the current one visible. Images come through
 * the XBannerAdapter, a tap on the current page reports its model and position, and auto play
 * moves to the next page every few seconds while enabled and there is more than one page.
 * Tips are accepted but not shown (the app passes none).
 */
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends RelativeLayout {

    private static final long AUTO_PLAY_INTERVAL_MS = 5000;

    private final List<Object> models = new ArrayList<Object>();
    private final List<ImageView> pages = new ArrayList<ImageView>();
    private int currentItem;
    private boolean autoPlayAble;
    private XBannerAdapter bannerAdapter;
    private OnItemClickListener onItemClickListener;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            showPage((currentItem + 1) % pages.size());
            postDelayed(this, AUTO_PLAY_INTERVAL_MS);
        }
    };

    public XBanner(Context context) {
        super(context);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(XBannerAdapter adapter) {
        bannerAdapter = adapter;
        for (int i = 0; i < pages.size(); i++) {
            loadPage(i);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setData(List<?> data, List<String> tips) {
        stopAutoPlay();
        removeAllViews();
        models.clear();
        pages.clear();
        currentItem = 0;
        if (data != null) {
            models.addAll(data);
        }
        for (int i = 0; i < models.size(); i++) {
            final int position = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null && position == currentItem) {
                        onItemClickListener.onItemClick(XBanner.this, models.get(position), position);
                    }
                }
            });
            page.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pages.add(page);
            loadPage(i);
        }
        startAutoPlay();
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        startAutoPlay();
    }

    public void startAutoPlay() {
        stopAutoPlay();
        if (autoPlayAble && pages.size() > 1) {
            postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL_MS);
        }
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlayTask);
    }

    private void loadPage(int position) {
        if (bannerAdapter != null) {
            bannerAdapter.loadBanner(this, models.get(position), pages.get(position), position);
        }
    }

    private void showPage(int position) {
        pages.get(currentItem).setVisibility(View.GONE);
        currentItem = position;
        pages.get(currentItem).setVisibility(View.VISIBLE);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, int position);
    }
}
