/*
 * Checks the information screens one by one, each built directly by Robolectric. WebViewActivity
 * takes either an HTML content extra or a URL extra. The study and news lists fill from the stub
 * server and open articles in that web view. The forum, job and banner screens show fixed counts.
 * Settings store the alarm number and clear cached data. The touch helper sends raw motion events
 * straight to a carousel's flipper to simulate a swipe.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.guanhubao.custom.CarouselView;
import com.evratec.guanhubao.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void webViewShowsTheHtmlOrThePageUnderItsTitle() throws Exception {
        Intent html = new Intent().putExtra("title", "日常工作").putExtra("content", "<html><body>巡查</body></html>");
        // With a content extra the page is loaded through loadDataWithBaseURL, and the title extra
        // appears in the title bar.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, html).setup().get();
        assertEquals("日常工作", ((TextView) activity.findViewById(R.id.common_title_tv)).getText().toString());
        assertEquals("<html><body>巡查</body></html>",
                shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);

        Intent page = new Intent().putExtra("title", "用户列表").putExtra("url", "file:///android_asset/www/userList.html");
        // With a url extra the web view loads that address directly.
        activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("file:///android_asset/www/userList.html",
                shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Opening the asset throws IOException if the page is missing, so this proves the URL
        // above points at a bundled file.
        activity.getAssets().open("www/userList.html").close();
    }

    @Test
    public void studyListsArticlesWithTheirDateAndOpensOne() throws Exception {
        TestSupport.server();
        final StudyActivity activity = Robolectric.setupActivity(StudyActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.study_list);
        // The list fills from the server asynchronously, so the test waits for both articles.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Without a measure and a layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StudyActivity.ArticleHolder first = (StudyActivity.ArticleHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("护林员巡护日志填写规范", first.tv1.getText().toString());
        assertEquals("10月21日", first.tv2.getText().toString());

        // Tapping an article passes its body as the content extra, not as a URL.
        first.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("content").contains("巡护日志应写明巡护时间"));
    }

    @Test
    public void newsListsItsMenuUnderACarouselThatSwipesAndOpensAnArticle() throws Exception {
        TestSupport.server();
        TestSupport.signIn(1, "zhangwei", "张伟", "0");
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.news_lv);
        // Each news row is a map, and the first row's title is read from its "title" key.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("林区道路养护工程完工", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        assertEquals(11, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());

        CarouselView carousel = (CarouselView) activity.findViewById(R.id.mCarouselView2);
        assertEquals(View.GONE, carousel.getRadioGroup().getChildAt(2).getVisibility());
        // Pressing at x=300 and releasing at x=100 makes a leftward drag of 200 px. After one
        // second of looper time the flipper shows child 1.
        touch(carousel, MotionEvent.ACTION_DOWN, 300);
        touch(carousel, MotionEvent.ACTION_UP, 100);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, carousel.getViewFlipper().getDisplayedChild());

        // The second row opens WebViewActivity with its title and body as extras.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("全县开展森林防火宣传月活动", opened.getStringExtra("title"));
        assertTrue(opened.getStringExtra("content").contains("宣传月期间"));
    }

    @Test
    public void forumAndJobScreensShowTheirBoardsAndListings() {
        ForumActivity forum = Robolectric.setupActivity(ForumActivity.class);
        assertEquals(6, ((TabLayout) forum.findViewById(R.id.tabLayout2)).getTabCount());
        assertEquals(5, ((ListView) forum.findViewById(R.id.forum_lv)).getAdapter().getCount());

        JobActivity job = Robolectric.setupActivity(JobActivity.class);
        // The job list holds a fixed sixteen entries, and the left icon closes the screen.
        assertEquals(16, ((ListView) job.findViewById(R.id.job_lv)).getAdapter().getCount());
        job.findViewById(R.id.job_left_iv).performClick();
        assertTrue(job.isFinishing());
    }

    @Test
    public void zhuanwangShowsItsBanners() {
        ZhuanwangActivity activity = Robolectric.setupActivity(ZhuanwangActivity.class);
        assertEquals(2, ((CarouselView) activity.findViewById(R.id.mCarouselView3)).getViewFlipper().getChildCount());
        assertEquals(4, ((android.widget.Spinner) activity.findViewById(R.id.zhuanwang_dept)).getAdapter().getCount());
    }

    @Test
    public void settingsKeepTheAlarmNumberAndClearTheCaches() throws Exception {
        TestSupport.server();
        MyApplication app = (MyApplication) org.robolectric.RuntimeEnvironment.getApplication();
        SPUtils.put(app, "news", "{\"data\":[]}");
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ((TextView) activity.findViewById(R.id.settings_emergency_phone)).setText("12119");
        activity.findViewById(R.id.settings_save).performClick();
        assertEquals("12119", app.getEmergencyPhoneNumber());
        assertEquals("12119", SPUtils.get(app, "emergencyPhoneNumber", ""));

        // Clearing the cache empties the news JSON that was stored before the screen opened.
        activity.findViewById(R.id.settings_clear_cache).performClick();
        assertEquals("", SPUtils.get(app, "news", "x"));
    }

    /**
     * The down time and the event time are equal, y is fixed at 50 and the meta state is 0, so
     * only x and the action differ between calls. The event goes to the flipper, not to the
     * carousel.
     */
    private static void touch(CarouselView carousel, int action, float x) {
        long now = SystemClock.uptimeMillis();
        carousel.getViewFlipper().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
    }
}
