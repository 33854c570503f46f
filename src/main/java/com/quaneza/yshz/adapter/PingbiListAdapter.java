/*
 * Binds each block rule to a row that shows its keywords and one summary line.
 */
package com.quaneza.yshz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quaneza.yshz.R;

import java.util.List;

public class PingbiListAdapter extends BaseQuickAdapter<PingbiListBean.ItemsBean, BaseViewHolder> {

    public PingbiListAdapter(int layoutResId, List<PingbiListBean.ItemsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PingbiListBean.ItemsBean item) {
        // e.g. page PC,MIP, show 有下载, os 安卓, city 全部 and hours 8 and 22 give "PC,MIP | 有下载 | 安卓 |
        // 全部 | 8-22".
        helper.setText(R.id.tv_pb_keys, item.keys)
                .setText(R.id.tv_pb_info, item.page + " | " + item.show + " | " + item.os + " | " + item.city
                        + " | " + item.shour + "-" + item.ehour);
    }
}
