/*
 * Tests the splash, home and web screens against StubServer's website reply, whose sections the
 * tests edit through StubServer.website before launching a screen. Splash shows the start ad with
 * a donut countdown and then opens YingshiMainActivity. Home lists six sites and two banners plus
 * ten shortcut images, each opening YsWebActivity with a website extra. The web screen loads that
 * url, shows an ad banner and hands downloads to an ACTION_VIEW intent. StubServer.hits counts
 * recorded ad taps by entry id and url; tests poll it because the record arrives after the click.
 */
package com.quaneza.yshz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FilmBoxTest extends AppTestSupport {

    /**
     * Consumes the next started intent, checks that it targets YsWebActivity and returns its
     * website extra.
     */
    private static String site(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(YsWebActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("website");
    }

    /**
     * Returns the banner's first visible child, the page shown now, and fails when none is
     * visible.
     */
    private static View page(Activity a, int banner) {
        ViewGroup b = a.findViewById(banner);
        for (int i = 0; i < b.getChildCount(); i++) {
            if (b.getChildAt(i).getVisibility() == View.VISIBLE) {
                return b.getChildAt(i);
            }
        }
        throw new AssertionError("no visible banner page");
    }

    private static RecyclerView sites(Activity home) {
        RecyclerView r = home.findViewById(R.id.ry_adslist);
        // Waits until six rows are laid out, the number of sites StubServer serves.
        waitFor("site rows", () -> r.getChildCount() == 6);
        return r;
    }

    /** Splash loads the start ad, counts the donut to full and opens home by itself. */
    @Test
    public void splashShowsAdCountsDownAndOpensHome() {
        SplashActivity s = launch(SplashActivity.class);
        DonutProgress donut = s.findViewById(R.id.donut_progress);
        ImageView iv = s.findViewById(R.id.iv_splashImage);
        // The donut appears when the ad is shown; at that point home must not have started yet.
        waitFor("countdown", () -> donut.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(s).peekNextStartedActivity());
        // The ad image has arrived once the view holds a BitmapDrawable.
        waitFor("ad image", () -> iv.getDrawable() instanceof BitmapDrawable);
        next(s, YingshiMainActivity.class);
        // The countdown reached the full 100 before home started.
        assertEquals(100f, donut.getProgress(), 0.01);
        assertTrue(s.isFinishing());
    }

    /** Without an ad (the request fails, or startad is empty) the splash opens home at once. */
    @Test
    public void splashWithoutAdOpensHome() {
        // First the website request fails outright, then it returns an empty startad; in both
        // cases the splash must go straight to home.
        answer("api/website", null);
        next(launch(SplashActivity.class), YingshiMainActivity.class);
        answer("api/website", "{\"startad\":[]}");
        next(launch(SplashActivity.class), YingshiMainActivity.class);
    }

    /** Leaving the splash with back during the countdown stops it: home never opens. */
    @Test
    public void splashBackStopsCountdown() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("countdown", () -> c.get().findViewById(R.id.donut_progress).getVisibility() == View.VISIBLE);
        // Back during the countdown, then the activity is torn down; runFor keeps the looper going
        // for 4.5 s, and no screen may start in that time.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        runFor(4500);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /** Tapping the countdown skips to home; tapping the ad records a hit and opens it in mode 2. */
    @Test
    public void splashTaps() {
        SplashActivity s = launch(SplashActivity.class);
        // Tapping the donut starts home at once, so no wait is needed.
        click(root(s), R.id.donut_progress);
        assertEquals(YingshiMainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());

        SplashActivity ad = launch(SplashActivity.class);
        waitFor("ad", () -> ad.findViewById(R.id.donut_progress).getVisibility() == View.VISIBLE);
        click(root(ad), R.id.iv_splashImage);
        // Tapping the ad records a hit for entry 1 with its url as well as opening the page.
        waitFor("hit", () -> StubServer.hits(1, "http://site-a.example/") == 1);
        YsWebActivity web = next(ad, YsWebActivity.class);
        assertEquals("http://site-a.example/", web.getIntent().getStringExtra("website"));
        // A splash ad opens the web screen in mode 2.
        assertEquals(2, web.getIntent().getIntExtra("mode", 0));
        assertTrue(ad.isFinishing());
    }

    /** Home lists all sites, fills both banners, and every site, banner page and shortcut opens its url. */
    @Test
    public void homeOpensSitesBannersAndShortcuts() {
        YingshiMainActivity h = launch(YingshiMainActivity.class);
        RecyclerView r = sites(h);
        for (int i = 0; i < 6; i++) {
            // Rows keep the served order, e.g. i = 2 gives 影视站C.
            assertEquals("影视站" + (char) ('A' + i), ((TextView) r.getChildAt(i).findViewById(R.id.tv_webname)).getText().toString());
        }
        // Tapping the third row's name opens site-c, matching its position.
        r.getChildAt(2).findViewById(R.id.tv_webname).performClick();
        assertEquals("http://site-c.example/", next(h, YsWebActivity.class).getIntent().getStringExtra("website"));

        // The top banner holds three pages, and its visible page leads to site-b.
        assertEquals(3, ((ViewGroup) h.findViewById(R.id.sy_xbanner)).getChildCount());
        page(h, R.id.sy_xbanner).performClick();
        assertEquals("http://site-b.example/", site(h));
        ViewGroup mid = h.findViewById(R.id.sy_midbanner);
        // The middle banner is shown and holds two pages, and its visible page leads to site-e.
        assertEquals(View.VISIBLE, mid.getVisibility());
        assertEquals(2, mid.getChildCount());
        page(h, R.id.sy_midbanner).performClick();
        assertEquals("http://site-e.example/", site(h));
        // Both banner taps are recorded: entry 11 for the top banner and entry 21 for the middle
        // one.
        waitFor("hits", () -> StubServer.hits(11, "http://site-b.example/") == 1 && StubServer.hits(21, "http://site-e.example/") == 1);

        int[] ids = {R.id.im_top1, R.id.im_top2, R.id.im_top3, R.id.im_top4, R.id.im_top5,
                R.id.im_yuan1, R.id.im_yuan2, R.id.im_yuan3, R.id.im_yuan4, R.id.im_yuan5};
        for (int i = 0; i < 10; i++) {
            click(root(h), ids[i]);
            assertEquals("http://" + (i < 5 ? "top-" : "yuan-") + (i % 5 + 1) + ".example/", site(h));
        }
        assertFalse(h.isFinishing());
    }

    /** An empty bannermid hides the middle banner while the rest still loads; a shortcut with no entry opens nothing. */
    @Test
    public void homeHidesEmptyMiddleBanner() {
        // Empties bannermid and drops the fifth list1 entry before launch, so im_top5 has no url.
        StubServer.website().add("bannermid", new JsonArray());
        StubServer.website().getAsJsonArray("list1").remove(4);
        YingshiMainActivity h = launch(YingshiMainActivity.class);
        sites(h);
        click(root(h), R.id.im_top5);
        // A shortcut without an entry starts nothing.
        assertNull(shadowOf(h).getNextStartedActivity());
        assertEquals(View.GONE, h.findViewById(R.id.sy_midbanner).getVisibility());
        // The top banner still gets its three pages.
        assertEquals(3, ((ViewGroup) h.findViewById(R.id.sy_xbanner)).getChildCount());
    }

    /** The web page loads its url, shows the ad banner, closes it, opens downloads and goes back home. */
    @Test
    public void webPageLoadsAdsDownloadsAndBack() {
        Intent in = new Intent().putExtra("website", "http://site-c.example/").putExtra("mode", 2);
        YsWebActivity w = launch(YsWebActivity.class, in);
        WebView web = w.findViewById(R.id.web_ys);
        // The web view loads the website extra as soon as the screen is set up.
        assertEquals("http://site-c.example/", shadowOf(web).getLastLoadedUrl());
        ViewGroup banner = w.findViewById(R.id.sy_btbanner);
        // The bottom banner fills with two pages once the reply arrives.
        waitFor("ad pages", () -> banner.getChildCount() == 2);
        View ad = w.findViewById(R.id.rl_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        page(w, R.id.sy_btbanner).performClick();
        // Tapping a banner page loads its url in the same web view, with no new screen, and
        // records hit 31.
        assertEquals("http://site-g.example/", shadowOf(web).getLastLoadedUrl());
        waitFor("hit", () -> StubServer.hits(31, "http://site-g.example/") == 1);
        // The close icon hides the whole ad area.
        click(root(w), R.id.iv_ad_close);
        assertEquals(View.GONE, ad.getVisibility());

        // Calls the registered download listener directly; in mode 2 the url goes to an
        // ACTION_VIEW intent and the page stays open.
        shadowOf(web).getDownloadListener().onDownloadStart("http://dl.example/a.apk", "ua", "", "application/octet-stream", 10);
        Intent view = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://dl.example/a.apk", view.getDataString());
        assertFalse(w.isFinishing());

        boolean[] hidden = {false};
        // Shows a full-screen view with a callback that records when the app asks to hide it.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(w), () -> hidden[0] = true);
        // Back while that view is shown hides it, shows the web view again and starts nothing.
        w.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, w.findViewById(R.id.flVideoContainer).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNull(shadowOf(w).getNextStartedActivity());

        // The top back icon returns to home and finishes the web screen.
        click(root(w), R.id.iv_top_back);
        next(w, YingshiMainActivity.class);
        assertTrue(w.isFinishing());
    }

    /** Without bannerinfo the ad area hides; in mode 1 a download also leaves the page. */
    @Test
    public void webPageWithoutAdsAndModeOneDownload() {
        // An empty bannerinfo hides the ad area once the reply is read.
        StubServer.website().add("bannerinfo", new JsonArray());
        YsWebActivity w = launch(YsWebActivity.class, new Intent().putExtra("website", "http://site-e.example/").putExtra("mode", 1));
        waitFor("ad area hidden", () -> w.findViewById(R.id.rl_ad).getVisibility() == View.GONE);
        WebView web = w.findViewById(R.id.web_ys);
        // In mode 1 a download opens its url and also finishes the page.
        shadowOf(web).getDownloadListener().onDownloadStart("http://dl.example/b.apk", "ua", "", "", 1);
        assertEquals("http://dl.example/b.apk", shadowOf(w).getNextStartedActivity().getDataString());
        assertTrue(w.isFinishing());
    }
}
