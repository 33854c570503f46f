/*
 * Tests the block-rule list and its add and edit screen against StubServer, whose rules the tests
 * read and change directly. One PingbiGuanliActivity controller is kept through each test. open
 * clicks a row or the add button, stops the list and launches the edit screen from the intent it
 * started. save clicks a button, waits for the toast, checks the edit screen finished and restarts
 * the list. rowWhen polls until a row is bound with the expected keywords, since rows appear only
 * after the list reply arrives.
 */
package com.quaneza.yshz;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BlockRuleTest extends AppTestSupport {

    /**
     * Returns null while the RecyclerView has no holder at position i, e.g. before the list reply
     * has arrived.
     */
    private static View row(Activity a, int i) {
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(R.id.rv_pingbi_list)).findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private static View rowWhen(Activity a, int i, String keys) {
        // Checks that the row exists before reading its text on each poll, then returns the row
        // that matched.
        waitFor("rule row " + keys, () -> row(a, i) != null && text(row(a, i), R.id.tv_pb_keys).equals(keys));
        return row(a, i);
    }

    private static boolean on(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /**
     * Only switches boxes on; any box not named keeps the state the screen gave it.
     */
    private static void check(Activity a, int... ids) {
        for (int id : ids) ((CompoundButton) a.findViewById(id)).setChecked(true);
    }

    private static PingbiEditeAddAcitivity open(ActivityController<PingbiGuanliActivity> c, View target) {
        target.performClick();
        // Pausing and stopping the list moves it out of the foreground, as the started edit screen
        // would, so save can bring it back with restart and resume.
        c.pause().stop();
        return next(c.get(), PingbiEditeAddAcitivity.class);
    }

    private static void save(PingbiEditeAddAcitivity e, int id, String toast, ActivityController<PingbiGuanliActivity> c) {
        click(root(e), id);
        waitForToast(toast);
        // A successful save or delete finishes the edit screen.
        assertTrue(e.isFinishing());
        c.restart().resume();
    }

    /** The list shows the rules; a row opens the edit screen with its extras, the add button opens it empty. */
    @Test
    public void listOpensEditScreen() {
        ActivityController<PingbiGuanliActivity> c = Robolectric.buildActivity(PingbiGuanliActivity.class).setup();
        View r = rowWhen(c.get(), 0, "盗版,破解");
        // The seed rule's summary: page PC,MIP, 有下载, 安卓, city 全部 and hours 8 to 22.
        assertEquals("PC,MIP | 有下载 | 安卓 | 全部 | 8-22", text(r, R.id.tv_pb_info));
        Bundle x = open(c, r).getIntent().getExtras();
        // Extras joined in a fixed order: tjMode is 1 for a row (0 for the add button, checked
        // below), then pbid 1, pbzt 0, pbfs, pbym, pbpt, pbcs, pbly, the two hours and pbkeys.
        assertEquals("1 1 0 有下载 PC,MIP 安卓 全部 全部 8 22 盗版,破解", x.get("tjMode") + " " + x.get("pbid") + " " + x.get("pbzt") + " "
                + x.get("pbfs") + " " + x.get("pbym") + " " + x.get("pbpt") + " " + x.get("pbcs") + " " + x.get("pbly") + " "
                + x.get("pbsdstar") + " " + x.get("pbsdend") + " " + x.get("pbkeys"));
        // Returns the list to the foreground before the add button is clicked.
        c.restart().resume();
        PingbiEditeAddAcitivity e = open(c, c.get().findViewById(R.id.iv_addpingbi));
        assertEquals(0, e.getIntent().getIntExtra("tjMode", -1));
        assertEquals("添加屏蔽", text(root(e), R.id.tv_pbms));
        // The add screen starts with empty keywords and hides the delete button.
        assertEquals("", text(root(e), R.id.et_pbkeys));
        assertEquals(View.GONE, e.findViewById(R.id.bt_delet_pb).getVisibility());
    }

    /** A new rule is saved, listed on return, shown in 屏蔽详情 as saved, and deleted from the list. */
    @Test
    public void addsRuleAndShowsItsDetail() {
        ActivityController<PingbiGuanliActivity> c = Robolectric.buildActivity(PingbiGuanliActivity.class).setup();
        rowWhen(c.get(), 0, "盗版,破解");
        PingbiEditeAddAcitivity e = open(c, c.get().findViewById(R.id.iv_addpingbi));
        type(root(e), R.id.et_pbkeys, "赌博");
        type(root(e), R.id.et_pbcitys, "北京");
        type(root(e), R.id.et_shour, "9");
        type(root(e), R.id.et_ehour, "18");
        // Selects pages PC and Mobile and one choice in each radio group; the stored JSON below
        // shows them as numbers.
        check(e, R.id.cb_pc, R.id.cb_m, R.id.rb_zt1, R.id.rb_fs2, R.id.rb_pt2, R.id.rb_ly1);
        save(e, R.id.bt_tijiao_pb, "添加成功", c);
        // StubServer stores the new rule second, with id 101; page is the checked names joined by
        // commas, and city and hours keep the typed values.
        assertEquals("{\"id\":101,\"isor\":1,\"show\":2,\"os\":2,\"so\":1,\"city\":\"北京\",\"page\":\"PC,Mobile\",\"shour\":9,\"ehour\":18,\"keys\":\"赌博\"}",
                StubServer.rules().get(1).toString());
        View r = rowWhen(c.get(), 1, "赌博");
        // The stored numbers show as text again: show 2 as 已下架 and os 2 as 苹果.
        assertEquals("PC,Mobile | 已下架 | 苹果 | 北京 | 9-18", text(r, R.id.tv_pb_info));
        // Reopening the saved row gives the 屏蔽详情 title and puts each stored field back into its
        // input.
        PingbiEditeAddAcitivity d = open(c, r);
        assertEquals("屏蔽详情", text(root(d), R.id.tv_pbms));
        assertEquals("赌博 北京 9 18", text(root(d), R.id.et_pbkeys) + " " + text(root(d), R.id.et_pbcitys) + " "
                + text(root(d), R.id.et_shour) + " " + text(root(d), R.id.et_ehour));
        for (int id : new int[]{R.id.cb_pc, R.id.cb_m, R.id.rb_zt1, R.id.rb_fs2, R.id.rb_pt2, R.id.rb_ly1}) assertTrue(on(d, id));
        // cb_mip was not checked when the rule was added, so it stays off.
        assertFalse(on(d, R.id.cb_mip));
        save(d, R.id.bt_delet_pb, "删除成功", c);
        // Deleting the rule leaves only the seed rule in StubServer.
        assertEquals(1, StubServer.rules().size());
        waitFor("row removed", () -> ((RecyclerView) c.get().findViewById(R.id.rv_pingbi_list)).getAdapter().getItemCount() == 1);
    }

    /** The seed rule opens prefilled; an edit keeps the unchanged fields (city 全部 stays empty) and shows on return; deleting the last rule empties the list. */
    @Test
    public void editsRule() {
        JsonObject seed = StubServer.rules().get(0);
        ActivityController<PingbiGuanliActivity> c = Robolectric.buildActivity(PingbiGuanliActivity.class).setup();
        PingbiEditeAddAcitivity e = open(c, rowWhen(c.get(), 0, "盗版,破解"));
        // City 全部 shows as an empty city field.
        assertEquals("", text(root(e), R.id.et_pbcitys));
        // The prefilled boxes match the seed: pages PC and MIP and the zt0, fs1, pt1 and ly0
        // choices.
        for (int id : new int[]{R.id.cb_pc, R.id.cb_mip, R.id.rb_zt0, R.id.rb_fs1, R.id.rb_pt1, R.id.rb_ly0}) assertTrue(on(e, id));
        assertFalse(on(e, R.id.cb_m));
        type(root(e), R.id.et_pbkeys, "盗版");
        save(e, R.id.bt_tijiao_pb, "修改成功", c);
        // The expected stored rule is the seed with only keys changed to 盗版.
        seed.addProperty("keys", "盗版");
        assertEquals(seed, StubServer.rules().get(0));
        // Deleting the only rule must leave the list with no rows.
        save(open(c, rowWhen(c.get(), 0, "盗版")), R.id.bt_delet_pb, "删除成功", c);
        waitFor("empty list", () -> ((RecyclerView) c.get().findViewById(R.id.rv_pingbi_list)).getAdapter().getItemCount() == 0);
    }

    /** Errors: an unreadable save or delete reply toasts 接口请求失败 and keeps the screen. */
    @Test
    public void unreadableRepliesKeepTheScreen() {
        // Each request to a path ending in pblist now gets "<html>"; both save and delete go
        // through it.
        answer("pblist", "<html>");
        // Launched directly as an edit (tjMode 1) of rule 1 with a page and keywords, so save
        // passes its checks and the delete button can be clicked.
        PingbiEditeAddAcitivity e = launch(PingbiEditeAddAcitivity.class, new Intent().putExtra("tjMode", 1).putExtra("pbid", 1)
                .putExtra("pbym", "PC").putExtra("pbkeys", "盗版"));
        click(root(e), R.id.bt_tijiao_pb);
        click(root(e), R.id.bt_delet_pb);
        // Both clicks fail with 接口请求失败: two toasts, the latest showing that text.
        waitFor("two toasts", () -> ShadowToast.shownToastCount() == 2 && "接口请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(e.isFinishing());
        // The loading overlay is hidden again after both failures.
        assertEquals(View.GONE, e.findViewById(R.id.view_loading_pbadd).getVisibility());
    }

    /** Rules: no keywords or no page toasts its message and saves nothing. */
    @Test
    public void saveNeedsKeysAndPage() {
        PingbiEditeAddAcitivity e = launch(PingbiEditeAddAcitivity.class);
        // With no keywords the keyword check fails first and nothing is sent.
        click(root(e), R.id.bt_tijiao_pb);
        waitForToast("请添加屏蔽关键词");
        type(root(e), R.id.et_pbkeys, "赌博");
        // Keywords are given but no page is checked, so the page check fails next.
        click(root(e), R.id.bt_tijiao_pb);
        waitForToast("请选择屏蔽页面");
        // The loading overlay is still hidden after both rejected saves.
        assertEquals(View.GONE, e.findViewById(R.id.view_loading_pbadd).getVisibility());
    }
}
