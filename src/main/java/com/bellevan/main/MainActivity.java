/*
 * Builds the main screen. It loads the shared font once, fills a FragmentAdapter with seven pages,
 * ties a TabLayout to the pager and names the tabs. onClick opens AboutUs or CommonQuestion for
 * the two ids it handles.
 */
package com.bellevan.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bellevan.R;
import com.bellevan.classes.FragmentAdapter;
import com.bellevan.extra.AboutUs;
import com.bellevan.extra.CommonQuestion;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so CustomDialogClass and ExpandableListAdapter can read it; it stays null until the
     * first MainActivity.onCreate.
     */
    public static Typeface customFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loaded only once per process; later instances reuse the same Typeface.
        if (customFont == null) {
            customFont = Typeface.createFromAsset(getAssets(), "fonts/DejaVuSans.ttf");
        }

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        fragmentAdapter.AddFragment(new FragmentPaper());
        fragmentAdapter.AddFragment(new FragmentService());
        fragmentAdapter.AddFragment(new FragmentGalleryPodcast());
        fragmentAdapter.AddFragment(new FragmentGalleryVideo());
        fragmentAdapter.AddFragment(new FragmentGalleryGallery());
        fragmentAdapter.AddFragment(new FragmentNotification());
        // This order fixes the page indices, 0 for FragmentPaper through 6 for FragmentCall, which
        // MailTest relies on when it opens pages by number.
        fragmentAdapter.AddFragment(new FragmentCall());

        ViewPager viewPager = findViewById(R.id.main_pager);
        TabLayout tabLayout = findViewById(R.id.main_tabs);
        viewPager.setAdapter(fragmentAdapter);
        // setupWithViewPager makes one tab per page with the adapter's titles, so the names are
        // set afterwards, or they would be replaced.
        tabLayout.setupWithViewPager(viewPager);

        String[] titles = {"مقالات", "خدمات", "پادکست", "ویدیو", "گالری", "اطلاعیه ها", "تماس با ما"};
        // The seven titles match the seven pages by index; getTabAt gives null past the last tab,
        // so a longer array would throw.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than these two are ignored.
        switch (view.getId()) {
            case R.id.text_about:
                startActivity(new Intent(this, AboutUs.class));
                break;
            case R.id.text_question:
                startActivity(new Intent(this, CommonQuestion.class));
                break;
        }
    }
}
