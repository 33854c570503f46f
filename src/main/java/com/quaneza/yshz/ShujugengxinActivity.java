/*
 * Lets the user pick one of three clear-out scopes, fetch a verification code, and then post the
 * scope with the typed code to the server. Each scope button stores its value in mode and opens a
 * dialog through getVerycode, which requests a code straight away. A reply with code 200 starts a
 * 60-second countdown that locks the dialog's get-code button. The dialog's execute button hides
 * the dialog, shows the loading view and calls requestShanchu, whose reply message lands in
 * tv_smg. The countdown subscription is shared state: it is replaced on each new code and disposed
 * in onDestroy.
 */
package com.quaneza.yshz;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.demolib.http.StatusBean;
import com.quaneza.yshz.utils.ResourceUtils;
import com.quaneza.yshz.utils.StatusBarUtil;
import com.lzy.okgo.OkGo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ShujugengxinActivity extends NormalBasicActivity {

    /**
     * Sent as the type parameter. It is read only when the POST is built, so the scope button
     * tapped last before executing decides it.
     */
    private String mode = "all";
    private TextView tv_smg;
    private View view_loading_shuju;
    private EditText et_verycode;
    private Button bt_getCode;
    private Dialog typeDialog;
    /**
     * Kept so that starting a new countdown can dispose the running one, and so onDestroy can stop
     * it.
     */
    private Disposable bt_lunxun;
    private boolean isLunxun = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_shujugengxin;
    }

    @Override
    protected void initView() {
        tv_smg = findViewById(R.id.tv_smg);
        view_loading_shuju = findViewById(R.id.view_loading_shuju);
        findViewById(R.id.iv_qk_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.bt_qingkongAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = "all";
                getVerycode();
            }
        });
        findViewById(R.id.bt_qingkongGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = "game";
                getVerycode();
            }
        });
        findViewById(R.id.bt_qingkongSoft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = "soft";
                getVerycode();
            }
        });
    }

    /**
     * Posts type and code. The loading view is hidden in both callbacks, and an unparsable reply
     * is routed to onFailure so it gets the same failure toast.
     */
    private void requestShanchu(String verycode) {
        String[] params_key = new String[]{"type","code"};
        String[] params_values = new String[]{mode,verycode};
        MyHttpClient.post("http://api.example:8000/sjly/setunhz",this,params_key,params_values,new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                view_loading_shuju.setVisibility(View.GONE);
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                if (statusBean == null) {
                    onFailure();
                    return;
                }
                tv_smg.setText(statusBean.msg);
                showLongToast(statusBean.msg);
            }

            @Override
            public void onFailure() {
                view_loading_shuju.setVisibility(View.GONE);
                showLongToast("服务器请求失败");
                // Cancels every pending OkGo request, not only this one, so a code request still
                // in flight is dropped as well.
                OkGo.getInstance().cancelAll();
            }
        });
    }


    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {

    }


    /**
     * Builds a new dialog on each call and reassigns et_verycode and bt_getCode. A countdown still
     * running from an earlier dialog therefore keeps updating the newest button, because accept
     * reads the field on every tick.
     */
    private void getVerycode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View theview = View.inflate(this, R.layout.dialog_getvericode, null);
        et_verycode = theview.findViewById(R.id.et_verycode);
        bt_getCode = theview.findViewById(R.id.bt_getCode);
        bt_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVeryCode();
            }
        });
        theview.findViewById(R.id.bt_zhixing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String verycode = et_verycode.getText().toString().trim();
                // The input is trimmed first, so an entry of only spaces counts as empty and just
                // shows the prompt toast.
                if(!verycode.isEmpty()){
                    typeDialog.dismiss();
                    view_loading_shuju.setVisibility(View.VISIBLE);
                    requestShanchu(verycode);
                }else{
                    showLongToast("请输入验证码");
                }
            }
        });
        builder.setView(theview);
        builder.setCancelable(true);
        typeDialog = builder.show();
        // Clears the window background so that only the inflated layout's own background is
        // visible.
        typeDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        requestVeryCode();
    }

    private void requestVeryCode() {
        MyHttpClient.get("http://api.example:8000/sjly/addcode", this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                // A null parse result shows nothing. Any parsed reply toasts its msg, but only
                // code 200 starts the countdown.
                if(statusBean!=null){
                    if(statusBean.code==200){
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
        if (bt_lunxun != null) {
            bt_lunxun.dispose();
        }
        // Emits 1 to 60, the first value at once and then one per second, delivered on the main
        // thread for the view updates. The label reads 60 minus the tick: 59s on tick 1, down to
        // 0s on tick 60. On tick 60 the last branch overwrites the label and re-enables the
        // button, about 59 seconds after the lock began.
        bt_lunxun = Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        bt_getCode.setClickable(false);
                        isLunxun = true;
                        bt_getCode.setText(60 - aLong + "s 重新获取");
                        bt_getCode.setBackgroundResource(R.drawable.bg_yzm_bt_not_click);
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
    public void statusBarColor() {
        // Only on API 23 and above: tints the status bar, makes the first content child fit system
        // windows so it is not drawn under the bar, and then calls setStatusBarDarkMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColorForSwipeBack(this, ResourceUtils.getColor(R.color.blue_color));
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是都加 fitsSystemWindows, 只加在头部有值!
                mChildView.setFitsSystemWindows(true);
            }
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer touches the dialog's views after the activity is
        // gone.
        if(bt_lunxun!=null&&!bt_lunxun.isDisposed()){
            bt_lunxun.dispose();
        }
    }
}
