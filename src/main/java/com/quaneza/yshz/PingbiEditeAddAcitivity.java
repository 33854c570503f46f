/*
 * A form that creates a new entry when "tjMode" is 0, or shows, edits and deletes an existing one
 * whose values arrive as intent extras. initView reads those extras, fills the text fields and
 * checks radio buttons and boxes. initListener installs listeners that keep the four index fields
 * in step with the radio selections. On submit the form is checked, then requestTijiao posts it.
 * initListener uses the views that initView looks up, so initView has to run first.
 */
package com.quaneza.yshz;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.demolib.http.StatusBean;

public class PingbiEditeAddAcitivity extends NormalBasicActivity {

    private Button bt_delet_pb;
    private EditText et_pbcitys;
    private EditText et_pbkeys;
    private EditText et_shour;
    private EditText et_ehour;
    private CheckBox cb_pc;
    private CheckBox cb_m;
    private CheckBox cb_mip;
    private RadioGroup rg_pbzt;
    private RadioGroup rg_pbfs;
    private RadioGroup rg_pbpt;
    private RadioGroup rg_pbly;
    private Button bt_tijiao_pb;

    /**
     * These four indices are sent as "show", "so", "os" and "isor". They change only when initView
     * presets them in edit mode or when the user changes a selection, so in add mode an untouched
     * group sends 0.
     */
    private int pbztIndex = 0;
    private int pbfsindex = 0;
    private int pbptindex = 0;
    private int pblyIndex = 0;
    private int tjMode; // 0：添加 1：编辑
    /**
     * Stays 0 when no "pbid" extra is given; it is sent only on edit and delete.
     */
    private int pbid;
    private View view_loading_pbadd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pbedit;
    }

    @Override
    protected void initView() {
        pbid = getIntent().getIntExtra("pbid", 0);
        TextView tv_pbms = findViewById(R.id.tv_pbms);
        view_loading_pbadd = findViewById(R.id.view_loading_pbadd);
        bt_delet_pb = findViewById(R.id.bt_delet_pb);
        bt_tijiao_pb = findViewById(R.id.bt_tijiao_pb);
        rg_pbfs = findViewById(R.id.rg_pbfs);
        rg_pbpt = findViewById(R.id.rg_pbpt);
        rg_pbly = findViewById(R.id.rg_pbly);
        rg_pbzt = findViewById(R.id.rg_pbzt);
        cb_pc = findViewById(R.id.cb_pc);
        cb_m = findViewById(R.id.cb_m);
        cb_mip = findViewById(R.id.cb_mip);
        et_shour = findViewById(R.id.et_shour);
        et_ehour = findViewById(R.id.et_ehour);
        et_pbcitys = findViewById(R.id.et_pbcitys);
        et_pbkeys = findViewById(R.id.et_pbkeys);

        tjMode = getIntent().getIntExtra("tjMode", 0);
        if (tjMode == 1) {
            bt_delet_pb.setVisibility(View.VISIBLE);

            tv_pbms.setText("屏蔽详情");
            String pbcs = getIntent().getStringExtra("pbcs");
            // A city of "全部" leaves the field empty, so saving without typing sends an empty city,
            // not that word.
            if (!TextUtils.equals(pbcs, "全部")) {
                et_pbcitys.setText(pbcs);
            }
            String pbkeys = getIntent().getStringExtra("pbkeys");
            et_pbkeys.setText(pbkeys);

            // Missing hour extras show as "0"; the hours go back as the typed text with no numeric
            // check.
            int st = getIntent().getIntExtra("pbsdstar", 0);
            et_shour.setText(String.valueOf(st));

            int ent = getIntent().getIntExtra("pbsdend", 0);
            et_ehour.setText(String.valueOf(ent));

            // "pbzt" is used directly as a child index, so it must be below the group's child
            // count or the cast and setChecked fail. The index field is set here as well, because
            // the change listeners are installed later in initListener.
            pbztIndex = getIntent().getIntExtra("pbzt", 0);
            RadioButton child = (RadioButton) rg_pbzt.getChildAt(pbztIndex);
            child.setChecked(true);

            // Text-to-position mapping, the same one the rg_pbfs listener uses: "无下载" goes to 0
            // and "已下架" goes to 2. Anything else, null included, goes to 1, so the group's
            // children must be in that order.
            String pbfs = getIntent().getStringExtra("pbfs");
            if (TextUtils.equals(pbfs, "无下载")) {
                pbfsindex = 0;
            } else if (TextUtils.equals(pbfs, "已下架")) {
                pbfsindex = 2;
            } else {
                pbfsindex = 1;
            }
            child = (RadioButton) rg_pbfs.getChildAt(pbfsindex);
            child.setChecked(true);

            // "全部" goes to 0, "安卓" goes to 1, and any other value goes to 2.
            String pbpt = getIntent().getStringExtra("pbpt");
            if (TextUtils.equals(pbpt, "全部")) {
                pbptindex = 0;
            } else if (TextUtils.equals(pbpt, "安卓")) {
                pbptindex = 1;
            } else {
                pbptindex = 2;
            }
            child = (RadioButton) rg_pbpt.getChildAt(pbptindex);
            child.setChecked(true);

            // Only "全部" is told apart; every other value selects the second child.
            String pbly = getIntent().getStringExtra("pbly");
            if (TextUtils.equals(pbly, "全部")) {
                pblyIndex = 0;
            } else {
                pblyIndex = 1;
            }
            child = (RadioButton) rg_pbly.getChildAt(pblyIndex);
            child.setChecked(true);

            String pbym = getIntent().getStringExtra("pbym");
            // Substring matches on the comma-joined page list. For example, "PC,MIP" checks PC and
            // MIP and unchecks Mobile. Each box is set explicitly either way.
            if (pbym.contains("PC")) {
                cb_pc.setChecked(true);
            } else {
                cb_pc.setChecked(false);
            }
            if (pbym.contains("MIP")) {
                cb_mip.setChecked(true);
            } else {
                cb_mip.setChecked(false);
            }
            if (pbym.contains("Mobile")) {
                cb_m.setChecked(true);
            } else {
                cb_m.setChecked(false);
            }
            // Both the delete button and its listener exist only in edit mode.
            bt_delet_pb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading view shown here is hidden again in both callbacks of
                    // requestDelete.
                    view_loading_pbadd.setVisibility(View.VISIBLE);
                    requestDelete(pbid);
                }
            });
        }
    }

    /**
     * Posts only the id. Any readable server reply closes the screen; only the toast depends on code
     * 200. A network failure or an unreadable reply keeps the screen open.
     */
    private void requestDelete(int pbid) {
        String[] keys = {"id"};
        String[] values = {String.valueOf(pbid)};
        MyHttpClient.post("http://app.example:8000/sjly/delpblist", PingbiEditeAddAcitivity.this, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                view_loading_pbadd.setVisibility(View.GONE);
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                // An unparsable reply is sent through onFailure, so the spinner is hidden the same
                // way as for a network error.
                if (statusBean == null) {
                    onFailure();
                    return;
                }
                if (statusBean.code == 200) {
                    showLongToast("删除成功");
                } else {
                    showLongToast(statusBean.msg);
                }
                onBackPressed();
            }

            @Override
            public void onFailure() {
                view_loading_pbadd.setVisibility(View.GONE);
                showLongToast("接口请求失败");
            }
        });
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_pbadd_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Indices come from the button's label, not its position, so they match the values
        // initView derives from the extras.
        rg_pbfs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton RB = findViewById(checkedId);
                if (TextUtils.equals(RB.getText(), "无下载")) {
                    pbfsindex = 0;
                } else if (TextUtils.equals(RB.getText(), "已下架")) {
                    pbfsindex = 2;
                } else {
                    pbfsindex = 1;
                }
            }
        });
        rg_pbly.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton RB = findViewById(checkedId);
                if (TextUtils.equals(RB.getText(), "全部")) {
                    pblyIndex = 0;
                } else {
                    pblyIndex = 1;
                }
            }
        });
        rg_pbpt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton RB = findViewById(checkedId);
                if (TextUtils.equals(RB.getText(), "全部")) {
                    pbptindex = 0;
                } else if (TextUtils.equals(RB.getText(), "安卓")) {
                    pbptindex = 1;
                } else {
                    pbptindex = 2;
                }
            }
        });
        rg_pbzt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton RB = findViewById(checkedId);
                // "显示" gives 0 and anything else gives 1. initView checks child pbztIndex
                // directly, so the two agree only when child 0 carries that label.
                if (TextUtils.equals(RB.getText(), "显示")) {
                    pbztIndex = 0;
                } else {
                    pbztIndex = 1;
                }
            }
        });

        bt_tijiao_pb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keywords are checked first, then at least one page box; either failure shows a
                // toast and sends nothing.
                String pbkeys = et_pbkeys.getText().toString().trim();
                if (pbkeys.isEmpty()) {
                    showShortToast("请添加屏蔽关键词");
                    return;
                }
                String pbcitys = et_pbcitys.getText().toString().trim();

                // Hours and cities are passed as trimmed text, and empty values are allowed.
                String t_shour = et_shour.getText().toString().trim();
                String t_ehour = et_ehour.getText().toString().trim();
                // The page list is built in the fixed order PC, Mobile, MIP, comma-joined with no
                // trailing comma. For example, PC plus MIP gives "PC,MIP", which is the form
                // initView's contains checks read back.
                String pbyms = "";
                if (cb_pc.isChecked()) {
                    pbyms += "PC";
                }
                if (cb_m.isChecked()) {
                    if (TextUtils.isEmpty(pbyms)) {
                        pbyms += "Mobile";
                    } else {
                        pbyms += ",Mobile";
                    }
                }
                if (cb_mip.isChecked()) {
                    if (TextUtils.isEmpty(pbyms)) {
                        pbyms += "MIP";
                    } else {
                        pbyms += ",MIP";
                    }
                }
                if (pbyms.isEmpty()) {
                    showShortToast("请选择屏蔽页面");
                    return;
                }
                // requestTijiao hides this view again in both callbacks.
                view_loading_pbadd.setVisibility(View.VISIBLE);
                requestTijiao(pbkeys, pbcitys, t_shour, t_ehour, pbyms);

            }
        });
    }

    /**
     * Keys and values are parallel arrays matched by position, so any new field must be added to
     * both at the same index. Edit mode differs only by "action" and a trailing "id".
     */
    private void requestTijiao(String pbkeys, String pbcitys, String t_shour, String t_ehour, String pbyms) {
        String[] keys;
        String[] values;
        // Only 0 means add; any other tjMode value is posted as an edit.
        if (tjMode == 0) {
            keys = new String[]{"action", "show", "keys", "city", "shour", "ehour", "so", "os", "page", "isor"};
            values = new String[]{"add", String.valueOf(pbfsindex), pbkeys, pbcitys, t_shour, t_ehour,
                    String.valueOf(pblyIndex), String.valueOf(pbptindex), pbyms, String.valueOf(pbztIndex)};
        } else {
            keys = new String[]{"action", "show", "keys", "city", "shour", "ehour", "so", "os", "page", "isor", "id"};
            values = new String[]{"edit", String.valueOf(pbfsindex), pbkeys, pbcitys, t_shour, t_ehour,
                    String.valueOf(pblyIndex), String.valueOf(pbptindex), pbyms, String.valueOf(pbztIndex), String.valueOf(pbid)};
        }
        MyHttpClient.post("http://app.example:8000/sjly/savepblist", PingbiEditeAddAcitivity.this, keys, values, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                view_loading_pbadd.setVisibility(View.GONE);
                // A null parse falls through to onFailure. Any parsed reply, whatever its code,
                // shows the server's msg and closes the screen, unlike delete, which checks for
                // 200.
                StatusBean statusBean = MyHttpClient.pulljsonData(jsons, StatusBean.class);
                if (statusBean == null) {
                    onFailure();
                    return;
                }
                showLongToast(statusBean.msg);
                onBackPressed();
            }

            @Override
            public void onFailure() {
                view_loading_pbadd.setVisibility(View.GONE);
                showLongToast("接口请求失败");
            }
        });
    }

    /**
     * Nothing to load here, because the form is filled entirely from intent extras in initView.
     */
    @Override
    protected void initData() {

    }
}
