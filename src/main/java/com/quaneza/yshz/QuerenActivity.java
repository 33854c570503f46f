/*
 * Confirms a new task before it is submitted. It reads the site id, site names and keywords from
 * the launching intent and the stored phone number, and shows a masked phone with a summary. One
 * button requests a verification code; a 200 reply starts a 60-second countdown on that button.
 * Submitting posts the code, password, keywords and trimmed site id to addtask; a 200 reply opens
 * RenwuDetailActivity with the returned id. initData relies on the fields filled in initView, and
 * onDestroy disposes the countdown subscription.
 */
package com.quaneza.yshz;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.demolib.http.StatusBean;
import com.quaneza.yshz.utils.IntentUtils;
import com.quaneza.yshz.utils.ResourceUtils;
import com.quaneza.yshz.utils.SpUtils;
import com.quaneza.yshz.utils.StatusBarUtil;
import com.lzy.okgo.OkGo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class QuerenActivity extends NormalBasicActivity implements View.OnClickListener {


    private ImageView iv_del_back;

    private TextView tv_usertel;

    private EditText et_yanzhengma_del;
    private EditText et_qrpassword;
    private Button bt_getyzm_del;
    private Button bt_yzm_delete;
    private View view_loading_login;
    private TextView tv_dele_zdnames;
    private TextView tv_dele_keys;
    /**
     * siteId and siteNames each have their last character dropped before use, in tijiaoRequest and
     * initData; an empty or missing value makes that substring throw.
     */
    private String siteId, siteNames, keys;
    /**
     * Handle to the running countdown, kept so onDestroy can dispose it; it is replaced each time
     * changeButtonStatus runs.
     */
    private Disposable bt_lunxun;
    private InputMethodManager imm;
    private String userTel;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_queren;
    }

    @Override
    public void statusBarColor() {
        // Below API 23 the status bar is left as the theme sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColorForSwipeBack(QuerenActivity.this, ResourceUtils.getColor(R.color.blue_color));
            ViewGroup contentFrameLayout = findViewById(android.R.id.content);
            // The first child of the content frame is the inflated layout; setting
            // fitsSystemWindows pads it below the status bar.
            View parentView = contentFrameLayout.getChildAt(0);
            if (parentView != null) {
                parentView.setFitsSystemWindows(true);
            }
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }

    @Override
    protected void initView() {

        siteId = getIntent().getStringExtra("siteId");
        siteNames = getIntent().getStringExtra("sitenames");
        keys = getIntent().getStringExtra("keys");
        // The default is an empty string, but initData needs at least 7 characters here or
        // substring throws.
        userTel = SpUtils.getString(this, "userTellog", "");
        iv_del_back = findViewById(R.id.iv_del_back);

        tv_usertel = findViewById(R.id.tv_usertel);
        et_yanzhengma_del = findViewById(R.id.et_yanzhengma_del);
        et_qrpassword = findViewById(R.id.et_qrpassword);
        bt_getyzm_del = findViewById(R.id.bt_getyzm_del);
        bt_yzm_delete = findViewById(R.id.bt_yzm_delete);
        view_loading_login = findViewById(R.id.view_loading_login);
        tv_dele_zdnames = findViewById(R.id.tv_dele_zdnames);
        tv_dele_keys = findViewById(R.id.tv_dele_keys);
        // Fetched once and reused by hideSoftKeyBoard.
        imm = (InputMethodManager) et_yanzhengma_del.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    protected void initListener() {
        iv_del_back.setOnClickListener(this);
        bt_getyzm_del.setOnClickListener(this);

        bt_yzm_delete.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Keeps the first 3 and everything from index 7 on. For example, "13812345678" becomes
        // "138" + "****" + "5678".
        tv_usertel.setText(userTel.substring(0, 3) + "****" + userTel.substring(7));
        // Drops the trailing character, so a 4-character value shows only its first 3.
        tv_dele_zdnames.setText("站点：" + siteNames.substring(0, siteNames.length() - 1));
        tv_dele_keys.setText("关键词：" + keys);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del_back:
                onBackPressed();
                break;

            case R.id.bt_getyzm_del:
                requestVeryCode();
                break;

            case R.id.bt_yzm_delete:
                // Both fields are trimmed, and an empty field is sent as an empty string; no check
                // happens before the request.
                String code = et_yanzhengma_del.getText().toString().trim();
                String pasWord = et_qrpassword.getText().toString().trim();
                // The overlay is shown before the request and hidden again in both callbacks of
                // tijiaoRequest.
                view_loading_login.setVisibility(View.VISIBLE);
                hideSoftKeyBoard();
                tijiaoRequest(code, pasWord);
                break;
        }
    }

    public void hideSoftKeyBoard() {
        // The focused view supplies the window token; with no focus or no service the call does
        // nothing.
        View localView = getCurrentFocus();
        if (imm != null && localView != null) {
            imm.hideSoftInputFromWindow(
                    localView.getWindowToken(), 0);
        }
    }

    private void tijiaoRequest(String code, String pasWord) {
        // Keys and values are parallel arrays matched by index, so "site" pairs with the trimmed
        // siteId.
        String[] thekey = new String[]{"code",
                "pass", "keys", "site"};
        String[] values = new String[]{code,
                pasWord, keys, siteId.substring(0, siteId.length() - 1)

        };

        MyHttpClient.post("http://tasks-one.example:8000/index/addtask", this, thekey, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                // The overlay is hidden before parsing, so it clears even when parsing yields
                // null.
                view_loading_login.setVisibility(View.GONE);
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                // A null parse result leaves the screen as is, with no toast.
                if (statusBean != null) {
                    if (statusBean.code == 200) {
                        // These extra names match what RenwuDetailActivity reads in initView.
                        String[] ttkeys = new String[]{"renwuId",
                                "keys",};
                        Object[] values = new Object[]{statusBean.id,
                                keys
                        };
                        IntentUtils.jumpToActivityWithParams
                                (QuerenActivity.this, RenwuDetailActivity.class, IntentUtils.RIGHT_TO_LEFT, true,
                                        ttkeys, values);

                    } else {
                        showLongToast(statusBean.msg);
                    }
                }
            }

            @Override
            public void onFailure() {
                view_loading_login.setVisibility(View.GONE);
                showLongToast("服务器请求失败");
                // This cancels every pending OkGo request, not just this one.
                OkGo.getInstance().cancelAll();
            }
        });

    }


    private void requestVeryCode() {
        MyHttpClient.get("http://tasks-one.example:8000/index/addcode", this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                if (statusBean != null) {
                    // Only a 200 reply starts the countdown, but the server message is toasted in
                    // every parsed case.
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

    /**
     * intervalRange(1, 60, 0, 1s) emits 1 through 60, the first value at once and then one per
     * second. Each tick disables the button and shows 60 minus the tick, so tick 1 shows 59s and
     * tick 59 shows 1s. Tick 60 first writes 0s and then restores the text, background and
     * clickability.
     */
    private void changeButtonStatus() {
        //按钮倒计时
        bt_lunxun = Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        bt_getyzm_del.setClickable(false);
                        bt_getyzm_del.setText((60 - aLong) + "s 重新获取");
                        bt_getyzm_del.setBackgroundResource(R.drawable.bg_yzm_bt_not_click);
                        // This is the final emission, so the button is re-enabled here and the
                        // subscription then completes.
                        if ((aLong) == 60) {
                            bt_getyzm_del.setText("重新获取");
                            bt_getyzm_del.setClickable(true);
                            bt_getyzm_del.setBackgroundResource(R.drawable.bg_yzm_bt_nor);
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭定时任务
        if (bt_lunxun != null) {
            if (!bt_lunxun.isDisposed()) {
                bt_lunxun.dispose();
            }
        }
    }
}
