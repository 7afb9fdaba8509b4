/*
 * Shows one list of media posts whose kind is fixed per adapter and chooses both the badge icon
 * and the screen opened on tap: 0 PodcastPlayer, 1 VideoPlayer, 2 ServiceReview, 3 GalleryPlayer.
 * Binding sets the HTML title, loads the cover image with Glide and applies the badge; a tap sends
 * the row's list position as postID. Any other kind leaves the badge as the layout defines it and
 * makes taps do nothing.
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
import com.bellevan.extra.GalleryPlayer;
import com.bellevan.extra.PodcastPlayer;
import com.bellevan.extra.VideoPlayer;
import com.bellevan.main.ServiceReview;

import java.util.ArrayList;
import java.util.List;

public class RecyclerPodcastListAdapter extends RecyclerView.Adapter<RecyclerPodcastListAdapter.PodcastHolder> {

    Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    List<PodcastItem> items = new ArrayList<>();
    /**
     * kind never changes after construction, so every row of one adapter takes the same icon
     * branch and click target.
     */
    int kind;


    public RecyclerPodcastListAdapter(Context mContext, List<PodcastItem> items, int kind) {
        this.mContext = mContext;
        this.items = items;
        this.kind = kind;

    }

    public static class PodcastItem {
        public int id;
        public String title;
        public String content;
        public String image;
        public String time;

    }


    public static class PodcastHolder extends RecyclerView.ViewHolder {

        /**
         * image receives the Glide-loaded picture, while imageView holds the badge chosen by kind.
         */
        ImageView image;
        TextView title;
        ImageView imageView;

        public PodcastHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_podcast);
            title = itemView.findViewById(R.id.text_title);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

    @Override
    public PodcastHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.w_podcast_list_row, parent, false);

        return (new PodcastHolder(view));

    }

    @Override
    public void onBindViewHolder(PodcastHolder holder, final int position) {
        // Html.fromHtml renders markup in the title instead of showing tags literally.
        holder.title.setText(Html.fromHtml(items.get(position).title));

        Glide.with(mContext).load(items.get(position).image).into(holder.image);

        // Because kind is shared by all rows, hiding the badge for kind 2 never needs undoing on a
        // recycled holder: no row of that adapter shows it.
        switch (kind) {
            case 0:
                holder.imageView.setImageResource(R.drawable.ic_podcast1);
                break;
            case 1:
                holder.imageView.setImageResource(R.drawable.ic_video1);
                break;
            case 2:
                holder.imageView.setVisibility(View.GONE);
                break;
            case 3:
                holder.imageView.setImageResource(R.drawable.ic_image1);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // kind is read when the click happens; with kind 1 and a tap on the third row,
                // VideoPlayer starts with postID 2.
                switch (kind) {
                    case 0:
                        Intent intent1 = new Intent(mContext, PodcastPlayer.class);
                        intent1.putExtra("postID", position);
                        mContext.startActivity(intent1);
                        break;
                    case 1:
                        Intent intent5 = new Intent(mContext, VideoPlayer.class);
                        intent5.putExtra("postID", position);
                        mContext.startActivity(intent5);
                        break;
                    case 2:
                        Intent intent2 = new Intent(mContext, ServiceReview.class);
                        intent2.putExtra("postID", position);
                        mContext.startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(mContext, GalleryPlayer.class);
                        intent3.putExtra("postID", position);
                        mContext.startActivity(intent3);
                        break;
                    // Kinds other than 0 to 3 start no screen.
                    default:
                        break;
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Count follows the list's current size.
        return items.size();
    }
}
