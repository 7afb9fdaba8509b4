/*
 * Tests the app's reading screens under Robolectric. Each test either opens a post from one of
 * MainActivity's pages, or edits a post's content in a static array or in stored preferences and
 * opens the screen directly. It then checks the views that screen built from the post. App's
 * helpers start the app, show a page by its index, tap a list row to get the Intent it starts, and
 * open a screen with that Intent; openRow chains the last three. A static block sends every https
 * request in the test JVM to App.site(), and the podcast test plays a track on Robolectric's
 * ShadowMediaPlayer while stepping the main looper's clock.
 */
package com.bellevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bellevan.adapters.RecyclerCustomerAdapter;
import com.bellevan.extra.AboutUs;
import com.bellevan.extra.GalleryPlayer;
import com.bellevan.extra.PodcastPlayer;
import com.bellevan.extra.VideoPlayer;
import com.bellevan.main.FragmentGalleryGallery;
import com.bellevan.main.FragmentGalleryPodcast;
import com.bellevan.main.FragmentGalleryVideo;
import com.bellevan.main.FragmentNotification;
import com.bellevan.main.FragmentPaper;
import com.bellevan.main.FragmentService;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.Arrays;

import static com.bellevan.App.text;
import static com.bellevan.App.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    static {
        // the video site's https address leads to the site's stand-in, which answers its API
        if (System.getProperty("bellevan.https") == null) {
            // The property is set before the factory because URL.setURLStreamHandlerFactory throws
            // an Error once a factory is already set in the JVM. The property is JVM-wide, so any
            // later run of this static block skips the call.
            System.setProperty("bellevan.https", "stand-in");
            // Returning null for every protocol but https keeps the JVM's own handlers for http,
            // file and jar URLs.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Only the path of the https URL is kept, so its host and any query string are
                    // dropped. App.site() ends in a slash in every URL built here, so the
                    // forwarded path starts with a double slash.
                    return new URL(App.site() + url.getPath()).openConnection();
                }
            });
        }
    }

    /**
     * Page indexes follow StartTest's table: 0 articles, 1 services, 2 podcasts, 3 videos, 4
     * gallery, 5 notifications. The list id is looked up inside the page view that App.page
     * returns.
     */
    private static <T extends Activity> T openRow(MainActivity main, int page, int list, int row, Class<T> screen) {
        return App.open(screen, App.tap((RecyclerView) App.page(main, page).findViewById(list), row));
    }

    /**
     * Counts only direct ImageView children, so an image nested in another container is not
     * counted; an empty layout gives 0.
     */
    private static int images(LinearLayout lines) {
        int images = 0;
        for (int i = 0; i < lines.getChildCount(); i++) {
            images += lines.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return images;
    }

    @Test
    public void paperReviewShowsThePostItsDateAndCategoryAndOpensCoaching() {
        PaperReview paper = openRow(App.start(), 0, R.id.recycler_paper, 0, PaperReview.class);
        assertEquals("پنج اصل مدیریت زمان برای مدیران", text(paper, R.id.toolbar_name));
        LinearLayout lines = paper.findViewById(R.id.linear_layout);
        assertEquals("مدیریت زمان مهارتی است که با تمرین روزانه به دست می‌آید.", texts(lines).get(0));
        // Four children with one image means three non-image views around the text checked above.
        assertEquals(4, lines.getChildCount());
        assertEquals(1, images(lines));
        // The expected strings keep the leading space and the Persian digits that the screen
        // writes.
        assertEquals(" تاریخ انتشار : ۱۳۹۸/۱/۱", text(paper, R.id.text_date));
        assertEquals("منتشر شده در : مدیریت", text(paper, R.id.text_category));

        paper.findViewById(R.id.button_coaching).performClick();
        // getNextStartedActivity hands back the Intent the click started; a click that starts
        // nothing makes it null, and the next line then throws.
        Intent coaching = shadowOf(paper).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, coaching.getAction());
        assertEquals("www.coach-portal.example", coaching.getData().getHost());
    }

    @Test
    public void paperReviewDatesEitherSideOfTheNewYearAndNamesAnUnknownCategoryAllArticles() {
        MainActivity main = App.start();
        // Row 1's date is the last day of the Persian year that row 0's date begins, so the two
        // rows check the conversion on either side of the year change.
        PaperReview lastDay = openRow(main, 0, R.id.recycler_paper, 1, PaperReview.class);
        assertEquals(" تاریخ انتشار : ۱۳۹۷/۱۲/۲۹", text(lastDay, R.id.text_date));
        assertEquals("منتشر شده در : منابع انسانی", text(lastDay, R.id.text_category));
        // Row 2 carries a category the app does not know, and the screen falls back to the label
        // of the first articles tab.
        PaperReview unknown = openRow(main, 0, R.id.recycler_paper, 2, PaperReview.class);
        assertEquals("منتشر شده در : همه مقالات", text(unknown, R.id.text_category));
    }

    @Test
    public void notificationServiceAndGalleryScreensShowTheirPost() {
        MainActivity main = App.start();
        NotiReview noti = openRow(main, 5, R.id.recycler_noti, 0, NotiReview.class);
        assertEquals("تعطیلی نوروز", text(noti, R.id.toolbar_name));
        // Comparing the whole list fixes both the paragraphs and their order, so an extra text
        // view would fail the check.
        assertEquals(Arrays.asList("دفتر از ۲۵ اسفند تا ۱۴ فروردین تعطیل است.", "پاسخ پیام‌ها پس از تعطیلات داده می‌شود."),
                texts(noti.findViewById(R.id.linear_layout)));
        assertEquals(" تاریخ انتشار : ۱۳۹۷/۱۲/۲۱", text(noti, R.id.text_date));

        ServiceReview service = openRow(main, 1, R.id.recycler_service, 0, ServiceReview.class);
        assertEquals("مشاوره مدیریت", text(service, R.id.toolbar_name));
        assertEquals(Arrays.asList("مشاوره برای بهبود ساختار و فرایندهای سازمان.", "جلسه نخست رایگان است."),
                texts(service.findViewById(R.id.linear_layout)));
        assertEquals(1, images(service.findViewById(R.id.linear_layout)));
        assertEquals(" تاریخ انتشار : ۱۳۹۷/۱۲/۱۰", text(service, R.id.text_date));

        GalleryPlayer gallery = openRow(main, 4, R.id.recycler_gallery, 0, GalleryPlayer.class);
        assertEquals("همایش سالانه", text(gallery, R.id.toolbar_name));
        // The gallery post's three images must be direct children of the layout.
        assertEquals(3, images(gallery.findViewById(R.id.linear_layout)));
        assertEquals(" تاریخ انتشار : ۱۳۹۷/۱۲/۱۹", text(gallery, R.id.text_date));
    }

    @Test
    public void readingScreensTakeImagesWithoutAltOrWithAltFirstLinksWithoutTitleAndTextThatMentionsImg() {
        MainActivity main = App.start();
        // Pages 4 and 5 are shown before the gallery and notification arrays are indexed below,
        // where get(0) and get(1) need entries.
        App.page(main, 4);
        App.page(main, 5);
        String image = "<p><img src=\"" + App.site() + "wp-content/uploads/p1.jpg\" /></p>";
        String altFirst = "<p><img alt=\"x\" src=\"" + App.site() + "wp-content/uploads/p2.jpg\" /></p>";
        // The link has no title attribute and comes before an image without alt. The link's text
        // must still be the layout's first text, and the image must still be added.
        FragmentPaper.paperArray.get(0).content = "<p><a href=\"" + App.site() + "img/brochure.pdf\">بروشور</a></p>\n" + image;
        // PaperReview opens by the post's own id extra, while the other screens take postID, the
        // tapped row's position, as StartTest checks.
        PaperReview paper = App.open(PaperReview.class, new Intent().putExtra("id", FragmentPaper.paperArray.get(0).id));
        assertEquals("بروشور", texts(paper.findViewById(R.id.linear_layout)).get(0));
        assertEquals(1, images(paper.findViewById(R.id.linear_layout)));

        FragmentService.serviceArray.get(0).content = altFirst;
        // An img whose alt comes before src must still give exactly one image.
        assertEquals(1, images(App.open(ServiceReview.class, new Intent().putExtra("postID", 0)).findViewById(R.id.linear_layout)));
        // Entry 1 of notiArray is changed, and then postID 0, the notification list's first row,
        // is opened.
        FragmentNotification.notiArray.get(1).content = image;
        assertEquals(1, images(App.open(NotiReview.class, new Intent().putExtra("postID", 0)).findViewById(R.id.linear_layout)));
        // commit writes the preference synchronously, so AboutUs sees the new content when it
        // opens; apply would write in the background.
        SplashScreen.sharedPreferences.edit().putString("about_content", altFirst).commit();
        assertEquals(1, images(App.open(AboutUs.class, new Intent()).findViewById(R.id.linear_layout)));

        // The image sits inside a link, has an empty alt and a relative src, and must still count
        // once.
        FragmentGalleryGallery.galleryArray.get(0).content = "<a href=\"" + App.site() + "g1.jpg\"><img src=\"g1.jpg\" alt=\"\" /></a>";
        assertEquals(1, images(App.open(GalleryPlayer.class, new Intent().putExtra("postID", 0)).findViewById(R.id.linear_layout)));
    }

    @Test
    public void aboutUsShowsTheAboutTextAndItsImage() {
        MainActivity main = App.start();
        main.findViewById(R.id.text_about).performClick();
        AboutUs about = App.open(AboutUs.class, App.nextActivity());
        LinearLayout lines = about.findViewById(R.id.linear_layout);
        assertEquals(Arrays.asList("ما گروهی از مشاوران و مدرسان مدیریت هستیم.",
                "از سال ۱۳۹۰ به سازمان‌ها در آموزش و بهبود کار کمک می‌کنیم.", "هدف ما آموزش کاربردی و ساده است."),
                texts(lines));
        // The image sits between the first and second paragraphs, at child index 1.
        assertTrue(lines.getChildAt(1) instanceof ImageView);
    }

    @Test
    public void podcastPlayerListsTheTracksPlaysPausesResumesAndSkips() throws Exception {
        MainActivity main = App.start();
        // The screen is built through an ActivityController rather than App.open, so the test can
        // destroy it at the end.
        ActivityController<PodcastPlayer> screen = Robolectric.buildActivity(PodcastPlayer.class,
                App.tap((RecyclerView) App.page(main, 2).findViewById(R.id.recycler_podcast_list), 0)).setup();
        PodcastPlayer player = screen.get();
        RecyclerView tracks = player.findViewById(R.id.recycler_podcast);
        // The track list fills asynchronously, so the wait ends only once both tracks are bound.
        App.idleUntil(() -> tracks.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, player.findViewById(R.id.ll_empty).getVisibility());
        View row = null;
        // Track order is not assumed; the row is found by its title among the two.
        for (int i = 0; i < 2; i++) {
            View track = tracks.findViewHolderForAdapterPosition(i).itemView;
            if (text(track, R.id.text_song_name).equals("تصمیم‌گیری گروهی")) {
                row = track;
            }
        }
        // The list shows the 185-second track zero-padded, as 3:05.
        assertEquals("3:05", text(row, R.id.text_song_duration));

        // ShadowMediaPlayer needs media info for a data source before the player sets it.
        // MediaInfo(185000, 0) gives a duration of 185000 ms and no preparation delay, so the
        // track is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.site() + "wp-content/uploads/a1.mp3"),
                new ShadowMediaPlayer.MediaInfo(185000, 0));
        row.performClick();
        ImageView play = player.findViewById(R.id.button_play);
        assertEquals("تصمیم‌گیری گروهی", text(player, R.id.text_song_name));
        // The player's time label is not zero-padded: 185000 ms is 3 min 5 s, shown as 3:5. The
        // seek bar's max of 185 is that duration in seconds.
        assertEquals("3:5", text(player, R.id.text_song_time));
        assertEquals(185, ((SeekBar) player.findViewById(R.id.seek_song)).getMax());
        // The play button's drawable resource tells playing (pause icon) apart from paused (play
        // icon).
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertTrue(PodcastPlayer.mediaPlayer.isPlaying());

        play.performClick();
        assertFalse(PodcastPlayer.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(PodcastPlayer.mediaPlayer.isPlaying());

        // Ten seconds of main-looper time advance the shadow player's position, so the skips below
        // start mid-track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int position = PodcastPlayer.mediaPlayer.getCurrentPosition();
        player.findViewById(R.id.button_next).performClick();
        // idle runs only the tasks already due, without moving the clock, so the position changes
        // only by the skips.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position + 4000, PodcastPlayer.mediaPlayer.getCurrentPosition());
        player.findViewById(R.id.button_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.button_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Trace: next adds 4000 ms and each prev takes 4000, so position + 4000 − 4000 − 4000 =
        // position − 4000.
        assertEquals(position - 4000, PodcastPlayer.mediaPlayer.getCurrentPosition());

        // played to its end, the track plays again from the play button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        // 200 seconds is more than is left of the 185-second track, so playback has completed and
        // the button shows play again.
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(PodcastPlayer.mediaPlayer.isPlaying());

        // once closed, no static field holds on to the screen's views
        screen.destroy();
        // getFields lists only public fields, inherited ones included, so a non-public static view
        // is not checked. field.get(null) reads a static field without an instance.
        for (Field field : PodcastPlayer.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && View.class.isAssignableFrom(field.getType())) {
                // The field's name is the failure message. A field may stay set only if its view
                // belongs to a context other than this player.
                assertTrue(field.getName(), field.get(null) == null || ((View) field.get(null)).getContext() != player);
            }
        }
    }

    @Test
    public void podcastPlayerOfAPostWithoutAPlaylistShowsItsEmptyList() {
        // Page 2 is shown so that podcastArray has an entry 0 to overwrite.
        App.page(App.start(), 2);
        FragmentGalleryPodcast.podcastArray.get(0).content = "<p>فایل این قسمت به زودی منتشر می‌شود.</p>";
        PodcastPlayer player = App.open(PodcastPlayer.class, new Intent().putExtra("postID", 0));
        // idle lets the list's asynchronous load finish before the empty view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void videoPlayerLoadsTheFrameThatTheVideoSiteGivesForThePostsHash() {
        // Video rows sit on page 3 under the same list id that podcasts use on page 2.
        VideoPlayer video = openRow(App.start(), 3, R.id.recycler_podcast_list, 0, VideoPlayer.class);
        WebView web = video.findViewById(R.id.web_view);
        App.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The expected frame URL is the one the video API answers for hash abc12.
        assertEquals(App.site() + "video/video/embed/videohash/abc12/vt/frame", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void videoPlayerPassesOverAnotherSitesFrameAndLoadsTheFirstHash() {
        App.page(App.start(), 3);
        // lines[1] of the stored content is the line carrying hash abc12, which the replace below
        // relies on.
        String[] lines = FragmentGalleryVideo.videoArray.get(0).content.split("\n");
        // The new content puts a YouTube iframe first, then the abc12 line, then a copy of it with
        // hash xyz34. The expected URL shows that the other site's frame is passed over and that
        // the first hash wins over the later one.
        FragmentGalleryVideo.videoArray.get(0).content = "<iframe src=\"https://www.youtube.com/embed/v1\"></iframe>\n"
                + lines[1] + "\n" + lines[1].replace("abc12", "xyz34");
        WebView web = App.open(VideoPlayer.class, new Intent().putExtra("postID", 0)).findViewById(R.id.web_view);
        App.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(App.site() + "video/video/embed/videohash/abc12/vt/frame", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void customerAdapterBindsTwoRows() {
        RecyclerCustomerAdapter.CustomerItem first = new RecyclerCustomerAdapter.CustomerItem();
        first.name = "مریم";
        first.job = "مدیر";
        first.comment = "عالی بود";
        RecyclerCustomerAdapter.CustomerItem second = new RecyclerCustomerAdapter.CustomerItem();
        second.name = "علی";
        second.job = "مهندس";
        second.comment = "مفید بود";
        RecyclerCustomerAdapter adapter = new RecyclerCustomerAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(first, second));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 2; i++) {
            // onCreateViewHolder is called with a plain FrameLayout parent and viewType 0, so
            // binding is checked outside any RecyclerView.
            RecyclerCustomerAdapter.CustomerHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            // Each row's texts must come in the order name, job, comment.
            assertEquals(Arrays.asList(i == 0 ? "مریم" : "علی", i == 0 ? "مدیر" : "مهندس", i == 0 ? "عالی بود" : "مفید بود"),
                    texts(holder.itemView));
        }
    }
}
