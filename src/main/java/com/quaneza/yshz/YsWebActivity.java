/*
 * Shows a web page in a WebView, with a bottom ad banner fetched from the same website endpoint as
 * the home screen and with fullscreen video support. initView finds the views and applies
 * initSettings, which installs the chrome client; initListener sets the page client, the download
 * handling and the banner; initData reads the extras, loads the page and starts the ad fetch. The
 * "mode" extra changes exits: 1 leaves after a download is handed off, and 2 makes back at the
 * first page reopen YingshiMainActivity. adHidden is shared by the close button, pulljson and the
 * progress callback so that a dismissed or empty ad slot does not reappear.
 */
package com.quaneza.yshz;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaneza.yshz.adapter.WebdataBeans;
import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.yshz.utils.GlideImageUtils;
import com.quaneza.yshz.utils.IntentUtils;
import com.stx.xhb.xbanner.XBanner;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class YsWebActivity extends NormalBasicActivity {

    private WebView web_baike;
    private View view_baike_loading;
    private String website;
    private XBanner sy_btbanner;
    private RelativeLayout rl_ad;
    private WebSettings settings;
    /**
     * Read from the "mode" extra with 3 as the default; only 1 and 2 are checked.
     */
    private int mode;
    private FrameLayout flVideoContainer;
    private MyWebChromeClient chromeClient;
    /**
     * Once true, onProgressChanged stops making rl_ad visible for the rest of this screen's life.
     */
    private boolean adHidden;

    @Override
    protected int getLayoutId() {
        return R.layout.ysweb_activity;
    }

    @Override
    protected void initView() {
        web_baike = findViewById(R.id.web_ys);
        view_baike_loading = findViewById(R.id.view_baike_loading);
        sy_btbanner = findViewById(R.id.sy_btbanner);
        rl_ad = findViewById(R.id.rl_ad);
        flVideoContainer = findViewById(R.id.flVideoContainer);
        initSettings();
    }


    @Override
    protected void initListener() {
        web_baike.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewCacheInterceptorInst.getInstance().loadUrl(web_baike, url);
                // The URL goes to the cache library's loadUrl for this WebView, and returning
                // false also lets the WebView continue the navigation itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view_baike_loading.setVisibility(View.GONE);
                // Network images blocked in initSettings are let through once the page finishes,
                // so text can render before images.
                settings.setBlockNetworkImage(false);
            }
        });
        web_baike.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download is handed to any app that handles ACTION_VIEW for the URL; when
                // none exists the exception is swallowed.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有能打开该下载的应用
                }
                // In mode 1 the screen leaves after the handoff through onBackPressed, which may
                // first step back in web history.
                if(mode==1){
                    onBackPressed();
                }
            }
        });
        findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens YingshiMainActivity with the final flag set instead of stepping back
                // through web history.
                IntentUtils.jumpToActivity(YsWebActivity.this, YingshiMainActivity.class, IntentUtils.LEFT_TO_RIGHT, true);
            }
        });
        findViewById(R.id.iv_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set so that later progress callbacks do not show the ad again.
                adHidden = true;
                rl_ad.setVisibility(View.GONE);
            }
        });
        sy_btbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                GlideImageUtils.loadImage((ImageView) view, ((WebdataBeans.InfoBean) model).imgurl, R.drawable.white_place);
            }
        });

        sy_btbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, int position) {
                final WebdataBeans.InfoBean infoBean = (WebdataBeans.InfoBean) model;
                requestHits(infoBean.id, infoBean.url);
                // The ad page replaces the current page in this WebView, and its hit is reported
                // in parallel.
                web_baike.loadUrl(infoBean.url);
            }
        });
    }

    private void requestHits(int adId, String webUrl) {
        // Same fire-and-forget hit report as on the home screen, with webUrl encoded into the
        // query.
        String url = "http://api.example/api/hits?id=" + adId+"&url="+Uri.encode(webUrl);
        MyHttpClient.get(url, this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {

            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    protected void initData() {
        // If the extra is absent, website is null and loadUrl receives null.
        website = getIntent().getStringExtra("website");
        mode = getIntent().getIntExtra("mode", 3);
        web_baike.loadUrl(website);
        initAds();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        settings = web_baike.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String ua = settings.getUserAgentString();
        // A marker is appended directly to the default user agent, with no separator, so servers
        // can tell these requests apart.
        ua = ua + "app/zsxg";
        settings.setUserAgentString(ua);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        web_baike.requestFocusFromTouch();
        // File access from pages, and from file URLs to other origins, is turned off.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(web_baike.getContext().getCacheDir().getAbsolutePath());
        // Network images stay blocked until onPageFinished lifts the block.
        settings.setBlockNetworkImage(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, https pages may load http resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Automatic image loading is on from KitKat and off below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        chromeClient = new MyWebChromeClient();
        web_baike.setWebChromeClient(chromeClient);
    }

    @Override
    protected void onDestroy() {
        if (web_baike != null) {
            // Cache, history, form data and two WebView databases are cleared before destroy,
            // which comes last because the WebView can't be used after it.
            web_baike.clearCache(true);
            web_baike.clearHistory();
            web_baike.clearFormData();
            deleteDatabase("WebView.db");
            deleteDatabase("WebViewCache.db");
            web_baike.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        web_baike.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        web_baike.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, then steps back in web history, and only then exits,
        // with mode 2 reopening the home screen.
        if (flVideoContainer.getVisibility() == View.VISIBLE) {
            // 全屏播放时先退出全屏
            chromeClient.onHideCustomView();
        } else if (web_baike.canGoBack()) {
            web_baike.goBack();
        } else {
            if (mode == 2) {
                IntentUtils.jumpToActivity(this, YingshiMainActivity.class, IntentUtils.LEFT_TO_RIGHT, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void initAds() {
        MyHttpClient.get("http://api.example/api/website", this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                pulljson(jsons);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void pulljson(String jsons) {
        final WebdataBeans webdataBeans = MyHttpClient.pulljsonData(jsons, WebdataBeans.class);
        // An empty or missing bannerinfo hides the ad slot and sets adHidden, so progress
        // callbacks keep it hidden.
        if (webdataBeans.bannerinfo == null || webdataBeans.bannerinfo.size() == 0) {
            adHidden = true;
            rl_ad.setVisibility(View.GONE);
        } else {
            sy_btbanner.setData(webdataBeans.bannerinfo, null);
            sy_btbanner.setAutoPlayAble(true);
        }
    }

    /**
     * Flips orientation from the current one; it is called on both show and hide, so portrait goes
     * to landscape for video and back to portrait afterwards.
     */
    private void fullScreen() {
        //如果是竖屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Holds the callback from onShowCustomView until the view is hidden.
         */
        CustomViewCallback mCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            fullScreen();
            web_baike.setVisibility(View.GONE);
            flVideoContainer.setVisibility(View.VISIBLE);
            flVideoContainer.addView(view);
            mCallback = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            fullScreen();
            web_baike.setVisibility(View.VISIBLE);
            flVideoContainer.setVisibility(View.GONE);
            flVideoContainer.removeAllViews();
            // The field is nulled before the callback runs, so a nested call to onHideCustomView
            // finds null and the callback is not called twice.
            if (mCallback != null) {
                CustomViewCallback callback = mCallback;
                mCallback = null;
                callback.onCustomViewHidden();
            }
            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Above 80% progress the loading view is hidden before onPageFinished, and the ad is
            // shown unless adHidden is set.
            if (newProgress > 80) {
                view_baike_loading.setVisibility(View.GONE);
                if (!adHidden) {
                    rl_ad.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
