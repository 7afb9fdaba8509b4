package com.bellevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevan.classes.FragmentAdapter;
import com.bellevan.main.MainActivity;
import com.bellevan.main.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import site.SiteStub;

import static org.robolectric.Shadows.shadowOf;

// Starts the app as the launcher does, against the site's stand-in (stubs/site), for the tests.
public class App {

    static {
        if (System.getProperty("bellevan.site") == null) {
            System.setProperty("bellevan.site", SiteStub.start(0, Paths.get("stubs/site/site.txt")).address());
        }
    }

    public static String site() {
        return System.getProperty("bellevan.site");
    }

    public interface Condition {
        boolean holds();
    }

    // runs the main looper, letting background tasks work, until the condition holds, or fails
    public static void idleUntil(Condition condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static Intent nextActivity() {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    // SplashScreen, and the intent of the MainActivity that it opens
    public static Intent splash() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        return nextActivity();
    }

    // SplashScreen, then the MainActivity that it opens
    public static MainActivity start() {
        return open(MainActivity.class, splash());
    }

    // shows page i of the main screen and gives its fragment's view
    public static View page(MainActivity main, int i) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentAdapter) pager.getAdapter()).getItem(i).getView();
    }

    // taps a row of a list and gives the intent that it starts
    public static Intent tap(RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // the texts of the TextViews in a view, in order
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
