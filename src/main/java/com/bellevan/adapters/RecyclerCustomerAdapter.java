/*
 * Shows customer testimonials in a RecyclerView: each CustomerItem supplies a name, job, comment
 * text and image source, which onBindViewHolder copies into a row inflated from w_comment_row. The
 * adapter keeps a reference to the caller's list and context. Rows have no click handling.
 */
package com.bellevan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bellevan.R;

import java.util.List;

public class RecyclerCustomerAdapter extends RecyclerView.Adapter<RecyclerCustomerAdapter.CustomerHolder> {

    List<CustomerItem> items;
    Context mContext;

    public RecyclerCustomerAdapter(Context mContext, List<CustomerItem> items) {
        this.items = items;
        this.mContext = mContext;
    }

    /**
     * Plain data for one row; image is the source handed to Glide in onBindViewHolder.
     */
    public static class CustomerItem {
        public String name;
        public String job;
        public String comment;
        public String image;
    }

    public static class CustomerHolder extends RecyclerView.ViewHolder {

        TextView name, job, comment;
        ImageView customerImage;

        public CustomerHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.text_name);
            job = itemView.findViewById(R.id.text_job);
            comment = itemView.findViewById(R.id.text_comment);
            customerImage = itemView.findViewById(R.id.image_customer);
        }
    }

    @Override
    public CustomerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's XML layout params apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.w_comment_row, parent, false);

        return (new CustomerHolder(view));
    }

    @Override
    public void onBindViewHolder(CustomerHolder holder, int position) {


        CustomerItem customerItem = items.get(position);
        holder.name.setText(customerItem.name);
        holder.job.setText(customerItem.job);
        holder.comment.setText(customerItem.comment);


        // Glide loads asynchronously; loading into the same ImageView replaces any pending request
        // left from the recycled row's previous item.
        Glide.with(mContext).load(customerItem.image).into(holder.customerImage);



    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so the list must not change without notifying
        // the adapter.
        return items.size();
    }
}
