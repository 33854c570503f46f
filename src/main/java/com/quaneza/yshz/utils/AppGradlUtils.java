/*
 * Returns the app's label, as the package manager resolves it, as a String.
 */
package com.quaneza.yshz.utils;

import android.content.Context;

public class AppGradlUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
