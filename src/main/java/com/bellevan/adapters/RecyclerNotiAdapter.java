/*
 * Lists notifications as rows that show only each item's HTML-formatted title, and opens
 * NotiReview when a row is tapped. The intent carries the row's list position under postID, not
 * NotiItem.id, so the position is what identifies the notification to that screen.
 */
package com.bellevan.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevan.R;
import com.bellevan.main.NotiReview;

import java.util.List;

public class RecyclerNotiAdapter extends RecyclerView.Adapter<RecyclerNotiAdapter.NotiHolder> {

    Context mContext;
    String[] result;
    List<NotiItem> items;

    public RecyclerNotiAdapter(Context mContext, List<NotiItem> items) {
        this.mContext = mContext;
        this.items = items;
    }

    /**
     * Only title is read by this adapter.
     */
    public static class NotiItem {
        public String title;
        public int id;
        public String content;
        public String time;

    }

    public static class NotiHolder extends RecyclerView.ViewHolder {

        public TextView title;


        public NotiHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_noti_title);
        }
    }

    @Override
    public NotiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.w_noti_row, parent, false);

        return (new NotiHolder(view));
    }

    @Override
    public void onBindViewHolder(final NotiHolder holder, final int position) {
        // Html.fromHtml turns markup in the title into styled text, so tags are rendered rather
        // than shown literally.
        holder.title.setText(Html.fromHtml(items.get(position).title));

        // A new listener is set on every bind and replaces the one from the row's previous use, so
        // a recycled row opens the position it now shows; tapping the third row sends postID 2.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NotiReview.class);
                intent.putExtra("postID", position);
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
