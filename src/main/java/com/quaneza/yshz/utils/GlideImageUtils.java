/*
 * Loads url into the view with Glide and shows placeholder both while loading and if the load
 * fails; each request is bound to the view's context.
 */
package com.quaneza.yshz.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageUtils {

    public static void loadImage(ImageView imageView, String url, int placeholder) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
