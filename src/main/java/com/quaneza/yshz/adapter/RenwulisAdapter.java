/*
 * Shows each task's keywords and registers bt_renwu_zx for child clicks. Taps on that button
 * therefore reach the adapter's item-child click listener, not the row's item listener.
 */
package com.quaneza.yshz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quaneza.yshz.R;

import java.util.List;

public class RenwulisAdapter extends BaseQuickAdapter<RenwuSjListBean.ItemsBean, BaseViewHolder> {

    public RenwulisAdapter(int layoutResId, List<RenwuSjListBean.ItemsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RenwuSjListBean.ItemsBean item) {
        helper.setText(R.id.tv_renwu_keys, item.keys).addOnClickListener(R.id.bt_renwu_zx);
    }
}
