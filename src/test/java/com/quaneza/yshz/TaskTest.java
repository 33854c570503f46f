/*
 * Robolectric tests of the task screens, run against StubServer: the task list and task execution,
 * adding a task from preset keywords with a verification code, the confirm screen, and the task
 * detail that polls its sites. Before each test a phone number and password are stored through
 * SpUtils as the logged-in user. Some tests seed tasks by posting straight to StubServer with
 * OkHttp: addcode issues a code, which StubServer.lastCode() reads back. The row and cell helpers
 * give null until a row is bound, so waitFor can poll on them.
 */
package com.quaneza.yshz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.quaneza.yshz.utils.SpUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaskTest extends AppTestSupport {

    @Before
    public void login() {
        // The confirm screen later masks the phone number stored here: 13800138000 shows as
        // 138****8000.
        Context app = RuntimeEnvironment.getApplication();
        SpUtils.putString(app, "userTellog", "13800138000");
        SpUtils.putString(app, "userPass", "123456");
    }

    /**
     * Takes an Activity or any view, such as a dialog's decor view;
     * findViewHolderForAdapterPosition gives null for a row not yet laid out, and so does this
     * method.
     */
    private static View row(Object a, int rv, int i) {
        View root = a instanceof Activity ? root((Activity) a) : (View) a;
        RecyclerView.ViewHolder h = ((RecyclerView) root.findViewById(rv)).findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private static String cell(Object a, int rv, int i, int id) {
        View r = row(a, rv, i);
        // A missing row gives null, which fails the equals checks inside waitFor instead of
        // throwing.
        return r == null ? null : text(r, id);
    }

    /**
     * Opens the preset-keyword dialog, waits until row i is bound and presses that row's button.
     */
    private static void pick(ChooseDeleteActivity cd, int i) {
        click(root(cd), R.id.bt_choosekeys);
        View d = dialog().getWindow().getDecorView();
        waitFor("preset " + i, () -> row(d, R.id.rv_yushekeys, i) != null);
        click(row(d, R.id.rv_yushekeys, i), R.id.bt_yukeys);
    }

    private static void post(String url, String... kv) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        // kv alternates names and values; an odd count throws ArrayIndexOutOfBoundsException at
        // kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        // The response is closed unread and its status is never checked; an empty kv sends an
        // empty form.
        new OkHttpClient().newCall(new Request.Builder().url(url).post(b.build()).build()).execute().close();
    }

    private static QuerenActivity queren() {
        // The trailing commas in siteId and sitenames are dropped on screen: A站,B站, shows as
        // 站点：A站,B站.
        return launch(QuerenActivity.class, new Intent().putExtra("siteId", "1,2,").putExtra("sitenames", "A站,B站,").putExtra("keys", "电影"));
    }

    /** The list shows the tasks; executing one shows progress until done, toasts and reloads. */
    @Test
    public void executesTaskWithProgress() throws Exception {
        RenwuListActivity list = launch(RenwuListActivity.class);
        // An array, so the anonymous observer can change the count it captures.
        int[] loads = {0};
        ((RecyclerView) list.findViewById(R.id.rv_renwu_list)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                loads[0]++;
            }
        });
        // The observer only sees changes made after it is registered. If the loading view is
        // already gone, the first load has landed and only the resume reload is left to count (1);
        // otherwise both loads are counted (2).
        int want = list.findViewById(R.id.view_loading_rwlist).getVisibility() == View.GONE ? 1 : 2;
        waitFor("list and resume reload", () -> loads[0] == want && "电影,综艺".equals(cell(list, R.id.rv_renwu_list, 0, R.id.tv_renwu_keys)));
        click(root(list), R.id.iv_addrenwu);
        assertEquals(ChooseDeleteActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // A code from addcode is sent back with the password to add a second task, 动漫, which the
        // list shows after its reload.
        post("http://app.example:8000/sjly/addcode");
        post("http://app.example:8000/sjly/addtask", "pass", "123456", "code", StubServer.lastCode(), "keys", "动漫");
        click(row(list, R.id.rv_renwu_list, 0), R.id.bt_renwu_zx);
        View d = dialog().getWindow().getDecorView();
        waitForToast("任务执行完毕");
        // The dialog's views keep their last values after it closes, so the final 66% can still be
        // read.
        assertEquals(66, ((ProgressBar) d.findViewById(R.id.progress_bar_zxjd)).getProgress());
        assertEquals("已完成 (66%)", text(d, R.id.tv_zx_jindu));
        assertFalse(dialog().isShowing());
        assertEquals(0, StubServer.tasks().get(0).get("num").getAsInt());
        waitFor("reloaded list", () -> "动漫".equals(cell(list, R.id.rv_renwu_list, 1, R.id.tv_renwu_keys)));
    }

    /** Errors: a refused, failed or unreadable execute closes the dialog with a message; an empty list clears the rows. */
    @Test
    public void executeErrorsCloseTheDialog() throws Exception {
        post("http://app.example:8000/sjly/addcode");
        post("http://app.example:8000/sjly/addtask", "pass", "123456", "code", StubServer.lastCode(), "keys", "动漫");
        ActivityController<RenwuListActivity> c = Robolectric.buildActivity(RenwuListActivity.class).setup();
        waitFor("two rows", () -> row(c.get(), R.id.rv_renwu_list, 1) != null);
        // Emptying StubServer makes the row-1 task unknown to the server, so executing it gives
        // the server's 任务不存在.
        StubServer.reset();
        click(row(c.get(), R.id.rv_renwu_list, 1), R.id.bt_renwu_zx);
        waitForToast("任务不存在");
        assertFalse(dialog().isShowing());
        for (String reply : new String[]{null, "<html>"}) {
            answer("settask", reply);
            click(row(c.get(), R.id.rv_renwu_list, 0), R.id.bt_renwu_zx);
            waitForToast("服务器请求失败");
            assertFalse(dialog().isShowing());
            // Clearing the toasts keeps the next waitForToast from matching the previous round's
            // message.
            ShadowToast.reset();
        }
        answer("gettask", "{\"code\":200,\"items\":[]}");
        // Pausing and resuming makes the list load again, now from the empty items reply.
        c.pause().resume();
        waitFor("no rows", () -> ((RecyclerView) c.get().findViewById(R.id.rv_renwu_list)).getAdapter().getItemCount() == 0);
    }

    /** Preset keywords, the code dialog and submit add the task, go back, and the list shows it. */
    @Test
    public void addsTaskFromPresetKeys() {
        ActivityController<RenwuListActivity> c = Robolectric.buildActivity(RenwuListActivity.class).setup();
        waitFor("task row", () -> row(c.get(), R.id.rv_renwu_list, 0) != null);
        click(root(c.get()), R.id.iv_addrenwu);
        // Stopping the list the way a real navigation would lets restart().resume() below run its
        // reload.
        c.pause().stop();
        ChooseDeleteActivity cd = next(c.get(), ChooseDeleteActivity.class);
        waitFor("preset keys", () -> cd.findViewById(R.id.view_loading_dele).getVisibility() == View.GONE);
        pick(cd, 1);
        assertFalse(dialog().isShowing());
        pick(cd, 3);
        // Picked keywords are joined with commas in pick order: preset 1 then preset 3 gives
        // 电视剧,动漫.
        assertEquals("电视剧,动漫", text(root(cd), R.id.et_dekeys));
        click(root(cd), R.id.bt_addrenwu);
        View d = dialog().getWindow().getDecorView();
        waitForToast("验证码已发送");
        // The countdown label shows that the code request has completed before its code is read.
        waitFor("countdown", () -> text(d, R.id.bt_getCode).endsWith("s 重新获取"));
        type(d, R.id.et_verycode, StubServer.lastCode());
        click(d, R.id.bt_zhixing);
        waitForToast("任务添加成功");
        assertTrue(cd.isFinishing());
        // StubServer starts with one task, so the added task is at index 1.
        assertEquals("电视剧,动漫", StubServer.tasks().get(1).get("keys").getAsString());
        c.restart().resume();
        waitFor("new task row", () -> "电视剧,动漫".equals(cell(c.get(), R.id.rv_renwu_list, 1, R.id.tv_renwu_keys)));
    }

    /** Rules: empty keywords, 全选, a repeated keyword, an empty code and a wrong code. */
    @Test
    public void addTaskRejectsBadInput() {
        ChooseDeleteActivity cd = launch(ChooseDeleteActivity.class);
        waitFor("preset keys", () -> cd.findViewById(R.id.view_loading_dele).getVisibility() == View.GONE);
        click(root(cd), R.id.bt_addrenwu);
        waitForToast("请输入要删除的关键词");
        pick(cd, 5);
        // Preset 5, 全选, fills in all five keywords; preset 2 is then already present, so it is
        // refused and its dialog stays open.
        assertEquals("电影,电视剧,综艺,动漫,纪录片", text(root(cd), R.id.et_dekeys));
        pick(cd, 2);
        waitForToast("已包含该关键词");
        assertTrue(dialog().isShowing());
        click(root(cd), R.id.bt_addrenwu);
        View d = dialog().getWindow().getDecorView();
        click(d, R.id.bt_zhixing);
        waitForToast("请输入验证码");
        // Opening the code dialog requests a code, so 验证码已发送 still arrives after the empty-code
        // refusal.
        waitForToast("验证码已发送");
        String first = StubServer.lastCode();
        click(d, R.id.bt_getCode);
        waitFor("a new code", () -> !first.equals(StubServer.lastCode()));
        type(d, R.id.et_verycode, "0");
        click(d, R.id.bt_zhixing);
        waitForToast("验证码错误");
        // Neither refusal added a task, so StubServer still holds only its starting one.
        assertEquals(1, StubServer.tasks().size());
    }

    /**
     * Gets a code and waits for the countdown so the code exists, then enters it with the password
     * and submits. Returns the detail screen that gets started and checks that the confirm screen
     * finishes.
     */
    private RenwuDetailActivity confirm(QuerenActivity q) {
        click(root(q), R.id.bt_getyzm_del);
        waitForToast("验证码已发送");
        waitFor("countdown", () -> text(root(q), R.id.bt_getyzm_del).endsWith("s 重新获取"));
        type(root(q), R.id.et_yanzhengma_del, StubServer.lastCode());
        type(root(q), R.id.et_qrpassword, "123456");
        click(root(q), R.id.bt_yzm_delete);
        RenwuDetailActivity detail = next(q, RenwuDetailActivity.class);
        assertTrue(q.isFinishing());
        return detail;
    }

    /** The confirm screen shows masked phone, sites and keys; a right code opens the task detail. */
    @Test
    public void confirmOpensTaskDetail() {
        QuerenActivity q = queren();
        assertEquals("138****8000", text(root(q), R.id.tv_usertel));
        assertEquals("站点：A站,B站", text(root(q), R.id.tv_dele_zdnames));
        assertEquals("关键词：电影", text(root(q), R.id.tv_dele_keys));
        // renwuId 101 comes from StubServer's reply to the confirmation.
        assertEquals("101", confirm(q).getIntent().getStringExtra("renwuId"));
    }

    /** Errors: a wrong code or password toasts the server message and stays. */
    @Test
    public void confirmRejectsWrongCodeAndPassword() {
        QuerenActivity q = queren();
        click(root(q), R.id.bt_getyzm_del);
        waitForToast("验证码已发送");
        type(root(q), R.id.et_yanzhengma_del, "0");
        type(root(q), R.id.et_qrpassword, "123456");
        click(root(q), R.id.bt_yzm_delete);
        waitForToast("验证码错误");
        type(root(q), R.id.et_yanzhengma_del, StubServer.lastCode());
        type(root(q), R.id.et_qrpassword, "bad");
        click(root(q), R.id.bt_yzm_delete);
        waitForToast("密码错误");
        // After a refusal the loading view is hidden again, and no screen is started or finished.
        assertEquals(View.GONE, q.findViewById(R.id.view_loading_login).getVisibility());
        assertNull(shadowOf(q).getNextStartedActivity());
        assertFalse(q.isFinishing());
    }

    /** The detail loads the task's sites and polls each until its count reaches 0. */
    @Test
    public void detailPollsSitesToZero() {
        RenwuDetailActivity detail = confirm(queren());
        waitFor("site rows", () -> row(detail, R.id.rv_renwu_detail, 1) != null);
        // Rows follow the server's order, B站 before A站, not the order the sites were given to the
        // confirm screen.
        assertEquals("B站", text(row(detail, R.id.rv_renwu_detail, 0), R.id.tv_sitename));
        assertEquals("A站", text(row(detail, R.id.rv_renwu_detail, 1), R.id.tv_sitename));
        waitFor("sites done", () -> "0".equals(cell(detail, R.id.rv_renwu_detail, 0, R.id.tv_num)) && "0".equals(cell(detail, R.id.rv_renwu_detail, 1, R.id.tv_num)));
    }

    /** Errors: a failed poll is asked again only after a pause, and leaving the detail stops the polling. */
    @Test
    public void detailRetriesAfterPauseAndStopsOnLeave() throws Exception {
        AtomicInteger polls = new AtomicInteger();
        // Every itemtask poll is counted and fails; other requests go through.
        intercept(chain -> {
            if (chain.request().url().encodedPath().endsWith("itemtask")) {
                polls.incrementAndGet();
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        });
        post("http://tasks-one.example:8000/index/addcode");
        post("http://tasks-one.example:8000/index/addtask", "pass", "123456", "code", StubServer.lastCode(), "keys", "电影", "site", "1,2");
        ActivityController<RenwuDetailActivity> c = Robolectric.buildActivity(RenwuDetailActivity.class, new Intent().putExtra("renwuId", "101")).setup();
        // Ten idle passes after six failures add no poll, so a failed round is not retried at
        // once; it is retried only after a pause, as the later rise to 12 shows.
        waitFor("failed polls", () -> polls.get() == 6);
        for (int i = 0; i < 10; i++) idle();
        assertEquals(6, polls.get());
        waitFor("polls again", () -> polls.get() == 12);
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // Forty idle passes after leaving the screen add no poll, so leaving ends the polling.
        for (int i = 0; i < 40; i++) idle();
        assertEquals(12, polls.get());
    }

    /** Error: an unknown task toasts the server message. */
    @Test
    public void detailOfUnknownTaskToasts() {
        RenwuDetailActivity detail = launch(RenwuDetailActivity.class, new Intent().putExtra("renwuId", "999"));
        waitForToast("任务不存在");
        // The loading view is hidden again after the error toast.
        assertEquals(View.GONE, detail.findViewById(R.id.view_loading_detal).getVisibility());
    }
}
