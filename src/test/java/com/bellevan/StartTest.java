/*
 * Tests the app's start and its lists under Robolectric. Posts read from the site are kept in the
 * SQLite database at SplashScreen.database, and MainActivity's pages list them. The tests cover
 * the article tabs and category counts, the Intent a tapped row starts, the closing of cursors,
 * starting offline or with an unreadable site, the notifications page, and fetching more articles
 * on scroll. SplashScreen's static fields are read and swapped directly, and a swapped site
 * address is put back in a finally block.
 */
package com.bellevan;

import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bellevan.classes.FragmentAdapter;
import com.bellevan.extra.GalleryPlayer;
import com.bellevan.extra.PodcastPlayer;
import com.bellevan.extra.VideoPlayer;
import com.bellevan.main.MainActivity;
import com.bellevan.main.NotiReview;
import com.bellevan.main.PaperReview;
import com.bellevan.main.ServiceReview;
import com.bellevan.main.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bellevan.App.page;
import static com.bellevan.App.tap;
import static com.bellevan.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The generic return lets findViewById's result be used as a RecyclerView without a cast; an
     * id that is not found gives null.
     */
    private static RecyclerView list(View page, int id) {
        return page.findViewById(id);
    }

    @Test
    public void startsOnMainActivityWithTheSitesArticlesAndCategories() {
        MainActivity main = App.start();
        View articles = page(main, 0);
        TabLayout tabs = articles.findViewById(R.id.table_view);
        // Four tabs: all articles first, then one per category.
        assertEquals(4, tabs.getTabCount());
        assertEquals("همه مقالات", tabs.getTabAt(0).getText().toString());
        assertEquals("مدیریت", tabs.getTabAt(1).getText().toString());
        RecyclerView all = list(articles, R.id.recycler_paper);
        // Ten rows match the count of 10 that the scroll test sees raised to 15.
        assertEquals(10, all.getAdapter().getItemCount());
        assertEquals("پنج اصل مدیریت زمان برای مدیران", text(all.getChildAt(0), R.id.text_title));
        ViewPager categories = articles.findViewById(R.id.view_pager);
        // getItem(1) is the management category's fragment, whose view holds that category's own
        // recycler_paper list.
        View management = ((FragmentAdapter) categories.getAdapter()).getItem(1).getView();
        assertEquals(4, list(management, R.id.recycler_paper).getAdapter().getItemCount());
    }

    @Test
    public void anArticlesTabKeepsItsCategoryWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, App.splash()).setup();
        // recreate tears down and rebuilds the activity the way a configuration change would; idle
        // then runs the work that the rebuild posts.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>". This
        // finds the restored articles page and, through its child manager, the category at
        // position 1.
        Fragment articles = main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":0");
        View management = articles.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView();
        assertEquals(4, list(management, R.id.recycler_paper).getAdapter().getItemCount());
    }

    @Test
    public void eachListClosesTheCursorsThatItReads() {
        // App.splash runs first so that SplashScreen.database exists and its file path can be
        // reopened.
        Intent next = App.splash();
        List<Cursor> cursors = new ArrayList<>();
        // The same file is reopened with a CursorFactory that records every cursor it makes, and
        // the factory returns the SQLiteCursor it built.
        SplashScreen.database = SQLiteDatabase.openDatabase(SplashScreen.database.getPath(), (db, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READWRITE);
        MainActivity main = App.open(MainActivity.class, next);
        for (int i = 0; i < 7; i++) {
            page(main, i);
        }
        // Showing pages 0 to 6 must make seven cursors in all, and each must be closed by the end.
        assertEquals(7, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void startsOnWhatIsStoredWhenOfflineOrWhenTheSiteCannotBeRead() {
        // A first start stores the site's posts, so the offline start below has rows to show.
        App.start();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network is how the shadow reports no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = App.start();
        assertFalse(SplashScreen.connectivity);
        assertEquals(10, list(page(main, 0), R.id.recycler_paper).getAdapter().getItemCount());

        shadowOf(manager).setActiveNetworkInfo(network);
        String site = SplashScreen.site;
        // Port 1 on loopback normally has nothing listening, so the site cannot be read while the
        // network is up.
        SplashScreen.site = "http://127.0.0.1:1/";
        try {
            main = App.start();
        } finally {
            SplashScreen.site = site;
        }
        // connectivity follows the network, not the site's reply: it is true here though the read
        // failed, and the stored ten rows are still shown.
        assertTrue(SplashScreen.connectivity);
        assertEquals(10, list(page(main, 0), R.id.recycler_paper).getAdapter().getItemCount());
    }

    @Test
    public void eachListShowsTheSitesRowsAndOpensTheTappedOne() {
        MainActivity main = App.start();
        Intent paper = tap(list(page(main, 0), R.id.recycler_paper), 1);
        assertEquals(PaperReview.class.getName(), paper.getComponent().getClassName());
        // Articles pass the post's own id (12 for row 1), while each other list passes the tapped
        // row's position as postID.
        assertEquals(12, paper.getIntExtra("id", -1));

        // Each entry holds the page index, the list id, the expected row count and the screen that
        // row 1 opens.
        Object[][] lists = {{1, R.id.recycler_service, 3, ServiceReview.class},
                {2, R.id.recycler_podcast_list, 2, PodcastPlayer.class},
                {3, R.id.recycler_podcast_list, 2, VideoPlayer.class},
                {4, R.id.recycler_gallery, 2, GalleryPlayer.class},
                {5, R.id.recycler_noti, 2, NotiReview.class}};
        for (Object[] l : lists) {
            RecyclerView rows = list(page(main, (Integer) l[0]), (Integer) l[1]);
            assertEquals(l[2], rows.getAdapter().getItemCount());
            Intent intent = tap(rows, 1);
            assertEquals(((Class<?>) l[3]).getName(), intent.getComponent().getClassName());
            assertEquals(1, intent.getIntExtra("postID", -1));
        }
        // Row 0 of the notification list is a different post from the newest one, which the page
        // shows in full above the list.
        assertEquals("تعطیلی نوروز", text(list(page(main, 5), R.id.recycler_noti).getChildAt(0), R.id.text_noti_title));
    }

    @Test
    public void notificationsShowTheNewestInFullAboveTheOthers() {
        View notifications = page(App.start(), 5);
        LinearLayout newest = notifications.findViewById(R.id.linear_layout);
        assertEquals(Arrays.asList("ثبت‌نام دوره‌های بهاره از امروز آغاز شد.", "ظرفیت هر دوره محدود است."),
                App.texts(newest));
        // Three children against two texts means one non-text view in the newest notification.
        assertEquals(3, newest.getChildCount());
        assertEquals(View.GONE, notifications.findViewById(R.id.ll_empty1).getVisibility());

        // an image without an alt attribute
        MainActivity main = App.start();
        ContentValues values = new ContentValues();
        values.put("content", "<p><img src=\"" + App.site() + "wp-content/uploads/n73.jpg\" /></p>");
        // The stored row with id 73 is rewritten after start but before page 5 is shown, and the
        // layout must then hold one view.
        SplashScreen.database.update("noti", values, "id = ?", new String[]{"73"});
        assertEquals(1, ((LinearLayout) page(main, 5).findViewById(R.id.linear_layout)).getChildCount());
    }

    @Test
    public void scrollingAnArticlesListToItsEndFetchesFiveMorePosts() {
        RecyclerView all = list(page(App.start(), 0), R.id.recycler_paper);
        assertEquals(10, all.getAdapter().getItemCount());

        long time = SystemClock.uptimeMillis();
        all.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // y runs from 280 down to −2980 in steps of 20: 164 moves dragging 3280 px up from the
        // press at 300.
        for (int y = 280; y > -3000; y -= 20) {
            all.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Reaching the end raises the requested count by five, from 10 to 15.
        assertEquals(15, SplashScreen.count);
        // The post table reaches 13 rows, fewer than the 15 asked for, and the adapter must then
        // show those 13.
        App.idleUntil(() -> DatabaseUtils.queryNumEntries(SplashScreen.database, "post") == 13);
        // Five seconds of main-looper time let the list refresh and hide the progress bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(13, all.getAdapter().getItemCount());
        assertEquals(View.GONE, ((View) all.getParent()).findViewById(R.id.progress_bar).getVisibility());
    }
}
