/*
 * Lists tasks fetched from gettask and refreshes them 500 ms after each resume. The add button
 * opens ChooseDeleteActivity. Tapping a row's execute button opens a non-cancelable progress
 * dialog and posts that row's id to settask again and again. A code 100 reply updates the progress
 * and requests once more, and 200 closes the dialog and reloads the list. Any other code, a null
 * parse or a failure closes the dialog with a message. The dialog, progress bar and percentage
 * text fields are rebound on every showZhixing call and used by the callbacks that follow.
 */
package com.quaneza.yshz;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quaneza.yshz.adapter.RenwuSjListBean;
import com.quaneza.yshz.adapter.RenwulisAdapter;
import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.demolib.http.StatusBean;
import com.quaneza.yshz.utils.IntentUtils;
import com.quaneza.yshz.utils.ResourceUtils;
import com.quaneza.yshz.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class RenwuListActivity extends NormalBasicActivity {

    private ImageView iv_renwu_back;

    private RecyclerView rv_renwu_list;
    private TextView iv_addrenwu;
    private RenwulisAdapter renwulisAdapter;
    private Dialog rwuzxDialog;
    private View view_loading_rwlist;
    private ProgressBar progress_bar_zxjd;
    private TextView tv_zx_jindu;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_renwu_list;
    }

    @Override
    public void statusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColorForSwipeBack(RenwuListActivity.this, ResourceUtils.getColor(R.color.blue_color));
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
        iv_renwu_back = findViewById(R.id.iv_renwu_back);
        rv_renwu_list = findViewById(R.id.rv_renwu_list);
        iv_addrenwu = findViewById(R.id.iv_addrenwu);
        view_loading_rwlist = findViewById(R.id.view_loading_rwlist);

        rv_renwu_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // rwdatas is initialised at its declaration, which runs at construction, so it already
        // exists when initView passes it to the adapter.
        renwulisAdapter = new RenwulisAdapter(R.layout.item_renwu_sjly, rwdatas);
        rv_renwu_list.setAdapter(renwulisAdapter);
    }

    @Override
    protected void initListener() {
        iv_renwu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_addrenwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //增加任务
                IntentUtils.jumpToActivity(RenwuListActivity.this, ChooseDeleteActivity.class, IntentUtils.RIGHT_TO_LEFT, false);
            }
        });


        // Only the bt_renwu_zx child of a row reacts; other child clicks are ignored.
        renwulisAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.bt_renwu_zx) {
                    showZhixing(position);
                }
            }
        });
    }


    private void showZhixing(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View theview = View.inflate(this, R.layout.dialog_zhixingrwnwu, null);
        // These fields point into the newly inflated dialog, so requestZhixing's callbacks update
        // the dialog currently shown.
        progress_bar_zxjd = theview.findViewById(R.id.progress_bar_zxjd);
        tv_zx_jindu = theview.findViewById(R.id.tv_zx_jindu);
        builder.setView(theview);
        // Because the dialog cannot be cancelled, it closes only through the dismiss calls in
        // requestZhixing's callbacks.
        builder.setCancelable(false);
        rwuzxDialog = builder.show();
        // A transparent decor background leaves only the inflated layout's own background visible.
        rwuzxDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        requestZhixing(position);

    }

    private void requestZhixing(final int position) {
        String[] keys = new String[]{"id"};
        // The id is read from the adapter's current data at this position on every round of
        // polling.
        String[] values = new String[]{String.valueOf(renwulisAdapter.getData().get(position).id)};
        MyHttpClient.post("http://tasks-two.example:8000/sjly/settask", this, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                // A null parse takes the same path as a network failure: dismiss the dialog and
                // show a toast.
                if (statusBean == null) {
                    onFailure();
                    return;
                }
                // On 200 the list is reloaded so the row reflects the finished run.
                if (statusBean.code == 200) {
                    showLongToast("任务执行完毕");
                    rwuzxDialog.dismiss();
                    requestData();
                } else if (statusBean.code == 100) {
                    //继续执行
                    int progress = (int) (((statusBean.count - statusBean.num) / (double) (statusBean.count)) * 100);
                    progress_bar_zxjd.setProgress(progress);
                    tv_zx_jindu.setText("已完成 (" + progress + "%)");
                    // The next round is sent immediately after each 100 reply, with no delay.
                    requestZhixing(position);
                } else {
                    rwuzxDialog.dismiss();
                    showLongToast(statusBean.msg);
                }
            }

            @Override
            public void onFailure() {
                rwuzxDialog.dismiss();
                showLongToast("服务器请求失败");
            }
        });
    }

    @Override
    protected void initData() {
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No refresh runs while the adapter has not been created yet; otherwise the list is
        // reloaded after 500 ms.
        if (renwulisAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 500);

        }
    }

    List<RenwuSjListBean.ItemsBean> rwdatas = new ArrayList<>();

    private void requestData() {

        MyHttpClient.get("http://tasks-two.example:8000/sjly/gettask", this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                // The overlay is hidden in both callbacks, before the reply is parsed.
                view_loading_rwlist.setVisibility(View.GONE);
                pullList(jsons);
            }

            @Override
            public void onFailure() {
                view_loading_rwlist.setVisibility(View.GONE);
                showLongToast("服务器请求失败");
            }
        });
    }


    private void pullList(String jsons) {

        RenwuSjListBean renwuSjListBean = MyHttpClient.pulljsonData(jsons, RenwuSjListBean.class);
        if (renwuSjListBean != null) {
            // A null items field keeps the current rows, while an empty list clears them.
            if (renwuSjListBean.items != null) {
                renwulisAdapter.replaceData(renwuSjListBean.items);
            }
        }
    }
}
