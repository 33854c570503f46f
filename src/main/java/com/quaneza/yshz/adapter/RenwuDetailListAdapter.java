/*
 * Binds each RenwuBean.ItemBean to a row with its sitename and num. num goes through
 * String.valueOf because an int passed to setText would be taken as a string resource id.
 */
package com.quaneza.yshz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quaneza.yshz.RenwuBean;
import com.quaneza.yshz.R;

import java.util.List;

public class RenwuDetailListAdapter extends BaseQuickAdapter<RenwuBean.ItemBean, BaseViewHolder> {

    public RenwuDetailListAdapter(int layoutResId, List<RenwuBean.ItemBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RenwuBean.ItemBean item) {
        helper.setText(R.id.tv_sitename, item.sitename).setText(R.id.tv_num, String.valueOf(item.num));
    }
}
