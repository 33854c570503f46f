/*
 * Gives Census and ResourceUtils the application context at process start, so
 * ResourceUtils.getColor works from any later screen.
 */
package com.quaneza.yshz;

import android.app.Application;

import com.quaneza.demolib.Census;
import com.quaneza.yshz.utils.ResourceUtils;

public class YshzApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Census.init(this);
        ResourceUtils.init(this);
    }
}
