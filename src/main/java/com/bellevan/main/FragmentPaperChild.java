/*
 * One tab page of FragmentPaper: it lists the posts from FragmentPaper.paperArray that match the
 * category at its tab index, and loads more when the user scrolls to the end. The index is passed
 * in the argument bundle, so it survives when the system re-creates the fragment. At the end of
 * the list, FetchData raises SplashScreen.count by 5, starts SplashScreen.DownloadPost, and after
 * five seconds asks the parent FragmentPaper to reload from the database before refilling this
 * page's list. The parent must be a FragmentPaper, and its SelectSql must have run before this
 * page is created.
 */
package com.bellevan.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevan.R;
import com.bellevan.adapters.RecyclerPaperAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentPaperChild extends Fragment {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView textView;
    int number;

    RecyclerPaperAdapter adapter;
    List<RecyclerPaperAdapter.PaperItem> list;
    LinearLayoutManager linearLayoutManager;
    /**
     * Refreshed on each downward scroll: the number of visible children, the adapter's item count,
     * and the position of the first visible item.
     */
    int currentItem, totalItem, scrollOutItem;
    /**
     * Set when a drag starts and cleared when a load begins, so one drag triggers at most one
     * FetchData.
     */
    boolean isScroll = false;

    /**
     * The framework calls the no-argument constructor when it re-creates the fragment; in that
     * case number is restored from the arguments in onCreateView.
     */
    public FragmentPaperChild() {
    }

    @SuppressLint("ValidFragment")
    public FragmentPaperChild(int num) {
        number = num;
        Bundle arguments = new Bundle();
        arguments.putInt("number", num);
        // onCreateView reads the index back from these arguments rather than relying on the field.
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paper_child, container, false);
        number = getArguments().getInt("number");

        // Maps the tab index to a category id, so index 0 resolves to id 0 and lists all posts.
        list = ListSetup(FragmentPaper.catNum.get(number));

        recyclerView = view.findViewById(R.id.recycler_paper);
        progressBar = view.findViewById(R.id.progress_bar);
        textView = view.findViewById(R.id.text_empty);

        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new RecyclerPaperAdapter(getContext(), list);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // With no matching posts, text_empty is shown in place of the list.
        if (list.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScroll = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    currentItem = linearLayoutManager.getChildCount();
                    totalItem = linearLayoutManager.getItemCount();
                    scrollOutItem = linearLayoutManager.findFirstVisibleItemPosition();
                    // load more once the user has dragged to the end of the list
                    if (isScroll && (currentItem + scrollOutItem >= totalItem)) {
                        isScroll = false;
                        progressBar.setVisibility(View.VISIBLE);

                        FetchData();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Doesn't wait for the download to complete: after a fixed 5000 ms it hides the progress bar
     * and reloads from the database, whether or not new rows have arrived.
     */
    public void FetchData() {
        SplashScreen.count += 5;

        SplashScreen.DownloadPost downloadPost = new SplashScreen.DownloadPost();
        downloadPost.execute();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                progressBar.setVisibility(View.GONE);

                ((FragmentPaper) getParentFragment()).SelectSql();
                list.clear();
                // The existing list is cleared and refilled in place, then the adapter is told its
                // data changed.
                list.addAll(ListSetup(FragmentPaper.catNum.get(number)));
                adapter.notifyDataSetChanged();
            }
        }, 5000);

    }

    /**
     * Category id 0 copies every post; any other id keeps only the posts whose category equals it,
     * in paperArray's newest-first order. Only id, image, title and excerpt are copied into the
     * new items.
     */
    public List<RecyclerPaperAdapter.PaperItem> ListSetup(int i) {
        List<RecyclerPaperAdapter.PaperItem> list = new ArrayList<>();

        if (i == 0) {
            for (int j = 0; j < FragmentPaper.paperArray.size(); j++) {
                RecyclerPaperAdapter.PaperItem paperItem = new RecyclerPaperAdapter.PaperItem();
                paperItem.id = FragmentPaper.paperArray.get(j).id;
                paperItem.image = FragmentPaper.paperArray.get(j).image;
                paperItem.title = FragmentPaper.paperArray.get(j).title;
                paperItem.excerpt = FragmentPaper.paperArray.get(j).excerpt;

                list.add(paperItem);
            }
        } else {
            for (int j = 0; j < FragmentPaper.paperArray.size(); j++) {
                if (i == FragmentPaper.paperArray.get(j).category) {
                    RecyclerPaperAdapter.PaperItem paperItem = new RecyclerPaperAdapter.PaperItem();
                    paperItem.id = FragmentPaper.paperArray.get(j).id;
                    paperItem.image = FragmentPaper.paperArray.get(j).image;
                    paperItem.title = FragmentPaper.paperArray.get(j).title;
                    paperItem.excerpt = FragmentPaper.paperArray.get(j).excerpt;

                    list.add(paperItem);
                }
            }
        }

        return list;
    }
}
