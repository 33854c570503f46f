/*
 * Login screen that takes a phone number, a password and a verification code. Tapping the get-code
 * button posts the number; if the server returns 200, a 60-second countdown locks that button.
 * Tapping login posts all three values. On a 200 response it stores the number and password in
 * SpUtils, where initData reads the number back and ChooseDeleteActivity reads the password, then
 * moves on to ModelChooseActivity. Input that fails the checks in onClick is ignored without any
 * message.
 */
package com.quaneza.yshz;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.demolib.http.StatusBean;
import com.quaneza.yshz.utils.IntentUtils;
import com.quaneza.yshz.utils.SpUtils;
import com.lzy.okgo.OkGo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MainActivity extends NormalBasicActivity implements View.OnClickListener {

    private EditText et_userAccount;
    private EditText et_yanzhengma;
    private Button bt_yzm_login;
    private InputMethodManager imm;
    private EditText et_password;
    /**
     * Set true on every countdown tick and false on the last one.
     */
    private boolean isLunxun = false;
    private Disposable bt_lunxun;
    private Button btGetyzm;
    private View view_loading_login;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initBeforeSetContent() {
        super.initBeforeSetContent();

        // When the launch intent carries the brought-to-front flag, this activity finishes
        // immediately instead of showing a second login screen.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    @Override
    protected void initView() {
        et_userAccount = findViewById(R.id.et_userAccount);
        et_yanzhengma = findViewById(R.id.et_yanzhengma);
        et_password = findViewById(R.id.et_password);
        btGetyzm = findViewById(R.id.bt_getyzm);
        bt_yzm_login = findViewById(R.id.bt_yzm_login);
        view_loading_login = findViewById(R.id.view_loading_login);

        // Kept for hideSoftKeyBoard; that method skips hiding the keyboard when this is null.
        imm = (InputMethodManager) et_userAccount.getContext().getSystemService(INPUT_METHOD_SERVICE);
    }


    @Override
    protected void initListener() {
        bt_yzm_login.setOnClickListener(this);
        btGetyzm.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // Pre-fills the phone number saved after the last successful login; the field is empty if
        // no number was saved.
        String cacheUsertel = SpUtils.getString(this, "userTellog", "");
        et_userAccount.setText(cacheUsertel);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_getyzm:
                String userTel = et_userAccount.getText().toString().trim();
                // Only an 11-character number sends a code request; any other length is ignored
                // with no message.
                if (!TextUtils.isEmpty(userTel) && userTel.length() == 11) {
                    requestVeryCode(userTel);
                }
                break;
            case R.id.bt_yzm_login:
                String userTelog = et_userAccount.getText().toString().trim();
                String pasWord = et_password.getText().toString().trim();
                String code = et_yanzhengma.getText().toString().trim();
                if (!TextUtils.isEmpty(userTelog) && userTelog.length() == 11) {
                    // Login also needs a non-empty code and password. If any check fails, nothing
                    // happens and the loading view stays hidden.
                    if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(pasWord)) {
                        view_loading_login.setVisibility(View.VISIBLE);
                        // Hides the keyboard so it does not cover the loading view while the
                        // request runs.
                        hideSoftKeyBoard();
                        login(userTelog, pasWord, code);
                    }
                }

                break;
        }
    }

    private void login(final String userTelog, final String pasWord, String code) {

        //登录请求
        String[] keys = new String[]{"tel", "pass", "code"};
        String[] values = new String[]{userTelog, pasWord, code};
        MyHttpClient.post("http://app.example:8000/login/index", this, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                view_loading_login.setVisibility(View.GONE);
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                if (statusBean != null) {
                    if (statusBean.code == 200) {
                        // Both values are saved only on a 200 response, so a failed login keeps
                        // the previous saved values.
                        SpUtils.putString(MainActivity.this, "userTellog", userTelog);
                        SpUtils.putString(MainActivity.this, "userPass", pasWord);
                        IntentUtils.jumpToActivity(MainActivity.this, ModelChooseActivity.class, IntentUtils.RIGHT_TO_LEFT, true);

                    }
                    showLongToast(statusBean.msg);
                }

            }

            @Override
            public void onFailure() {
                view_loading_login.setVisibility(View.GONE);
                showLongToast("服务器请求失败");
                // Cancels every pending OkGo request, not just the login request.
                OkGo.getInstance().cancelAll();
            }
        });
    }




    public void hideSoftKeyBoard() {

        View localView = getCurrentFocus();
        // Nothing is hidden when no view has focus.
        if (localView != null && this.imm != null) {
            imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }


    private void requestVeryCode(String userTel) {
        //获取验证码请求
        String[] keys = new String[]{"tel"};
        String[] values = new String[]{userTel};
        MyHttpClient.post("http://app.example:8000/login/code", this, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);

                if (statusBean != null) {
                    if (statusBean.code == 200) {
                        // The countdown starts only on a 200 response; the server's message is
                        // shown in both cases.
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
     * Same 60-second countdown as in ChooseDeleteActivity: the label reads "59s" down to "1s", and
     * the button resets on the emission 60. Any previous subscription is not disposed first.
     */
    private void changeButtonStatus() {


        //轮询倒计时
        bt_lunxun = Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())  //定义事件执行在子线程
                .observeOn(AndroidSchedulers.mainThread()) //定义事件的处理线程在主线程
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        //最大值减去接收值

                        btGetyzm.setClickable(false);
                        isLunxun = true;
                        btGetyzm.setText(60 - aLong + "s 重新获取");
                        btGetyzm.setBackgroundResource(R.drawable.bg_yzm_bt_not_click);

                        // The final emission restores the clickable state and the normal
                        // background.
                        if (aLong == 60) {
                            isLunxun = false;
                            btGetyzm.setText("重新获取");
                            btGetyzm.setClickable(true);
                            btGetyzm.setBackgroundResource(R.drawable.bg_yzm_bt_nor);
                        }

                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so it does not update a destroyed screen.
        if (bt_lunxun != null && !bt_lunxun.isDisposed()) {
            bt_lunxun.dispose();
        }
    }
}
