/*
 * Drives the login, chooser and data-clearing screens with Robolectric against StubServer, and
 * reads codes the server issued through StubServer.lastCode. Each test launches a screen, types
 * and clicks by view id through AppTestSupport, then runs the main looper until an expected toast,
 * text or started screen appears. answer swaps the app's OkHttpClient interceptors so that one
 * path fails or returns an unreadable body.
 */
package com.quaneza.yshz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdminTest extends AppTestSupport {

    /** Get a code (button counts down), log in, the chooser opens and the phone is remembered. */
    @Test
    public void loginOpensChooser() {
        MainActivity main = launch(MainActivity.class);
        View r = root(main);
        type(r, R.id.et_userAccount, "13800138000");
        click(r, R.id.bt_getyzm);
        // Waits for the countdown label before reading StubServer.lastCode below, so the typed
        // code is the one this click requested.
        waitFor("countdown", () -> text(r, R.id.bt_getyzm).endsWith("s 重新获取"));
        type(r, R.id.et_password, "123456");
        type(r, R.id.et_yanzhengma, StubServer.lastCode());
        click(r, R.id.bt_yzm_login);
        // next waits for MainActivity to start a screen and fails unless that screen is
        // ModelChooseActivity.
        next(main, ModelChooseActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // A fresh MainActivity shows the phone typed above in its account field.
        assertEquals("13800138000", text(root(launch(MainActivity.class)), R.id.et_userAccount));
    }

    /** A 10-digit phone, a wrong code and a failed request: toasts, no code issued, stays. */
    @Test
    public void loginErrors() {
        MainActivity main = launch(MainActivity.class);
        View r = root(main);
        type(r, R.id.et_password, "123456");
        // Password and a wrong code are filled in first, so phone length alone decides the outcome
        // of the next two clicks.
        type(r, R.id.et_yanzhengma, "0");
        String label = text(r, R.id.bt_getyzm);
        // Ten digits, one fewer than the eleven used elsewhere; getting a code with it must leave
        // the button label unchanged, as checked against label at the end.
        type(r, R.id.et_userAccount, "1380013800");
        click(r, R.id.bt_getyzm);
        click(r, R.id.bt_yzm_login);
        // The loading view stays hidden, so logging in with the 10-digit phone sent no request.
        assertEquals(View.GONE, r.findViewById(R.id.view_loading_login).getVisibility());
        type(r, R.id.et_userAccount, "13800138000");
        click(r, R.id.bt_yzm_login);
        // With an 11-digit phone the request goes out, and the code "0", never issued, is refused.
        waitForToast("验证码错误");
        // From here on, requests to paths ending in login/index throw IOException, as a lost
        // network does.
        answer("login/index", null);
        click(r, R.id.bt_yzm_login);
        waitForToast("服务器请求失败");
        // Exactly two toasts in all: 验证码错误 and 服务器请求失败.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(label, text(r, R.id.bt_getyzm));
        // After all the failures no screen has started and MainActivity stays open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    /** The chooser's three buttons open the task list, block rules and data clearing. */
    @Test
    public void chooserOpensScreens() {
        Activity a = launch(ModelChooseActivity.class);
        // ids and to are paired by index, so each button must open the screen at the same
        // position.
        int[] ids = {R.id.bt_delet, R.id.bt_pingbiguanli, R.id.bt_shujugengxin};
        Class<?>[] to = {RenwuListActivity.class, PingbiGuanliActivity.class, ShujugengxinActivity.class};
        for (int i = 0; i < 3; i++) {
            click(root(a), ids[i]);
            // getNextStartedActivity consumes the intent, so each pass checks only the screen its
            // own click started.
            assertEquals(to[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Each clear button asks for a code and clears its own data type. */
    @Test
    public void clearDataByType() {
        Activity a = launch(ShujugengxinActivity.class);
        int[] ids = {R.id.bt_qingkongAll, R.id.bt_qingkongGame, R.id.bt_qingkongSoft};
        String[] names = {"全部", "游戏", "软件"};
        for (int i = 0; i < 3; i++) {
            // Keeps the code seen before the click, so the wait below ends only once this click
            // has caused a new code.
            String old = StubServer.lastCode();
            click(root(a), ids[i]);
            View d = dialog().getWindow().getDecorView();
            // The dialog's code button counts down like the login screen's.
            waitFor("code", () -> StubServer.lastCode() != old && text(d, R.id.bt_getCode).endsWith("s 重新获取"));
            type(d, R.id.et_verycode, StubServer.lastCode());
            click(d, R.id.bt_zhixing);
            // e.g. for i = 1 the expected text is 已清空游戏数据, both in tv_smg and as the latest toast.
            String msg = "已清空" + names[i] + "数据";
            waitFor(msg, () -> msg.equals(text(root(a), R.id.tv_smg)));
            assertEquals(msg, ShadowToast.getTextOfLatestToast());
            // A successful clear dismisses the dialog, so the next pass works on the fresh one its
            // click opens.
            assertFalse(dialog().isShowing());
        }
    }

    /** An empty code toasts and keeps the dialog; the button asks for a new code; a wrong code shows the server's error; an unreadable reply toasts failure. */
    @Test
    public void clearDataCodeErrors() {
        Activity a = launch(ShujugengxinActivity.class);
        click(root(a), R.id.bt_qingkongGame);
        View d = dialog().getWindow().getDecorView();
        waitForToast("验证码已发送");
        // With the code field empty, bt_zhixing toasts 请输入验证码 and the dialog stays open.
        click(d, R.id.bt_zhixing);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        String first = StubServer.lastCode();
        // bt_getCode inside the dialog asks for another code; the wait ends when lastCode differs
        // from first.
        click(d, R.id.bt_getCode);
        waitFor("a new code", () -> !first.equals(StubServer.lastCode()));
        type(d, R.id.et_verycode, "0");
        click(d, R.id.bt_zhixing);
        waitForToast("验证码错误");
        // The server's error text is shown in tv_smg as well as toasted.
        assertEquals("验证码错误", text(root(a), R.id.tv_smg));
        // Replies to paths ending in setunhz now carry "<html>", which is not JSON.
        answer("setunhz", "<html>");
        click(root(a), R.id.bt_qingkongGame);
        waitForToast("验证码已发送");
        type(dialog().getWindow().getDecorView(), R.id.et_verycode, StubServer.lastCode());
        click(dialog().getWindow().getDecorView(), R.id.bt_zhixing);
        waitForToast("服务器请求失败");
        // The unreadable reply only toasts and leaves tv_smg at the earlier 验证码错误.
        assertEquals("验证码错误", text(root(a), R.id.tv_smg));
    }
}
