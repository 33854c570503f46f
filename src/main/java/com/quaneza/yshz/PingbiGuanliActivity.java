/*
 * Lists the entries fetched from the server and opens the editor screen: in add mode from the add
 * icon, or in edit mode with a tapped row's fields as extras. pbdatas backs the adapter, and
 * replaceData swaps its contents on each successful fetch. The list loads in initData and reloads
 * 500 ms after every resume, so changes made in the editor show up on return.
 */
package com.quaneza.yshz;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quaneza.yshz.adapter.PingbiListAdapter;
import com.quaneza.yshz.adapter.PingbiListBean;
import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.yshz.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class PingbiGuanliActivity extends NormalBasicActivity {

    private RecyclerView rv_pingbi_listw;
    /**
     * Given to the adapter in initView, so the adapter works on this list from then on.
     */
    private List<PingbiListBean.ItemsBean> pbdatas = new ArrayList<>();
    private PingbiListAdapter pingbiListAdapter;
    private View view_loading_pblist;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pingbilist;
    }

    @Override
    protected void initView() {
        view_loading_pblist = findViewById(R.id.view_loading_pblist);
        rv_pingbi_listw = findViewById(R.id.rv_pingbi_list);
        rv_pingbi_listw.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        pingbiListAdapter = new PingbiListAdapter(R.layout.item_pingbi, pbdatas);
        rv_pingbi_listw.setAdapter(pingbiListAdapter);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_pbgl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.iv_addpingbi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] keys = {"tjMode"};
                // A tjMode of 0 opens the editor in add mode; no other extras are passed.
                Object[] values = {0};
                IntentUtils.jumpToActivityWithParams(PingbiGuanliActivity.this, PingbiEditeAddAcitivity.class, IntentUtils.RIGHT_TO_LEFT, false, keys, values);
            }
        });
        pingbiListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PingbiListBean.ItemsBean pingbiListBean = pingbiListAdapter.getData().get(position);
                // Names and values pair by position and must match the extras the editor reads.
                // For example, the row's isor goes out as "pbzt", which the editor uses as a radio
                // child index.
                String[] keys = new String[]{"tjMode", "pbid", "pbzt", "pbfs", "pbym", "pbpt", "pbcs", "pbly", "pbsdstar", "pbsdend", "pbkeys"};
                Object[] values = new Object[]{1, pingbiListBean.id, pingbiListBean.isor, pingbiListBean.show, pingbiListBean.page, pingbiListBean.os
                        , pingbiListBean.city, pingbiListBean.so, pingbiListBean.shour, pingbiListBean.ehour, pingbiListBean.keys};
                IntentUtils.jumpToActivityWithParams(PingbiGuanliActivity.this, PingbiEditeAddAcitivity.class, IntentUtils.RIGHT_TO_LEFT, false, keys, values);
            }
        });
    }

    @Override
    protected void initData() {
        requestPbDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only once initView has built the adapter; the fetch runs after a 500 ms delay.
        if (pingbiListAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPbDatas();
                }
            }, 500);
        }
    }

    private void requestPbDatas() {
        MyHttpClient.get("http://app.example:8000/sjly/getpblist", PingbiGuanliActivity.this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                // The loading view is hidden on any reply and never shown again here, so later
                // refreshes run without it.
                view_loading_pblist.setVisibility(View.GONE);
                pullList(jsons);
            }

            @Override
            public void onFailure() {
                view_loading_pblist.setVisibility(View.GONE);
                showLongToast("接口请求失败");
            }
        });
    }

    private void pullList(String jsons) {
        PingbiListBean pingbiListBean = MyHttpClient.pulljsonData(jsons, PingbiListBean.class);
        // A null or unparsable reply keeps the rows already shown; an empty item list clears them.
        if (pingbiListBean != null && pingbiListBean.items != null) {
            pingbiListAdapter.replaceData(pingbiListBean.items);
        }
    }
}
