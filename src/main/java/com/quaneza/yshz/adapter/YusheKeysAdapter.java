/*
 * Shows each keyword string as a button's text and registers that button for child clicks, so the
 * item-child listener learns which keyword was tapped.
 */
package com.quaneza.yshz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quaneza.yshz.R;

import java.util.List;

public class YusheKeysAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public YusheKeysAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.bt_yukeys, item).addOnClickListener(R.id.bt_yukeys);
    }
}
