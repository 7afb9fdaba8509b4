/*
 * Lists papers as rows with a plain title, an HTML excerpt and an image, and opens PaperReview for
 * the tapped item. Unlike the position-based adapters alongside it, it sends the item's own id, so
 * the link stays with the paper wherever it sits in the list.
 */
package com.bellevan.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bellevan.R;
import com.bellevan.main.PaperReview;

import java.util.List;

public class RecyclerPaperAdapter extends RecyclerView.Adapter<RecyclerPaperAdapter.PaperHolder> {

    Context mContext;
    List<PaperItem> items;

    public RecyclerPaperAdapter(Context mContext, List<PaperItem> items) {
        this.mContext = mContext;
        this.items = items;


    }

    /**
     * content, time and category are not read here; only title, excerpt, image and id are.
     */
    public static class PaperItem {
        public int id;
        public String title;
        public String content;
        public String excerpt;
        public String time;
        public String image;
        public int category;
    }

    public static class PaperHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title, content;

        public PaperHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_paper);
            title = itemView.findViewById(R.id.text_title);
            content = itemView.findViewById(R.id.text_abstract);
        }
    }

    @Override
    public PaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.w_paper_row, parent, false);

        return (new PaperHolder(view));

    }

    @Override
    public void onBindViewHolder(PaperHolder holder, final int position) {

        holder.title.setText(items.get(position).title);
        // The excerpt goes through Html.fromHtml so its markup is rendered, while the title is set
        // as plain text.
        holder.content.setText(Html.fromHtml(items.get(position).excerpt));
        // Glide loads asynchronously into the recycled ImageView, replacing any pending load from
        // the row's previous item.
        Glide.with(mContext).load(items.get(position).image).into(holder.image);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PaperReview.class);
                // items.get runs at click time with the position captured at the last bind; if the
                // paper there has id 42, PaperReview receives extra id=42.
                intent.putExtra("id", items.get(position).id);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Count follows the list's current size.
        return items.size();
    }
}
