/*
 * Builds a home screen: a four-column grid of website entries under a scrolling header that holds
 * two image banners, a marquee notice and ten fixed shortcut images. initView creates the outer
 * adapter, and initHeader inflates the header, which holds the inner grid, and attaches it to that
 * adapter. initListener dereferences fields set there, so it needs initView to have run first.
 * initData fetches the website JSON, and pulljson spreads it out: list3 to the inner grid, list1
 * and list2 to the shortcut lists that onClick reads, and listtop and bannermid to the banners.
 * Every click path opens YsWebActivity with a "website" extra, and banner clicks also report a hit
 * first.
 */
package com.quaneza.yshz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quaneza.yshz.adapter.WebDataListAdaper;
import com.quaneza.yshz.adapter.WebdataBeans;
import com.quaneza.demolib.http.MyHttpClient;
import com.quaneza.demolib.http.MyRequestCallBackNoCache;
import com.quaneza.yshz.utils.AppGradlUtils;
import com.quaneza.yshz.utils.GlideImageUtils;
import com.quaneza.yshz.utils.IntentUtils;
import com.quaneza.yshz.view.MarqueeView;
import com.stx.xhb.xbanner.XBanner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class YingshiMainActivity extends NormalBasicActivity implements View.OnClickListener {

    /**
     * Initial list for the inner grid adapter; pulljson later hands the adapter the parsed list3
     * through setNewData.
     */
    private List<WebdataBeans.List3Bean> webdatas = new ArrayList<>();
    /**
     * List behind the outer grid; nothing in this class adds to it, so the outer grid shows its
     * header view.
     */
    private List<WebdataBeans.List3Bean> alldatas = new ArrayList<>();
    private WebDataListAdaper webDataListAdaper;
    private WebDataListAdaper webheader;
    private XBanner syXbanner;
    private XBanner sy_midbanner;
    private RecyclerView ry_adslist;
    private MarqueeView mq_text;
    /**
     * Both lists start empty, so a shortcut tapped before data arrives throws
     * IndexOutOfBoundsException, which onClick catches; pulljson then replaces both with list1 and
     * list2.
     */
    private List<WebdataBeans.List1Bean> toplist=new ArrayList<>();
    private List<WebdataBeans.List2Bean> midlist=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.yshzsy_activity;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initView() {
        RecyclerView ry_allrecy = findViewById(R.id.ry_allrecy);
        ry_allrecy.setLayoutManager(new GridLayoutManager(this, 4));
        // The outer adapter must exist before initHeader runs, because initHeader ends by adding
        // the header to it.
        webheader = new WebDataListAdaper(R.layout.item_website, alldatas);
        initHeader();
        ry_allrecy.setAdapter(webheader);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initHeader() {
        View header = View.inflate(this, R.layout.header_yingshi, null);
        LinearLayout ll_ysbg = header.findViewById(R.id.ll_ysbg);
        // The background bitmap is decoded through readBitMap at RGB_565 instead of being loaded
        // at full colour depth.
        ll_ysbg.setBackground(new BitmapDrawable(readBitMap(this, R.drawable.ysbg)));
        ry_adslist = header.findViewById(R.id.ry_adslist);
        ry_adslist.setLayoutManager(new GridLayoutManager(this, 4));
        webDataListAdaper = new WebDataListAdaper(R.layout.item_website, webdatas);
        ry_adslist.setAdapter(webDataListAdaper);
        syXbanner = header.findViewById(R.id.sy_xbanner);
        sy_midbanner = header.findViewById(R.id.sy_midbanner);
        TextView tv_appname = header.findViewById(R.id.tv_appname);
        tv_appname.setText(AppGradlUtils.getAppName(this));
        mq_text = header.findViewById(R.id.mq_text);
        mq_text.setContent("温馨提示：所有聚合源均由我们亲测可播，如果您在观影时看到广告，请不要相信其内容。");
        // All ten shortcut images share this activity's onClick, which maps each view id to a
        // fixed list index.
        header.findViewById(R.id.im_top1).setOnClickListener(this);
        header.findViewById(R.id.im_top2).setOnClickListener(this);
        header.findViewById(R.id.im_top3).setOnClickListener(this);
        header.findViewById(R.id.im_top4).setOnClickListener(this);
        header.findViewById(R.id.im_top5).setOnClickListener(this);
        header.findViewById(R.id.im_yuan1).setOnClickListener(this);
        header.findViewById(R.id.im_yuan2).setOnClickListener(this);
        header.findViewById(R.id.im_yuan3).setOnClickListener(this);
        header.findViewById(R.id.im_yuan4).setOnClickListener(this);
        header.findViewById(R.id.im_yuan5).setOnClickListener(this);
        // Added as an adapter header, so the banners, marquee and inner grid scroll together with
        // the outer grid.
        webheader.addHeaderView(header);
    }

    @Override
    protected void initListener() {
        // Only taps on the tv_webname child open a site; position indexes the adapter's current
        // data, which is list3 after pulljson.
        webDataListAdaper.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_webname) {
                    String[] keys = {"website"};
                    Object[] values = {webDataListAdaper.getData().get(position).url};
                    IntentUtils.jumpToActivityWithParams(YingshiMainActivity.this, YsWebActivity.class, IntentUtils.RIGHT_TO_LEFT, false, keys, values);
                }
            }
        });

        // The loader casts each model to TopBean, so the top banner's data must hold TopBean
        // items, which is what pulljson passes from listtop.
        syXbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                GlideImageUtils.loadImage((ImageView) view, ((WebdataBeans.TopBean) model).imgurl, R.drawable.white_place);
            }
        });

        syXbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, int position) {
                final WebdataBeans.TopBean topBean = (WebdataBeans.TopBean) model;
                // The hit report is asynchronous and ignores its result, so navigation goes ahead
                // without waiting for it.
                requestHits(topBean.id, topBean.url);
                String[] keys = {"website"};
                Object[] values = {topBean.url};
                IntentUtils.jumpToActivityWithParams(YingshiMainActivity.this, YsWebActivity.class, IntentUtils.RIGHT_TO_LEFT, false, keys, values);
            }
        });


        sy_midbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Mid banner models are cast to InfoBean, which matches the bannermid list set in
                // pulljson.
                GlideImageUtils.loadImage((ImageView) view, ((WebdataBeans.InfoBean) model).imgurl, R.drawable.white_place);
            }
        });

        sy_midbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, int position) {
                final WebdataBeans.InfoBean infoBean = (WebdataBeans.InfoBean) model;
                requestHits(infoBean.id, infoBean.url);
                String[] keys = {"website", "mode"};
                // Mode 1 tells YsWebActivity to leave its page after handing a download to another
                // app.
                Object[] values = {infoBean.url, 1};
                IntentUtils.jumpToActivityWithParams(YingshiMainActivity.this, YsWebActivity.class, IntentUtils.RIGHT_TO_LEFT, false, keys, values);
            }
        });

    }

    /**
     * Reports a click on an ad item; Uri.encode keeps reserved characters in webUrl from breaking
     * the query, e.g. "a?b=1" is sent as "a%3Fb%3D1". Success and failure are both ignored.
     */
    private void requestHits(int adId, String webUrl) {
        String url = "http://api.example/api/hits?id=" + adId + "&url=" + Uri.encode(webUrl);
        MyHttpClient.get(url, this, new MyRequestCallBackNoCache() {
            @Override
            public void onSuccess(String jsons) {

            }

            @Override
            public void onFailure() {
            }
        });
    }

    private static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of the
        // background.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null when the resource can't be decoded.
        return BitmapFactory.decodeStream(is, null, opt);
    }

    @Override
    protected void initData() {
        // On failure nothing happens, so the grid and shortcut lists stay empty and the banners
        // stay without data.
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
        webDataListAdaper.setNewData(webdataBeans.list3);
        // onClick reads these lists by fixed indexes 0 to 4, one per shortcut image.
        toplist=webdataBeans.list1;
        midlist=webdataBeans.list2;
        syXbanner.setData(webdataBeans.listtop, null);
        syXbanner.setAutoPlayAble(true);
        // Only the mid banner hides when its list is null or empty; the top banner is always given
        // listtop.
        if (webdataBeans.bannermid == null || webdataBeans.bannermid.size() == 0) {
            sy_midbanner.setVisibility(View.GONE);
        } else {
            sy_midbanner.setData(webdataBeans.bannermid, null);
            sy_midbanner.setAutoPlayAble(true);
        }
    }

    @Override
    public void onClick(View view) {
        String url="";
        // The catch covers lists shorter than five: with three list1 items, tapping im_top4 reads
        // index 3, throws, and returns without navigating.
        try {
            switch (view.getId()){
                case R.id.im_top1:
                    url=toplist.get(0).url;
                    break;
                case R.id.im_top2:
                    url=toplist.get(1).url;
                    break;
                case R.id.im_top3:
                    url=toplist.get(2).url;
                    break;
                case R.id.im_top4:
                    url=toplist.get(3).url;
                    break;
                case R.id.im_top5:
                    url=toplist.get(4).url;
                    break;
                case R.id.im_yuan1:
                    url=midlist.get(0).url;
                    break;
                case R.id.im_yuan2:
                    url=midlist.get(1).url;
                    break;
                case R.id.im_yuan3:
                    url=midlist.get(2).url;
                    break;
                case R.id.im_yuan4:
                    url=midlist.get(3).url;
                    break;
                case R.id.im_yuan5:
                    url=midlist.get(4).url;
                    break;
            }
        } catch (IndexOutOfBoundsException e) {
            // 列表未加载或不足五条时，该入口没有网址
            return;
        }
        String[] keys = {"website"};
        Object[] values = {url};
        IntentUtils.jumpToActivityWithParams(YingshiMainActivity.this, YsWebActivity.class, IntentUtils.RIGHT_TO_LEFT, false, keys, values);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both banners are assigned together in initHeader, so the check on the top banner stands
        // for both.
        if (syXbanner != null) {
            syXbanner.stopAutoPlay();
            sy_midbanner.stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay is stopped in onStop and restarted here, so banners do not cycle while the
        // screen is hidden.
        if (syXbanner != null) {
            syXbanner.startAutoPlay();
            sy_midbanner.startAutoPlay();
        }
    }
}
