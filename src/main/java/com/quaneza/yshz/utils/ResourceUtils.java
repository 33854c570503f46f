/*
 * getColor resolves colours through the context stored by init, so init must run first, as
 * YshzApplication.onCreate does.
 */
package com.quaneza.yshz.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ResourceUtils {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static int getColor(int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
