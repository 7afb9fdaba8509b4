package com.bellevan;

import android.support.design.widget.TabLayout;

import com.bellevan.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start command (README): launches SplashScreen under Robolectric and prints the main screen
// that it opens. Not part of the test suite.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        MainActivity main = App.start();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        for (String text : App.texts(App.page(main, 0))) {
            System.out.println(text);
        }
    }
}
