/*
 * Runs each screen's setup hooks inside onCreate in a fixed order. initBeforeSetContent runs
 * before the layout exists, so it cannot look up views; initView, initListener and initData run
 * after it, so they can. Subclasses supply the layout id and the three abstract hooks, and may
 * override statusBarColor to style the bar once the content is set.
 */
package com.quaneza.yshz;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * 页面基类：依次 initBeforeSetContent、setContentView、statusBarColor、initView、initListener、initData
 */
public abstract class NormalBasicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeSetContent();
        setContentView(getLayoutId());
        statusBarColor();
        initView();
        initListener();
        initData();
    }

    protected void initBeforeSetContent() {
    }

    protected abstract int getLayoutId();

    public void statusBarColor() {
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
