/*
 * Lists each site by name and makes the name text the child-click target. The screen's item-child
 * listener then gets the tapped position and can open that entry's url.
 */
package com.quaneza.yshz.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quaneza.yshz.R;

import java.util.List;

public class WebDataListAdaper extends BaseQuickAdapter<WebdataBeans.List3Bean, BaseViewHolder> {

    public WebDataListAdaper(int layoutResId, List<WebdataBeans.List3Bean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WebdataBeans.List3Bean item) {
        helper.setText(R.id.tv_webname, item.name).addOnClickListener(R.id.tv_webname);
    }
}
