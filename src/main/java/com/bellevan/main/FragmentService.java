/*
 * Lists the services stored in the local service table, reusing the podcast list adapter and its
 * item type. onCreateView loads every row, newest id first, into the static serviceArray through
 * SelectSql, and then SetupRecycler copies titles and images into fresh items for the adapter, so
 * SelectSql must run first. The floating button opens the dialog with 1 as its third argument when
 * SplashScreen.connectivity is set.
 */
package com.bellevan.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bellevan.R;
import com.bellevan.adapters.RecyclerPodcastListAdapter;
import com.bellevan.classes.CustomDialogClass;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FragmentService extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RecyclerPodcastListAdapter adapter;
    private LinearLayout emptyLayout;
    private FloatingActionButton floatingActionButton;
    ProgressDialog progressDialog;

    private Context mContext;
    /**
     * Static, so its contents outlive this fragment's views; SelectSql clears it on every reload.
     */
    public static List<RecyclerPodcastListAdapter.PodcastItem> serviceArray = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);

        recyclerView = view.findViewById(R.id.recycler_service);
        emptyLayout = view.findViewById(R.id.ll_empty);

        floatingActionButton = view.findViewById(R.id.float_button);
        floatingActionButton.setOnClickListener(this);

        SelectSql();
        SetupRecycler();

        return view;
    }

    /**
     * Each list item gets only the title and image of its service, and the adapter is built with 2
     * as its third argument. ll_empty is hidden only when at least one service exists.
     */
    public void SetupRecycler() {
        List<RecyclerPodcastListAdapter.PodcastItem> list = new ArrayList<>();

        for (int i = 0; i < serviceArray.size(); i++) {
            RecyclerPodcastListAdapter.PodcastItem podcastItem = new RecyclerPodcastListAdapter.PodcastItem();
            podcastItem.title = serviceArray.get(i).title;
            podcastItem.image = serviceArray.get(i).image;

            list.add(podcastItem);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new RecyclerPodcastListAdapter(mContext, list, 2);
        recyclerView.setAdapter(adapter);

        if(list.size() != 0)
            emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Clears serviceArray before refilling it, so repeated calls don't accumulate rows; DISTINCT
     * drops only rows identical in every column. Any exception while querying or reading is caught
     * and ignored, which can leave the list partly filled or empty.
     */
    public void SelectSql() {
        try {
            Cursor cursor = SplashScreen.database.rawQuery("SELECT DISTINCT * FROM service ORDER BY id DESC", null);
            // On an empty result the cursor reports isAfterLast at once, so no items are added.
            cursor.moveToFirst();
            serviceArray.clear();

            while (cursor != null && !cursor.isAfterLast()) {

                RecyclerPodcastListAdapter.PodcastItem serviceItem = new RecyclerPodcastListAdapter.PodcastItem();
                serviceItem.id = cursor.getInt(cursor.getColumnIndex("id"));
                serviceItem.title = cursor.getString(cursor.getColumnIndex("title"));
                serviceItem.image = cursor.getString(cursor.getColumnIndex("img"));
                serviceItem.content = cursor.getString(cursor.getColumnIndex("content"));
                serviceItem.time = cursor.getString(cursor.getColumnIndex("time"));

                serviceArray.add(serviceItem);
                cursor.moveToNext();

            }
            // adapter stays null until SetupRecycler has run once, so the first call from
            // onCreateView skips this step.
            if (adapter != null) adapter.notifyDataSetChanged();
            cursor.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onClick(View view) {
        // Uses the connectivity flag kept in SplashScreen, and passes 1 as the dialog's third
        // argument, where the article and notification screens pass 0.
        switch (view.getId()) {
            case R.id.float_button:
                if (SplashScreen.connectivity){
                    CustomDialogClass customDialogClass = new CustomDialogClass(mContext, progressDialog, 1);
                    customDialogClass.show();
                }
                else
                    Toast.makeText(mContext, "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();

                break;
        }
    }
}
