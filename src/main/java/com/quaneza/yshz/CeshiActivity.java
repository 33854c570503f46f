/*
 * Test screen for Census: five buttons read the trimmed uid, plus the username for registration,
 * call register, login, logout, alipay or wechatPay, and show a short toast naming the uid with
 * the outcome. The text fields are looked up in initView and read only inside the click handlers,
 * so initView must have run before any button is pressed.
 */
package com.quaneza.yshz;

import android.view.View;
import android.widget.EditText;

import com.quaneza.demolib.Census;
import com.quaneza.demolib.RusultListenner;

public class CeshiActivity extends NormalBasicActivity {
    private EditText et_uid;
    private EditText et_username;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ceshi;
    }

    @Override
    protected void initView() {
        et_uid = findViewById(R.id.et_uid);
        et_username = findViewById(R.id.et_username);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        findViewById(R.id.bt_zhuce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // uid is final so the anonymous callback can capture it for the toast; an empty
                // field is not checked here and goes to the server as an empty string.
                final String uid = et_uid.getText().toString().trim();
                String username = et_username.getText().toString().trim();
                // appid is built by appending a fixed suffix to the uid, e.g. uid "42" gives appid
                // "42454545"; the registration type is a fixed label.
                Census.userRegister(uid, username, "注册方式", uid + "454545", new RusultListenner() {
                    @Override
                    public void onSuccess() {
                        showShortToast(uid+"注册成功");
                    }

                    @Override
                    public void onFailure() {
                        showShortToast(uid+"注册失败");
                    }
                });
            }
        });
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String uid = et_uid.getText().toString().trim();
                Census.login(uid, new RusultListenner() {
                    @Override
                    public void onSuccess() {
                        showShortToast(uid+"登录成功");
                    }

                    @Override
                    public void onFailure() {
                        showShortToast(uid+"登录失败");
                    }
                });
            }
        });
        findViewById(R.id.bt_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String uid = et_uid.getText().toString().trim();
                Census.logout(uid, new RusultListenner() {
                    @Override
                    public void onSuccess() {
                        showShortToast(uid+"退出成功");
                    }

                    @Override
                    public void onFailure() {
                        showShortToast(uid+"退出失败");
                    }
                });
            }
        });
        findViewById(R.id.bt_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String uid = et_uid.getText().toString().trim();
                // The Activity itself is passed because Census needs one for the Alipay PayTask;
                // the amount is the string "0.01", sent unchanged as a form value.
                Census.alipay(CeshiActivity.this, uid, "元宝充值", "充值10个元宝", "0.01", new RusultListenner() {
                    @Override
                    public void onSuccess() {
                        showShortToast(uid+"支付宝充值成功");
                    }

                    @Override
                    public void onFailure() {
                        showShortToast(uid+"支付宝充值失败或未支付");
                    }
                });
            }
        });
        findViewById(R.id.bt_wechatpay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String uid = et_uid.getText().toString().trim();
                // Same fixed order data as the alipay button; here Census sends it as request
                // headers of the dialog's WebView page, and the failure toast also covers closing
                // the dialog with the back key.
                Census.wechatPay(CeshiActivity.this, uid, "元宝充值", "充值10个元宝", "0.01", new RusultListenner() {
                    @Override
                    public void onSuccess() {
                        showShortToast(uid+"微信充值成功");
                    }

                    @Override
                    public void onFailure() {
                        showShortToast(uid+"微信充值失败或未支付");
                    }
                });
            }
        });
    }
}
