/*
 * Lets the user build a comma-separated keyword list and submit it as a delete task that must be
 * confirmed with a verification code. The keywords can be typed or picked from a preset grid that
 * is loaded from the server. initData fills yusheKeys and yusdatas, and showYushekeys reads them
 * to build the grid and append picks into et_dekeys. Submitting opens a code dialog through
 * getVerycode, which requests a code straight away; a successful code request starts the 60-second
 * resend countdown in changeButtonStatus. Confirming posts the saved password, the code and the
 * keywords through requestAddrenwu, then leaves the screen. The countdown handle is shared by
 * changeButtonStatus and onDestroy.
 */
package com.quaneza.yshz;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quaneza.yshz.adapter.YusheKeysAdapter;
import com.quaneza.yshz.adapter.YusheKeysBean;
import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.demolib.http.StatusBean;
import com.quaneza.yshz.utils.ResourceUtils;
import com.quaneza.yshz.utils.SpUtils;
import com.quaneza.yshz.utils.StatusBarUtil;
import com.lzy.okgo.OkGo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChooseDeleteActivity extends NormalBasicActivity {

    private Button bt_choosekeys;
    private EditText et_dekeys;
    private Dialog yukeysDialog;
    /**
     * Raw comma-separated preset string from the server, stored only when it is non-empty;
     * choosing "全选" copies it into the field as a whole.
     */
    private String yusheKeys;
    private YusheKeysAdapter yusheKeysAdapter;
    private EditText et_verycode;
    private Button bt_getCode;
    /**
     * Set true on every countdown tick and false on the last one.
     */
    private boolean isLunxun = false;
    /**
     * Countdown subscription; changeButtonStatus disposes the previous one before starting
     * another, and onDestroy disposes it.
     */
    private Disposable bt_lunxun;
    private Dialog typeDialog;
    private View view_loading_dele;
    /**
     * Preset keywords plus a trailing "全选" entry. It stays empty until the preset request
     * succeeds, so a grid opened before that has no items.
     */
    private List<String> yusdatas = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete;
    }

    @Override
    public void statusBarColor() {
        // Status bar tint and dark icons are applied only on API 23 and above; older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColorForSwipeBack(this, ResourceUtils.getColor(R.color.blue_color));
            ViewGroup contentView = findViewById(android.R.id.content);
            View rootView = contentView.getChildAt(0);
            if (rootView != null) {
                // Makes the root view leave room for the system bars, so its content is not drawn
                // under the tinted status bar.
                rootView.setFitsSystemWindows(true);
            }
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }


    @Override
    protected void initView() {
        et_dekeys = findViewById(R.id.et_dekeys);
        view_loading_dele = findViewById(R.id.view_loading_dele);
    }


    @Override
    protected void initListener() {

        findViewById(R.id.iv_delete_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bt_choosekeys = findViewById(R.id.bt_choosekeys);
        bt_choosekeys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showYushekeys();
            }
        });


        findViewById(R.id.bt_addrenwu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a field holding only spaces counts as empty and shows
                // the prompt instead.
                String keys = et_dekeys.getText().toString().trim();
                if (!keys.isEmpty()) {
                    getVerycode(keys);
                } else {
                    showLongToast("请输入要删除的关键词");
                }


            }
        });

    }


    /**
     * Builds a new dialog on each tap, so the grid always reflects the current yusdatas.
     */
    private void showYushekeys() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View theview = View.inflate(this, R.layout.dialog_yushekeys, null);

        RecyclerView rv_yushekeys = theview.findViewById(R.id.rv_yushekeys);
        rv_yushekeys.setLayoutManager(new GridLayoutManager(this, 4));

        // A new adapter is built over the current yusdatas list; initData replaces that list
        // rather than changing it in place, so an adapter built earlier would not see the new
        // list.
        yusheKeysAdapter = new YusheKeysAdapter(R.layout.item_yushekeys, yusdatas);
        rv_yushekeys.setAdapter(yusheKeysAdapter);

        yusheKeysAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                if (view.getId() == R.id.bt_yukeys) {

                    String choosekey = yusheKeysAdapter.getData().get(position);
                    String havkey = et_dekeys.getText().toString().trim();

                    // This is a substring test: picking "ab" while the field holds "abc" is
                    // reported as already included, and the dialog stays open.
                    if (havkey.contains(choosekey)) {
                        showLongToast("已包含该关键词");
                    } else {
                        if (TextUtils.equals(choosekey, "全选")) {
                            // Replaces whatever was typed with the full preset string; for
                            // example, presets "a,b" give "a,b" and not "a,b,全选".
                            et_dekeys.setText(yusheKeys);

                        } else {

                            if (havkey.isEmpty()) {
                                et_dekeys.setText(choosekey);
                            } else {
                                // Example: the field holds "a" and the user picks "b", so the
                                // field becomes "a,b".
                                et_dekeys.setText(havkey + "," + choosekey);
                            }
                        }
                        //设置光标
                        et_dekeys.setSelection(et_dekeys.getText().toString().length());
                        // The dialog closes only after a pick has been applied; a duplicate pick
                        // leaves it open.
                        yukeysDialog.dismiss();
                    }
                }

            }
        });

        builder.setView(theview);
        builder.setCancelable(true);
        yukeysDialog = builder.show();
        // A transparent window background lets the layout's own background show.
        yukeysDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }


    //关键词验证
    private void getVerycode(final String delekeys) {


        // Each call inflates a new dialog and rebinds et_verycode and bt_getCode; the confirm
        // handler and the countdown then work on these latest views.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View theview = View.inflate(this, R.layout.dialog_getvericode, null);
        et_verycode = theview.findViewById(R.id.et_verycode);
        bt_getCode = theview.findViewById(R.id.bt_getCode);
        Button bt_zhixing = theview.findViewById(R.id.bt_zhixing);
        bt_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVeryCode();
            }
        });

        bt_zhixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = et_verycode.getText().toString().trim();
                if (!code.isEmpty()) {
                    // The dialog closes before the request is sent, so the activity's loading view
                    // stays visible until a callback hides it.
                    typeDialog.dismiss();
                    view_loading_dele.setVisibility(View.VISIBLE);
                    requestAddrenwu(code, delekeys);
                } else {
                    showLongToast("请输入验证码");
                }
            }
        });

        builder.setView(theview);
        builder.setCancelable(true);
        typeDialog = builder.show();
        typeDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // A code is requested as soon as the dialog opens; bt_getCode only resends it.
        requestVeryCode();

    }

    private void requestAddrenwu(String code, String delekeys) {
        String[] keys = new String[]{"pass", "code", "keys"};
        // The password comes from the value MainActivity saved under "userPass" after a successful
        // login. It is an empty string if nothing was saved.
        String[] values = new String[]{SpUtils.getString(this, "userPass", ""), code, delekeys};
        MyHttpClient.post("http://app.example:8000/sjly/addtask", this, keys, values, new MyRequestCallBackNoCache() {

            @Override
            public void onSuccess(String jsons) {
                view_loading_dele.setVisibility(View.GONE);
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                if (statusBean != null) {
                    showLongToast(statusBean.msg);
                }
                // The screen is left whether or not the server accepted the task, after any
                // message has been shown.
                onBackPressed();
            }

            @Override
            public void onFailure() {
                view_loading_dele.setVisibility(View.GONE);
                showLongToast("服务器请求失败");
                // Cancels every pending OkGo request, not just this one.
                OkGo.getInstance().cancelAll();
            }
        });
    }


    private void requestVeryCode() {

        //获取验证码请求
        MyHttpClient.get("http://app.example:8000/sjly/addcode", this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                if (statusBean != null) {
                    // The countdown starts only when the server returns 200; the server's message
                    // is shown in both cases.
                    if (statusBean.code == 200) {
                        changeButtonStatus();
                    }
                    showLongToast(statusBean.msg);
                }
            }

            @Override
            public void onFailure() {
                showLongToast("服务器请求失败");
                OkGo.getInstance().cancelAll();
            }
        });

    }


    private void changeButtonStatus() {

        //轮询倒计时，先停掉上一次的
        if (bt_lunxun != null) {
            // Disposing the earlier countdown stops two timers from overwriting the button label
            // in turn.
            bt_lunxun.dispose();
        }
        // intervalRange(1, 60, 0, 1, SECONDS) emits 1 through 60, the first value at once and then
        // one each second. The label therefore shows "59s" down to "1s", and the final emission
        // resets it.
        bt_lunxun = Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())  //定义事件执行在子线程
                .observeOn(AndroidSchedulers.mainThread()) //定义事件的处理线程在主线程
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        //最大值减去接收值

                        bt_getCode.setClickable(false);
                        isLunxun = true;
                        bt_getCode.setText(60 - aLong + "s 重新获取");
                        bt_getCode.setBackgroundResource(R.drawable.bg_yzm_bt_not_click);

                        // On the final emission (60) the button is restored in the same callback,
                        // so the "0s" label written just above never stays visible.
                        if (aLong == 60) {
                            isLunxun = false;
                            bt_getCode.setText("重新获取");
                            bt_getCode.setClickable(true);
                            bt_getCode.setBackgroundResource(R.drawable.bg_yzm_bt_nor);
                        }

                    }
                });
    }

    @Override
    protected void initData() {

        //请求预设关键词
        MyHttpClient.get("http://app.example:8000/sjly/getkeys", this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                // The loading view is hidden in both success and failure, so the screen does not
                // stay blocked.
                view_loading_dele.setVisibility(View.GONE);
                YusheKeysBean yusheKeysBean = MyHttpClient.pulljsonData(jsons, YusheKeysBean.class);
                if (yusheKeysBean != null && yusheKeysBean.code == 200) {
                    if (!yusheKeysBean.keys.isEmpty()) {
                        yusheKeys = yusheKeysBean.keys;

                        // Example: "a,b" becomes the list [a, b, 全选]. Arrays.asList returns a
                        // fixed-size list, so items cannot be added to or removed from it later.
                        String finkeys = yusheKeys + ",全选";
                        yusdatas = Arrays.asList(finkeys.split(","));
                    } else {
                        // An empty key string, a non-200 code, an unparsable body or a failed
                        // request all hide the preset button; the user can still type keywords.
                        bt_choosekeys.setVisibility(View.GONE);
                    }


                } else {
                    bt_choosekeys.setVisibility(View.GONE);
                }

            }


            @Override
            public void onFailure() {
                view_loading_dele.setVisibility(View.GONE);
                bt_choosekeys.setVisibility(View.GONE);
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its callbacks no longer touch this activity's views after it is
        // destroyed.
        if (bt_lunxun != null && !bt_lunxun.isDisposed()) {
            bt_lunxun.dispose();
        }
    }
}
