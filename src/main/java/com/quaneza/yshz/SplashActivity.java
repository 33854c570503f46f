/*
 * Shows a splash screen that fetches the start advert, displays its image and counts down about
 * four seconds before opening the main screen. The reply to initData's request feeds pulljson.
 * That method either jumps straight to the main screen or stores the first advert, loads its image
 * and schedules the shared TimerTask every 100 ms. Each tick decrements recLen on the main thread
 * through mHandler and redraws the ring. Tapping the ring skips ahead, and tapping the image logs
 * a hit and opens the advert's page, both after cancelling timer.
 */
package com.quaneza.yshz;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.quaneza.yshz.adapter.WebdataBeans;
import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.yshz.utils.GlideImageUtils;
import com.quaneza.yshz.utils.IntentUtils;
import com.quaneza.yshz.utils.SpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends NormalBasicActivity {
    private ImageView iv_splashImage;
    private Handler mHandler = new Handler();
    private DonutProgress donut_progress;
    private TimerTask task;
    /**
     * Ticks left in the countdown: 40 ticks of 100 ms give the four-second wait.
     */
    private int recLen = 40;
    private String webUrl;
    private int adId;
    /**
     * Replaced in initView. A java.util.Timer accepts no new tasks once cancelled.
     */
    private Timer timer = new Timer();



    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        iv_splashImage = findViewById(R.id.iv_splashImage);
        donut_progress = findViewById(R.id.donut_progress);
        task = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the view work is posted to the
                // handler created with the activity.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        recLen -- ;
                        changecircle();
                        // After the 40th tick recLen is 0, and the timer is cancelled before the
                        // jump so that no later tick repeats it.
                        if(recLen<1){
                            timer.cancel();
                            IntentUtils.jumpToActivity(SplashActivity.this, YingshiMainActivity.class, IntentUtils.RIGHT_TO_LEFT, true);
                        }
                    }
                });
            }
        };
        timer = new Timer();
    }

    private void changecircle() {
        // Maps ticks to percent with integer division: recLen 39 gives 10/4 = 2, recLen 20 gives
        // 200/4 = 50, and recLen 0 gives 100.
        donut_progress.setProgress((40-recLen)*10/4);
    }

    @Override
    protected void initListener() {
        donut_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                IntentUtils.jumpToActivity(SplashActivity.this, YingshiMainActivity.class, IntentUtils.RIGHT_TO_LEFT, true);
            }
        });
        iv_splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                requestHits();
                String[] keys = new String[]{"website","mode"};
                // mode is passed as the number 2. webUrl is whatever pulljson stored, and it is
                // still null if the image is tapped before the reply arrives.
                Object[] values = new Object[]{webUrl,2};
                IntentUtils.jumpToActivityWithParams(SplashActivity.this, YsWebActivity.class, IntentUtils.RIGHT_TO_LEFT, true,keys,values);
            }
        });
    }

    private void requestHits(){
        // webUrl is encoded so its own ? and & characters stay inside the url parameter. The reply
        // is ignored either way.
        String url = "http://ads.example/api/hits?id=" + adId + "&url=" + Uri.encode(webUrl);
        MyHttpClient.get(url,this,new MyRequestCallBackNoCache() {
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
        MyHttpClient.get("http://ads.example/api/website", this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {
                pulljson(jsons);
            }

            @Override
            public void onFailure() {
                // A failed request is passed on as null, so pulljson handles it the same way as a
                // reply it cannot parse.
                pulljson(null);
            }
        });
    }

    private void pulljson(String jsons) {
        // 离开后到达的应答不再处理：计时器已在 onDestroy 取消
        if (isFinishing()) {
            return;
        }
        WebdataBeans webdataBeans = MyHttpClient.pulljsonData(jsons, WebdataBeans.class);
        // 请求失败或没有开屏广告时直接进入首页
        if (webdataBeans == null || webdataBeans.startad == null || webdataBeans.startad.isEmpty()) {
            IntentUtils.jumpToActivity(SplashActivity.this, YingshiMainActivity.class, IntentUtils.RIGHT_TO_LEFT, true);
            return;
        }
        // Only the first advert in startad is used; the others are ignored.
        String imgurl = webdataBeans.startad.get(0).imgurl;
        webUrl = webdataBeans.startad.get(0).url;
        adId = webdataBeans.startad.get(0).id;
        // Saves the image and page addresses under the keys imgurl and webUrl.
        SpUtils.putString(this,"imgurl",imgurl);
        SpUtils.putString(this,"webUrl",webUrl);
        GlideImageUtils.loadImage(iv_splashImage, imgurl, R.drawable.white_place);
        donut_progress.setVisibility(View.VISIBLE);
        // A delay of 0 makes the first tick run at once, so the ring starts moving as soon as the
        // image is requested.
        timer.schedule(task, 0, 100);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }



}
