/*
 * Lists podcast episodes for playback and highlights the chosen one. A tap, when CheckConnectivity
 * reports a network, writes the title into PodcastPlayer's static fields, passes the link to
 * setMediaPlayer, records the row in selectedPosition and rebinds every row so only that one is
 * highlighted; with no network it only shows a short toast. Selection lives in the adapter, not in
 * the items, so a new adapter starts with nothing selected.
 */
package com.bellevan.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.R;
import com.bellevan.classes.CheckConnectivity;
import com.bellevan.extra.PodcastPlayer;

import java.util.List;

public class RecyclerPodcastAdapter extends RecyclerView.Adapter<RecyclerPodcastAdapter.PodcastHolder> {

    Context mContext;
    List<PodcastItem> items;

    /**
     * -1 means nothing is selected, since no valid position is negative.
     */
    int selectedPosition = -1;

    public RecyclerPodcastAdapter(Context mContext, List<PodcastItem> items) {
        this.mContext = mContext;
        this.items = items;
    }

    public static class PodcastItem {
        public String title;
        public int id;
        public String duration;
        public String link;

    }

    public class PodcastHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView duration;
        public LinearLayout layout;

        public PodcastHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_song_name);
            duration = itemView.findViewById(R.id.text_song_duration);
            layout = itemView.findViewById(R.id.ll1);
        }
    }

    @Override
    public PodcastHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.w_podcast_play_row, parent, false);

        return (new PodcastHolder(view));
    }

    @Override
    public void onBindViewHolder(final PodcastHolder holder, final int position) {
        holder.name.setText(items.get(position).title);
        holder.duration.setText(items.get(position).duration);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckConnectivity.isNetworkConnected(mContext)) {
                    PodcastPlayer.isSongSelected = true;
                    PodcastPlayer.songName = items.get(position).title;
                    // The episode's link is the source handed to PodcastPlayer.setMediaPlayer.
                    PodcastPlayer.setMediaPlayer(items.get(position).link);
                    selectedPosition = position;
                    // The whole set is rebound, not one row, because the previously highlighted
                    // row must also return to white; selecting row 3 after row 1 repaints both.
                    notifyDataSetChanged();

                } else {
                    Toast.makeText(mContext, "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both branches set a color because holders are recycled: a holder that last showed the
        // selected row may now show another and must be reset to white.
        if (selectedPosition == position) {
            holder.layout.setBackgroundColor(Color.parseColor("#7bbd40"));
        } else {
            holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
