/*
 * Shows articles from the local post table in a ViewPager with one tab per category from the cate
 * table, plus a leading tab for all articles. SelectSql fills three static lists that
 * FragmentPaperChild reads: paperArray with every post, newest id first, and the parallel lists
 * catNum and catSt holding category ids and tab titles, where index 0 is id 0 for the all-articles
 * tab. SetupPager then creates one FragmentPaperChild per catNum index, so SelectSql must run
 * first for tabs and their lists to line up. The floating button opens a dialog when
 * SplashScreen.connectivity is set.
 */
package com.bellevan.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.R;
import com.bellevan.adapters.RecyclerPaperAdapter;
import com.bellevan.classes.CustomDialogClass;
import com.bellevan.classes.FragmentAdapter;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FragmentPaper extends Fragment implements View.OnClickListener {

    private Context mContext;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentAdapter fragmentAdapter;
    private LinearLayout emptyLayout;
    ProgressDialog progressDialog;

    /**
     * Holds every post row; each child page filters it by category in ListSetup.
     */
    public static List<RecyclerPaperAdapter.PaperItem> paperArray = new ArrayList<>();
    /**
     * Parallel to catNum: entry i is the tab title for category id catNum[i]. Tabs are created
     * from catNum but titled from catSt, so both lists must keep the same length.
     */
    public static List<String> catSt = new ArrayList<>();
    public static List<Integer> catNum = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paper, container, false);

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.table_view);
        emptyLayout = view.findViewById(R.id.ll_empty);


        FloatingActionButton floatingActionButton = view.findViewById(R.id.float_button);
        floatingActionButton.setOnClickListener(this);

        SelectSql();
        SetupPager();

        return view;
    }

    /**
     * Each child gets its tab index, not the category id, and looks the id up in catNum itself.
     * For example, with cate rows of id 3 and id 7 there are three tabs: index 0 for all posts,
     * index 1 for id 3 and index 2 for id 7.
     */
    private void SetupPager() {
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager());

        for (int i = 0; i < catNum.size(); i++) {
            fragmentAdapter.AddFragment(new FragmentPaperChild(i));
        }

        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom titles must be set
        // after that call.
        for (int i = 0; i < catSt.size(); i++) {
            tabLayout.getTabAt(i).setText(catSt.get(i));
        }

        // Walks TabLayout's view tree to apply the custom font: child 0 is the strip holding one
        // ViewGroup per tab, and every TextView inside a tab gets MainActivity.customFont.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(MainActivity.customFont);
                }
            }
        }

        // Hidden whenever the pager is built, since the all-articles tab is always present.
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Uses two separate try blocks, so a failure while reading posts doesn't stop the categories
     * from loading. Errors in the first block are ignored silently, and errors in the second are
     * logged.
     */
    public void SelectSql() {
        try {


            Cursor cursor = SplashScreen.database.rawQuery("SELECT * FROM post ORDER BY id DESC", null);
            cursor.moveToFirst();
            paperArray.clear();
            while (cursor != null && !cursor.isAfterLast()) {

                RecyclerPaperAdapter.PaperItem paperItem = new RecyclerPaperAdapter.PaperItem();
                paperItem.id = cursor.getInt(cursor.getColumnIndex("id"));
                paperItem.title = cursor.getString(cursor.getColumnIndex("title"));
                paperItem.excerpt = cursor.getString(cursor.getColumnIndex("excerpt"));
                paperItem.image = cursor.getString(cursor.getColumnIndex("img"));
                paperItem.content = cursor.getString(cursor.getColumnIndex("content"));
                paperItem.category = cursor.getInt(cursor.getColumnIndex("category"));
                paperItem.time = cursor.getString(cursor.getColumnIndex("time"));

                paperArray.add(paperItem);
                cursor.moveToNext();

            }

            // fragmentAdapter is still null on the first call from onCreateView; it is non-null
            // when a child's FetchData triggers a reload after the pager has been built.
            if (fragmentAdapter != null) fragmentAdapter.notifyDataSetChanged();

            cursor.close();
        } catch (Exception e) {
        }
        try {
            catNum.clear();
            catSt.clear();

            // The all-articles entry is added before the cate rows so it is always at index 0. Its
            // id 0 tells FragmentPaperChild.ListSetup to apply no category filter.
            catSt.add("همه مقالات");
            catNum.add(0);

            Cursor cursor = SplashScreen.database.rawQuery("SELECT * FROM cate", null);
            cursor.moveToFirst();

            while (cursor != null && !cursor.isAfterLast()) {
                catNum.add(cursor.getInt(cursor.getColumnIndex("id")));
                catSt.add(cursor.getString(cursor.getColumnIndex("title")));
                cursor.moveToNext();

            }
            if (fragmentAdapter != null) fragmentAdapter.notifyDataSetChanged();

            cursor.close();

        } catch (Exception e) {
            Log.d("popopo", e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Relies on the connectivity flag kept in SplashScreen rather than checking the network at
        // click time, and passes 0 as the dialog's third argument.
        switch (view.getId()) {
            case R.id.float_button:
                if (SplashScreen.connectivity) {
                    CustomDialogClass customDialogClass = new CustomDialogClass(mContext, progressDialog, 0);
                    customDialogClass.show();
                } else
                    Toast.makeText(mContext, "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();

                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
