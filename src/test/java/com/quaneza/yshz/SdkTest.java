/*
 * Robolectric tests press CeshiActivity's buttons and check three things: the toasts, the orders
 * StubServer records, and how the WeChat dialog's WebView is set up. The Alipay outcome is steered
 * through the static PayTask.setAnswerPaid flag, which the @After method sets back to unpaid. The
 * WeChat tests reach the page's JavaScript bridge and WebViewClient through Robolectric's
 * ShadowWebView and call them directly, as the page would.
 */
package com.quaneza.yshz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTest extends AppTestSupport {

    @After
    public void unpaid() {
        // The flag is static, so without this reset a test that set it to paid would leave every
        // later test in the same JVM seeing paid answers.
        PayTask.setAnswerPaid(false);
    }

    /**
     * Launches a fresh CeshiActivity, fills in the uid and a fixed username, and returns the root
     * view that the button clicks go to.
     */
    private View screen(String uid) {
        View r = root(launch(CeshiActivity.class));
        type(r, R.id.et_uid, uid);
        type(r, R.id.et_username, "张三");
        return r;
    }

    /** Register, login and logout each toast success. */
    @Test
    public void registerLoginLogout() {
        View r = screen("u1");
        click(r, R.id.bt_zhuce);
        waitForToast("u1注册成功");
        click(r, R.id.bt_login);
        waitForToast("u1登录成功");
        click(r, R.id.bt_logout);
        waitForToast("u1退出成功");
    }

    /** The same uid again, or an empty uid, fails to register. */
    @Test
    public void registerFailures() {
        View r = screen("u2");
        click(r, R.id.bt_zhuce);
        waitForToast("u2注册成功");
        click(r, R.id.bt_zhuce);
        waitForToast("u2注册失败");
        type(r, R.id.et_uid, "");
        click(r, R.id.bt_zhuce);
        // The toast is the uid followed by the outcome, so an empty uid gives just 注册失败.
        waitForToast("注册失败");
    }

    /** Alipay creates the order; unpaid toasts failure, a paid answer toasts success. */
    @Test
    public void alipay() {
        View r = screen("u3");
        click(r, R.id.bt_alipay);
        waitForToast("u3支付宝充值失败或未支付");
        // The unpaid attempt still created an order, so the first recorded order comes from it.
        JsonObject o = StubServer.orders().get(0);
        assertEquals("alipay u3 元宝充值 充值10个元宝 0.01", o.get("channel").getAsString() + " " + o.get("uid").getAsString()
                + " " + o.get("subject").getAsString() + " " + o.get("body").getAsString() + " " + o.get("amount").getAsString());
        PayTask.setAnswerPaid(true);
        click(r, R.id.bt_alipay);
        waitForToast("u3支付宝充值成功");
        // Every click makes a new order, paid or not: one unpaid plus one paid makes two.
        assertEquals(2, StubServer.orders().size());
    }

    /** The WeChat dialog's WebView asks for the order with the pay headers, has the bridge, hands weixin:// on. */
    @Test
    public void wechatPay() throws Exception {
        Activity a = launch(CeshiActivity.class);
        type(root(a), R.id.et_uid, "u4");
        click(root(a), R.id.bt_wechatpay);
        WebView w = dialog().findViewById(com.quaneza.demolib.R.id.web_wepay);
        ShadowWebView s = shadowOf(w);
        assertEquals("http://api.sample.example/api/wepay/createorder", s.getLastLoadedUrl());
        assertEquals(Map.of("UID", "u4", "SUBJECT", "元宝充值", "BODY", "充值10个元宝", "AMOUNT", "0.01"),
                s.getLastAdditionalHttpHeaders());
        assertTrue(w.getSettings().getJavaScriptEnabled());
        // Page scripts can reach only methods annotated @JavascriptInterface, so the test checks
        // the annotation and not just that the method exists.
        assertTrue(s.getJavascriptInterface("Android").getClass()
                .getMethod("WePayState", String.class, String.class, String.class).isAnnotationPresent(JavascriptInterface.class));
        assertTrue(s.getWebViewClient().shouldOverrideUrlLoading(w, "weixin://wap/pay?p=1"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("weixin://wap/pay?p=1", i.getDataString());
    }

    /** The page navigating twice keeps one 3 s poll; two order polls failing together fail the payment once. */
    @Test
    public void wechatPayPollsFailingTogether() throws Exception {
        List<Long> polls = new CopyOnWriteArrayList<>();
        CountDownLatch both = new CountDownLatch(2);
        // Every trackorder request is logged and then fails. The latch holds the first poll until
        // a second one arrives, for up to 10 s, so the first two fail together and later ones fail
        // at once.
        intercept(chain -> {
            if (!chain.request().url().encodedPath().endsWith("trackorder")) {
                return chain.proceed(chain.request());
            }
            polls.add(System.currentTimeMillis());
            both.countDown();
            try {
                both.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // OkHttp interceptors may only throw IOException, so the interruption is wrapped
                // in one.
                throw new IOException(e);
            }
            throw new IOException("offline");
        });
        View r = screen("u5");
        click(r, R.id.bt_wechatpay);
        WebView w = dialog().findViewById(com.quaneza.demolib.R.id.web_wepay);
        Object bridge = shadowOf(w).getJavascriptInterface("Android");
        Method wePayState = bridge.getClass().getMethod("WePayState", String.class, String.class, String.class);
        wePayState.setAccessible(true);
        wePayState.invoke(bridge, "0", "未支付", "W1");
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://api.sample.example/pay/a");
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://api.sample.example/pay/b");
        waitForToast("u5微信充值失败或未支付");
        // A gap of over 2 s shows that the second poll came from the 3 s schedule; a second timer
        // started by the extra navigation would have polled again within milliseconds.
        assertTrue(polls.get(1) - polls.get(0) > 2000);
        waitFor("every try", () -> polls.size() == 6);
        // Extra idle passes let any late failure post its toast before the single toast is
        // counted.
        for (int i = 0; i < 5; i++) idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(dialog().isShowing());
    }
}
