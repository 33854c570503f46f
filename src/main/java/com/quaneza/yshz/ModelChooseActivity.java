/*
 * Menu shown after login, with three buttons that open the task list, block management and data
 * update screens using a right-to-left transition. It applies the same API 23+ status bar tint as
 * ChooseDeleteActivity and loads no data of its own.
 */
package com.quaneza.yshz;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.quaneza.yshz.utils.IntentUtils;
import com.quaneza.yshz.utils.ResourceUtils;
import com.quaneza.yshz.utils.StatusBarUtil;

public class ModelChooseActivity extends NormalBasicActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_model;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
    }

    @Override
    public void statusBarColor() {
        // Below API 23 the status bar is left at its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColorForSwipeBack(this, ResourceUtils.getColor(R.color.blue_color));

            ViewGroup contentView = findViewById(android.R.id.content);
            View rootView = contentView.getChildAt(0);
            if (rootView != null) {
                // Gives the root view room for the system bars so content is not drawn under the
                // tinted status bar.
                rootView.setFitsSystemWindows(true);
            }

            //android M 或者以上，状态栏 字体图标变色
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }

    @Override
    protected void initListener() {

        // Each button passes false as the last argument, unlike the true that MainActivity passes
        // when it opens this screen.
        findViewById(R.id.bt_delet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //任务列表页面
                IntentUtils.jumpToActivity(ModelChooseActivity.this, RenwuListActivity.class, IntentUtils.RIGHT_TO_LEFT, false);
            }
        });

        findViewById(R.id.bt_pingbiguanli).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //屏蔽管理页面
                IntentUtils.jumpToActivity(ModelChooseActivity.this, PingbiGuanliActivity.class, IntentUtils.RIGHT_TO_LEFT, false);

            }
        });


        findViewById(R.id.bt_shujugengxin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //数据更新页面
                IntentUtils.jumpToActivity(ModelChooseActivity.this, ShujugengxinActivity.class, IntentUtils.RIGHT_TO_LEFT, false);

            }
        });

    }
}
