/*
 * Podcast list screen: onCreateView runs SelectSql to fill the static podcastArray from the
 * podcast table. SetupView then finds the placeholder and RecyclerView, and SetupRecycler binds a
 * title-and-image copy of the list; SetupRecycler depends on both earlier steps. onClick is empty,
 * so this screen handles no clicks.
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

import com.bellevan.R;
import com.bellevan.adapters.RecyclerPodcastListAdapter;

import java.util.ArrayList;
import java.util.List;

import static com.bellevan.main.SplashScreen.database;

public class FragmentGalleryPodcast extends Fragment implements View.OnClickListener {

    private Context mContext;

    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;

    private RecyclerPodcastListAdapter adapter;

    /**
     * Static and shared across instances. Each SelectSql call clears it before refilling it,
     * highest id first.
     */
    public static List<RecyclerPodcastListAdapter.PodcastItem> podcastArray = new ArrayList<>();
    ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery_podcast, container, false);
        SelectSql();
        SetupView(v);
        SetupRecycler();

        return v;
    }

    private void SetupView(View v) {

        emptyLayout = v.findViewById(R.id.ll_empty);
        // Stays visible unless SetupRecycler finds at least one item.
        emptyLayout.setVisibility(LinearLayout.VISIBLE);


        recyclerView = v.findViewById(R.id.recycler_podcast_list);

    }

    private void SetupRecycler() {
        List<RecyclerPodcastListAdapter.PodcastItem> in = new ArrayList<>();

        for (int i = 0; i < podcastArray.size(); i++) {

            RecyclerPodcastListAdapter.PodcastItem podcastItem = new RecyclerPodcastListAdapter.PodcastItem();

            podcastItem.title = podcastArray.get(i).title;
            podcastItem.image = podcastArray.get(i).image;
            in.add(podcastItem);
        }


        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The integer passed here is 0. The copied list holds only title and image, while id,
        // content and time remain in podcastArray.
        adapter = new RecyclerPodcastListAdapter(mContext, in, 0);
        recyclerView.setAdapter(adapter);

        if (in.size() != 0) {
            emptyLayout.setVisibility(LinearLayout.GONE);

        }

    }

    public void SelectSql() {

        // Failures are swallowed, so podcastArray keeps whatever rows were read before the
        // exception.
        try {


            // DISTINCT * removes rows duplicated in every column; ORDER BY id DESC lists the
            // highest id first.
            String selectQuery = "SELECT DISTINCT * FROM podcast ORDER BY id DESC";
            Cursor c = database.rawQuery(selectQuery, null);

            // For an empty table the cursor is already past the end after moveToFirst, so no item
            // is added.
            c.moveToFirst();


            podcastArray.clear();

            while (c != null && !c.isAfterLast()) {

                RecyclerPodcastListAdapter.PodcastItem podcastItem = new RecyclerPodcastListAdapter.PodcastItem();
                podcastItem.id = c.getInt(c.getColumnIndex("id"));
                podcastItem.title = c.getString(c.getColumnIndex("title"));
                podcastItem.image = c.getString(c.getColumnIndex("img"));
                podcastItem.content = c.getString(c.getColumnIndex("content"));
                podcastItem.time = c.getString(c.getColumnIndex("time"));

                podcastArray.add(podcastItem);

                c.moveToNext();
            }

            if (adapter != null) adapter.notifyDataSetChanged();
            c.close();
        } catch (Exception e) {
        }
    }


    /**
     * Required by View.OnClickListener, but no view in this fragment registers it.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreateView, so SetupRecycler can pass it to the layout manager and adapter;
        // it is null after onDetach.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;

    }
}
