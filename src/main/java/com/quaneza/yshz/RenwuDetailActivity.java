/*
 * Shows per-site progress for one task. After a 500 ms delay it posts the task id from the intent
 * to settask, reverses the returned items and loads them into the adapter. It then queues one
 * ZhandianTask per row on ThreadPoolManager. Each task posts its site item id to itemtask over and
 * over and writes every reply into its row by position. Polling stops on code 515 or num 0, and
 * retries after 3 seconds when a reply lacks an item or fails. Each round first checks
 * isDestroyed, so polling ends after the activity is gone.
 */
package com.quaneza.yshz;

import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneza.yshz.adapter.RenwuDetailListAdapter;
import com.quaneza.yshz.adapter.ZdrwItemBean;
import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.yshz.http.ThreadPoolManager;
import com.quaneza.yshz.utils.ResourceUtils;
import com.quaneza.yshz.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RenwuDetailActivity extends NormalBasicActivity {


    private ImageView iv_rw_back;

    private TextView tv_rw_title;
    private View view_loading_detal;
    private RecyclerView rv_renwu_detail;
    /**
     * This is the adapter's starting backing list; replaceData later swaps in the server rows.
     */
    private List<RenwuBean.ItemBean> listData = new ArrayList<>();
    private RenwuDetailListAdapter renwulistAdapter;
    private String renwuId, keyWord;
    /**
     * Filled in requestAllZhandian and keyed by site item id, so a repeated id overwrites the
     * earlier task.
     */
    private HashMap<Integer, ZhandianTask> TaskMap = new HashMap<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_renwu_detail;
    }

    @Override
    public void statusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColorForSwipeBack(RenwuDetailActivity.this, ResourceUtils.getColor(R.color.blue_color));
            ViewGroup contentFrameLayout = findViewById(android.R.id.content);
            View parentView = contentFrameLayout.getChildAt(0);
            if (parentView != null) {
                parentView.setFitsSystemWindows(true);
            }
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }

    @Override
    protected void initView() {
        renwuId = getIntent().getStringExtra("renwuId");
        keyWord = getIntent().getStringExtra("keys");
        iv_rw_back = findViewById(R.id.iv_rw_back);
        tv_rw_title = findViewById(R.id.tv_rw_title);
        view_loading_detal = findViewById(R.id.view_loading_detal);
        rv_renwu_detail = findViewById(R.id.rv_renwu_detail);
        rv_renwu_detail.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        renwulistAdapter = new RenwuDetailListAdapter(R.layout.item_renwu_detail_info, listData);
        rv_renwu_detail.setAdapter(renwulistAdapter);
    }

    @Override
    protected void initListener() {
        iv_rw_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {

        // The first request is delayed by 500 ms after initData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestRenwu();
            }
        }, 500);

    }

    private void requestRenwu() {
        String[] thekey = new String[]{"id"};
        String[] values = new String[]{renwuId};

        MyHttpClient.post("http://tasks-two.example:8000/index/settask", this, thekey, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                view_loading_detal.setVisibility(View.GONE);
                RenwuBean renwuBean = MyHttpClient.pulljsonData(jsons, RenwuBean.class);
                if (renwuBean != null) {
                    // A null or empty item list shows the server message instead; a null parse
                    // only hides the overlay.
                    if (renwuBean.item != null && renwuBean.item.size() > 0) {
                        List<RenwuBean.ItemBean> newListData = renwuBean.item;
                        // Reverses the parsed list in place, so items [a, b, c] appear as [c, b,
                        // a]. The positions given to ZhandianTask refer to this reversed order.
                        Collections.reverse(newListData);
                        renwulistAdapter.replaceData(newListData);
                        // This must follow replaceData, because the loop walks the adapter's
                        // current data.
                        requestAllZhandian();
                    }else {
                        showLongToast(renwuBean.msg);
                    }
                }
            }

            @Override
            public void onFailure() {
                view_loading_detal.setVisibility(View.GONE);
                showLongToast("服务器请求失败");
            }
        });
    }

    private void requestAllZhandian() {
        for (int i = 0; i < renwulistAdapter.getData().size(); i++) {
            // Each task captures its row index so that its replies update that row via setData.
            ZhandianTask zhandianTask = new ZhandianTask(renwulistAdapter.getData().get(i),i);
            // run only issues an asynchronous post, so the pool thread is freed quickly and the
            // reply arrives in a callback.
            ThreadPoolManager.getInstance().execute(zhandianTask);
            TaskMap.put(renwulistAdapter.getData().get(i).id, zhandianTask);
        }
    }

    class ZhandianTask implements Runnable {

        private RenwuBean.ItemBean zhandianInfos;
        private int position;

        public ZhandianTask(RenwuBean.ItemBean itemBean, int position) {
            zhandianInfos = itemBean;
            this.position = position;
        }

        @Override
        public void run() {
            requestRenwu(ZhandianTask.this);
        }

        private void requestRenwu(final ZhandianTask zhandianTask) {
            // 离开页面后不再轮询
            if (isDestroyed()) {
                return;
            }
            String[] thekey = new String[]{"id"};
            String[] values = new String[]{String.valueOf(zhandianInfos.id)};

            // The second argument here is the ZhandianTask itself, not the activity.
            MyHttpClient.post("http://tasks-one.example:8000/index/itemtask", this, thekey, values, new MyRequestCallBackNoCache() {
                @Override
                public void onSuccess(String jsons) {
                    ZdrwItemBean zdrwItemBean = MyHttpClient.pulljsonData(jsons, ZdrwItemBean.class);
                    if (zdrwItemBean != null && zdrwItemBean.item != null) {
                        // The row is refreshed with the newest item before the stop check.
                        renwulistAdapter.setData(position, zdrwItemBean.item);
                        // On code 515 or num 0 the task is removed from the pool. num is forced to
                        // 0 and the row rewritten, so both stop cases show zero.
                        if (zdrwItemBean.code == 515 || zdrwItemBean.item.num == 0) {
                            ThreadPoolManager.getInstance().remove(zhandianTask);
                            zdrwItemBean.item.num = 0;
                            renwulistAdapter.setData(position, zdrwItemBean.item);
                        } else {
                            // Otherwise the next poll is sent at once from this callback, with no
                            // delay between rounds.
                            requestRenwu(zhandianTask);
                        }
                    }else {
                        // 应答没有站点数据时稍后再问
                        new Handler().postDelayed(zhandianTask, 3000);
                    }
                }

                @Override
                public void onFailure() {
                    // A failed request retries on the same 3-second schedule; ZhandianTask.this is
                    // the same object as zhandianTask.
                    new Handler().postDelayed(ZhandianTask.this, 3000);
                }
            });
        }
    }

}
