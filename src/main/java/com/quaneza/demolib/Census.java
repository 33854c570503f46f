/*
 * Static entry point that reports user registration, login and logout to a server and runs two
 * payment flows. Every server call is a MyHttpClient form post whose JSON reply is parsed into
 * StatusBean, and status 200 counts as success. init must run first, since it stores the context
 * the account calls post with and sets up OkGo. alipay posts an order, hands the returned
 * data.info to the Alipay PayTask on a worker thread and gets the result back through mHandler
 * into paycallback. wechatPay shows a WebView dialog, learns the order number from page script and
 * polls the server every 3 seconds; that flow's state lives in four static fields, which each end
 * path resets.
 */
package com.quaneza.demolib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.quaneza.demolib.bean.PayResult;
import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.demolib.http.StatusBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Census {

    /**
     * Set only by init; userRegister, login and logout pass it to MyHttpClient.post, so they
     * depend on init having run.
     */
    public static Context contextapp;

    public static void init(Application context) {
        contextapp = context;
        // Builds one OkHttp client with 60-second read, write and connect timeouts and a cookie
        // jar backed by SPCookieStore, so cookies set by the server are kept in SharedPreferences
        // across app restarts, then installs it into OkGo with a retry count of two.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(context)));
        // 使用系统默认的证书校验
        OkGo.getInstance().init(context)
                .setOkHttpClient(builder.build())
                .setRetryCount(2);
    }

    /**
     * 用户注册
     *
     * @param uid      用户ID
     * @param username 用户名字
     * @param regtype  注册方式
     */
    public static void userRegister(String uid, String username, String regtype, String appid, RusultListenner callback) {
        // The keys and values arrays are paired by index, so each value must stay at the same
        // position as its key; for example values[3] is sent as appid.
        String[] keys = {"uid", "username", "regtype", "appid"};
        String[] values = {uid, username, regtype, appid};
        MyHttpClient.post("http://api.sample.example/api/user/addreg", contextapp, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                // A null parse result or any status other than 200 counts as failure; the callback
                // may be null, in which case the outcome is dropped.
                if (statusBean != null && statusBean.status == 200) {
                    if (callback != null)
                        callback.onSuccess();
                } else {
                    if (callback != null)
                        callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    /**
     * 用户登陆
     *
     * @param uid 用户ID
     */
    public static void login(String uid, RusultListenner callback) {
        // login and logout post to the same endpoint and differ only in the type value, "1" here
        // and "2" in logout; the reply is mapped the same way as in userRegister.
        String[] keys = {"uid", "type"};
        String[] values = {uid, "1"};
        MyHttpClient.post("http://api.sample.example/api/user/operate", contextapp, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                if (statusBean != null && statusBean.status == 200) {
                    if (callback != null)
                        callback.onSuccess();
                } else {
                    if (callback != null)
                        callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    /**
     * 用户登出
     *
     * @param uid 用户ID
     */
    public static void logout(String uid, RusultListenner callback) {
        String[] keys = {"uid", "type"};
        String[] values = {uid, "2"};
        MyHttpClient.post("http://api.sample.example/api/user/operate", contextapp, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                if (statusBean != null && statusBean.status == 200) {
                    if (callback != null)
                        callback.onSuccess();
                } else {
                    if (callback != null)
                        callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    /**
     * 支付宝支付
     *
     * @param context 的上下文
     * @param uid     用户ID
     * @param subject 商品标题
     * @param body    商品详情
     * @param amount  商品金额  0.01
     */
    public static void alipay(Activity context, String uid, String subject, String body, String amount, RusultListenner callback) {
        // Kept in a static field because the result arrives later through mHandler, outside this
        // call; only one is held at a time, so a second alipay call replaces the callback of the
        // first.
        paycallback = callback;
        String[] keys = {"uid", "subject", "body", "amount"};
        String[] values = {uid, subject, body, amount};

        // Unlike the account calls, this post uses the passed Activity as context, which zfbZhifu
        // also needs for PayTask; a transport failure reports onFailure directly.
        MyHttpClient.post("http://api.sample.example/api/pay/createorder", context, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                pullYuzhifu(jsons, context);
            }

            @Override
            public void onFailure() {
                if (paycallback != null)
                    paycallback.onFailure();
            }
        });
    }

    /**
     * 支付宝支付
     */
    private static void pullYuzhifu(String jsons, Activity context) {
        // Moves on to payment only when status is 200 and data is present; the order string in
        // data.info goes to zfbZhifu unchanged, and both other cases report onFailure.
        StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
        if (statusBean != null && statusBean.status == 200) {
            if (statusBean.data != null) {
                zfbZhifu(statusBean.data.info, context);
            } else {
                if (paycallback != null)
                    paycallback.onFailure();
            }
        } else {
            if (paycallback != null)
                paycallback.onFailure();
        }
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Turns the PayTask result posted by the payment thread into one paycallback call; only what
     * == SDK_PAY_FLAG is handled. The no-argument Handler binds to the looper of the thread that
     * first loads Census, so that thread must have one.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (paycallback != null)
                            paycallback.onSuccess();
                    } else {
                        //该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (paycallback != null)
                            paycallback.onFailure();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Set by alipay and cleared only by clear; the handler reads it when the payment result
     * arrives.
     */
    private static RusultListenner paycallback;

    /**
     * The Runnable makes the payV2 call and returns nothing itself; its only output is the message
     * sent to mHandler with what set to SDK_PAY_FLAG and the result map as obj, which the handler
     * casts back to Map<String, String>.
     */
    private static void zfbZhifu(String payinfo, Activity context) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //构造PayTask 对象
                PayTask alipay = new PayTask(context);
                //调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payinfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 微信支付
     *
     * @param context 的上下文
     * @param uid     用户ID
     * @param subject 商品标题
     * @param body    商品详情
     * @param amount  商品金额  0.01
     */
    public static void wechatPay(Activity context, String uid, String subject, String body, String amount, RusultListenner callback) {
        // Starts a fresh flow: the new callback replaces any earlier one, a running poll timer is
        // cancelled and weOrder is cleared, so the new timer's ticks send nothing until the page
        // reports the new order number.
        wechatPaycallback = callback;
        if (timer != null)
            timer.cancel();
        timer = null;
        weOrder = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The WebView is configured and its order page starts loading before the dialog is shown.
        View theview = View.inflate(context, R.layout.dialog_wechatpay, null);
        WebView payView = theview.findViewById(R.id.web_wepay);
        setThewebView(payView, context, uid, subject, body, amount);
        builder.setView(theview);
        builder.setCancelable(true);
        payDialog = builder.show();
        payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (timer != null)
                    timer.cancel();
                if (wechatPaycallback != null)
                    wechatPaycallback.onFailure();
                weOrder = null;
                payDialog = null;
                timer = null;
                wechatPaycallback = null;
            }
        });
        // 将对话框的背景设置为透明
        payDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shared by the WebView client, the script bridge, the timer task and requestWeDingdan; every
     * end of the flow sets them back to null.
     */
    private static RusultListenner wechatPaycallback;
    private static Dialog payDialog;
    private static Timer timer;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private static void setThewebView(final WebView payView, final Activity context, String uid, String subject, String body, String amount) {

        WebSettings settings = payView.getSettings();//设置WebView属性
        settings.setJavaScriptEnabled(true);//能够执行Javascript脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //允许js自动打开窗口
        settings.setAppCacheEnabled(true);// 启用应用缓存
        settings.setDomStorageEnabled(true);//是否启用DOM存储API
        settings.setUseWideViewPort(true);//设置自适应屏幕，两者合用
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setGeolocationEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        payView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        payView.setVerticalScrollbarOverlay(true);
        payView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 取消滚动条白边效果

        // Every non-null URL the page navigates to is handled here and the method returns true, so
        // the WebView never loads it by itself; only a null URL falls through with false.
        payView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // 在 shouldOverrideUrlLoading 方法中就添加 Referer 到 header 并传递给服务端
                if (url != null) {
                    try {
                        if (url.startsWith("weixin://")) { //自定义支付协议
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        // 没有装微信：关闭对话框，按支付失败回调
                        payDialog.cancel();
                        return true;
                    }
                    // Any other URL is reloaded with the extra header, and each such navigation
                    // restarts polling: the old timer is cancelled and the new one checks 3
                    // seconds later and then every 3 seconds, e.g. at 3, 6 and 9 seconds after the
                    // latest navigation.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://api.sample.example");
                    wv.loadUrl(url, extraHeaders);
                    if (timer != null)
                        timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {//每3秒查询一次订单状态
                        @Override
                        public void run() {
                            // A tick that runs after an end path has reset the fields finds timer
                            // null and skips the request.
                            if (timer != null)
                                requestWeDingdan(context);
                        }
                    }, 3000, 3000);
                    return true;
                }
                return false;
            }
        });
        payView.setWebChromeClient(new WebChromeClient() {
        });

        // 添加一个对象, 让JS可以访问该对象的方法
        payView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void WePayState(String state, String msg, String order) {
                weOrder = order;
            }
        }, "Android");
        // The map given to loadUrl is sent as extra HTTP request headers, so uid, subject, body
        // and amount reach the order page as the UID, SUBJECT, BODY and AMOUNT headers rather than
        // as query or form values.
        Map<String, String> params = new HashMap<>();
        params.put("UID", uid);
        params.put("SUBJECT", subject);
        params.put("BODY", body);
        params.put("AMOUNT", amount);
        payView.loadUrl("http://api.sample.example/api/wepay/createorder", params);
    }

    /**
     * Null until page script reports an order; while it is null, poll ticks send nothing.
     */
    private static String weOrder;

    /**
     * Called once per timer tick; posts the stored order number to the tracking endpoint.
     */
    private static void requestWeDingdan(final Activity context) {
        if (weOrder == null)
            return;
        String[] keys = {"order"};
        String[] values = {weOrder};
        MyHttpClient.post("http://api.sample.example/api/wepay/trackorder", context, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                // Only status 200 ends the flow as paid: the callback fires, the timer stops, the
                // dialog is dismissed and the fields are cleared. Any other status leaves
                // everything in place, so the next tick asks again 3 seconds later.
                if (statusBean != null && statusBean.status == 200) {
                    if (wechatPaycallback != null)
                        wechatPaycallback.onSuccess();
                    if (timer != null)
                        timer.cancel();
                    if (payDialog != null)
                        payDialog.dismiss();
                    weOrder = null;
                    payDialog = null;
                    timer = null;
                    wechatPaycallback = null;
                }
            }

            @Override
            public void onFailure() {
                // A transport failure ends the flow the same way as success but with onFailure, so
                // one failed poll stops polling for good.
                if (wechatPaycallback != null)
                    wechatPaycallback.onFailure();
                if (timer != null)
                    timer.cancel();
                if (payDialog != null)
                    payDialog.dismiss();
                weOrder = null;
                payDialog = null;
                timer = null;
                wechatPaycallback = null;
            }
        });
    }

    /**
     * Only nulls the static references of both flows; it does not cancel the timer or dismiss the
     * dialog. A tick that still runs afterwards sees timer null and skips its request.
     */
    public static void clear() {
        weOrder = null;
        payDialog = null;
        timer = null;
        wechatPaycallback = null;
        paycallback = null;
    }
}
