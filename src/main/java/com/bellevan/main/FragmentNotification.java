/*
 * Shows the notifications stored in the local noti table: the newest one is rendered in full as a
 * stack of text and image views, and the older ones are listed by title in a RecyclerView.
 * onCreateView first loads every row, newest id first, into the shared static notiArray through
 * SelectSql, and then SetupPager builds the views from that list, so the query has to run before
 * the views are built. onAttach stores the Context that the view builders and the click handler
 * use. A tap on the rendered notification opens a web page, and the floating button opens a dialog
 * only when both connectivity checks pass.
 */
package com.bellevan.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bellevan.R;
import com.bellevan.adapters.RecyclerNotiAdapter;
import com.bellevan.classes.CheckConnectivity;
import com.bellevan.classes.CustomDialogClass;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FragmentNotification extends Fragment implements View.OnClickListener {
    LinearLayout emptyLayout;
    LinearLayout emptyLayout1;
    RecyclerView recyclerView;
    Context mContext;
    LinearLayout linearLayout;
    FloatingActionButton floatingActionButton;
    ProgressDialog progressDialog;

    /**
     * Static so it can be refilled without a fragment instance; because of the query order, index
     * 0 holds the highest id.
     */
    public static List<RecyclerNotiAdapter.NotiItem> notiArray = new ArrayList<>();
    /**
     * When non-null, SelectSql calls notifyDataSetChanged on it after reloading notiArray.
     */
    public static RecyclerNotiAdapter adapter ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyLayout1 = view.findViewById(R.id.ll_empty1);
        recyclerView = view.findViewById(R.id.recycler_noti);
        linearLayout = view.findViewById(R.id.linear_layout);
        linearLayout.setOnClickListener(this);

        floatingActionButton = view.findViewById(R.id.float_button);
        floatingActionButton.setOnClickListener(this);

        SelectSql();
        SetupPager();

        return view;
    }

    /**
     * The full rendering of notiArray[0] happens only when SplashScreen.firstNoti is set, and it
     * also hides the ll_empty1 placeholder. The content is split on newlines, and each line
     * becomes either an image or an HTML-rendered text view.
     */
    public void SetupPager() {
        if (SplashScreen.firstNoti) {
            emptyLayout1.setVisibility(View.GONE);


            String[] result = notiArray.get(0).content.split("\n");

            for (int i = 0; i < result.length; i++) {
                // The check ignores case, so "<IMG src=..." is also treated as an image line.
                if(result[i].toLowerCase().contains("<img ")) {
                    Log.d("content1111", result[i] + "if");
                    // the image address is the first quoted value after "src="
                    String[] srcParts = result[i].substring(result[i].indexOf("src=")).split("\"");
                    // Example: for the line <img class="x" src="a.png" />, the substring from
                    // "src=" is src="a.png" />, and splitting it on quotes gives ["src=", "a.png",
                    // " />"], so index 1 is a.png.
                    linearLayout.addView(AddingImageView(srcParts[1]));
                }
                else {
                    Log.d("content1111",result[i] + "else");
                    // Lines whose HTML renders to no text, such as blank lines or lines holding
                    // only tags, are skipped so they add no empty rows. The view is built once for
                    // this test and again for adding.
                    if(!AddingTextView(result[i]).getText().toString().matches("")) {
                        linearLayout.addView(AddingTextView(result[i]));
                    }
                }
            }
        }

        List<RecyclerNotiAdapter.NotiItem> items = new ArrayList<>();

        // Starts at 1 because the first notification is already shown in full above the list, and
        // only the title is copied into each list item. With 3 notifications the list shows 2
        // titles and ll_empty is hidden; with 1 notification the list is empty and ll_empty stays
        // visible.
        for (int i = 1; i < notiArray.size(); i++) {
            RecyclerNotiAdapter.NotiItem notiItem = new RecyclerNotiAdapter.NotiItem();
            notiItem.title = notiArray.get(i).title;
            items.add(notiItem);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new RecyclerNotiAdapter(mContext, items));

        if(items.size() != 0)
            emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Clears notiArray before refilling it, so repeated calls don't accumulate rows. DISTINCT only
     * drops rows that are identical in every column. Any exception thrown while querying or
     * reading is caught and ignored, which can leave notiArray partly filled or empty.
     */
    public static void SelectSql() {
        try {
            Cursor cursor = SplashScreen.database.rawQuery("SELECT DISTINCT * FROM noti ORDER BY id DESC", null);
            // On an empty result moveToFirst finds no row and isAfterLast reports true, so the
            // loop body never runs.
            cursor.moveToFirst();
            notiArray.clear();

            while (cursor != null && !cursor.isAfterLast()) {
                RecyclerNotiAdapter.NotiItem notiItem = new RecyclerNotiAdapter.NotiItem();
                notiItem.id = cursor.getInt(cursor.getColumnIndex("id"));
                notiItem.title = cursor.getString(cursor.getColumnIndex("title"));
                notiItem.content = cursor.getString(cursor.getColumnIndex("content"));
                notiItem.time = cursor.getString(cursor.getColumnIndex("time"));

                notiArray.add(notiItem);
                cursor.moveToNext();

            }
            if (adapter != null) adapter.notifyDataSetChanged();
            cursor.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This Context is used by SetupPager, both view builders and onClick; onAttach runs before
        // onCreateView, so it is set by the time views are built.
        mContext = context;
    }

    /**
     * Builds one full-width text view for a content line. The line's HTML is rendered with
     * Html.fromHtml and the shared MainActivity.customFont is applied.
     */
    public TextView AddingTextView(String string) {
        TextView postText = new TextView(mContext);
        postText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The colour is black with alpha 0xdd, so the text is mostly opaque. The size of 11 is in
        // sp and the padding is in pixels.
        postText.setTextColor(Color.parseColor("#dd000000"));
        postText.setTypeface(MainActivity.customFont);
        postText.setTextSize(11);
        // TEXT_DIRECTION_ANY_RTL lays the paragraph out right-to-left if it holds any strong
        // right-to-left character, and otherwise left-to-right.
        postText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        postText.setPadding(15, 0, 15, 5);
        postText.setText(Html.fromHtml(string));

        return postText;
    }

    /**
     * Returns the view at once, while Glide loads the image from the given address asynchronously
     * and fills the view when the load finishes.
     */
    public ImageView AddingImageView(String string) {
        ImageView postImage = new ImageView(mContext);
        postImage.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        postImage.setPadding(0, 0, 0, 5);
        Glide.with(mContext)
                .load(string)
                .into(postImage);

        return postImage;
    }

    @Override
    public void onClick(View view) {
        // The float_button branch opens CustomDialogClass, with 0 as its third argument, only when
        // a network is connected and internet access also checks out; either failed check shows
        // the same short toast.
        switch (view.getId()) {
            case R.id.linear_layout:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/"));
                startActivity(i);
                break;


            case R.id.float_button:
                if (CheckConnectivity.isNetworkConnected(mContext)) {
                    if (CheckConnectivity.isInternetAvailable()) {
                        CustomDialogClass customDialogClass = new CustomDialogClass(mContext, progressDialog, 0);
                        customDialogClass.show();
                    } else
                        Toast.makeText(mContext, "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(mContext, "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();

                break;
        }
    }
}
