/*
 * Shows a list of file URIs as rows, each labelled with the last segment of its path, and can keep
 * one row highlighted as selected. The constructor's row_index sets the mode. A value of -1 leaves
 * rows uncoloured and adds no selection handler. Any other value turns on click-to-select: a tap
 * stores that row's position and rebinds every row, so only the new row shows the accent
 * background. Each ItemHolder sends taps and long presses on its item view to listeners held by
 * the adapter, so those listeners can be set after holders exist.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;

import java.util.ArrayList;
import java.util.List;

public class RecordsRecyclerViewAdapter extends RecyclerView.Adapter<RecordsRecyclerViewAdapter.ItemHolder> {

    private Context context;
    private List<Uri> itemsUri;
    /**
     * Adapter position of the selected row. A value of -1 turns selection off, and it stays -1
     * through add because no insert position is at or below it.
     */
    public int row_index;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onLongClickListener ;
    /**
     * Refers only to the most recently created holder, since each call to onCreateViewHolder
     * replaces it.
     */
    public ItemHolder holder;

    /**
     * Copies the given URIs into a private list, so later changes to the caller's list are not
     * seen here; call add to insert rows.
     */
    public RecordsRecyclerViewAdapter(Context context, List<Uri> itemsUri, int row_index) {
        this.context = context;
        this.itemsUri = new ArrayList<>();
        this.itemsUri.addAll(itemsUri);
        this.row_index = row_index;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.records_list_item, parent, false);

        holder = new ItemHolder(v, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {

        if (row_index != -1) {
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time rather than the bound one, which can be stale
                    // after an insert. NO_POSITION means the holder has no valid position, and the
                    // tap is then ignored.
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION) {
                        row_index = current;
                        notifyDataSetChanged();
                    }
                }
            });

            // Both branches set colours because a recycled holder keeps the colours it was last
            // bound with.
            if (row_index == position) {
                holder.linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.tv.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.tv.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
        }

        Uri targetUri = itemsUri.get(position);
        // Stores only the path part of the URI, not the whole URI string.
        holder.setItemUri(targetUri.getPath());
        String name = targetUri.getPath();
        // Keeps the text after the last slash, so /records/one.wav becomes one.wav; a path with no
        // slash is shown whole.
        int i = name.lastIndexOf('/');
        if (i != -1) {
            name = name.substring(i + 1);
        }
        holder.tv.setText(name);

    }

    @Override
    public int getItemCount() {
        return itemsUri.size();
    }


    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        ImageView imageView;
        TextView tv;
        String itemUri;
        LinearLayout linearLayout;
        private RecordsRecyclerViewAdapter parent;

        public ItemHolder(View v, RecordsRecyclerViewAdapter parent){
            super(v);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.parent = parent;
            imageView = (ImageView) v.findViewById(R.id.record_item_img_view);
            tv = (TextView) v.findViewById(R.id.record_item_tv);
            linearLayout = (LinearLayout) v.findViewById(R.id.item_layout);
        }

        public void setItemUri(String itemPath) {
            itemUri = itemPath;
        }

        public String getItemUri() {
            return itemUri;
        }

        public void setImageView(Bitmap itemPicture) {
            imageView.setImageBitmap(itemPicture);
        }

        @Override
        public void onClick(View v) {
            OnItemClickListener listener = parent.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(this, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            OnItemLongClickListener listener = parent.getOnLongClickListener();
            if (listener != null) {
                listener.onItemLongClick(this, getLayoutPosition());
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return(true);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder itemHolder, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(ItemHolder itemHolder, int position);
    }

    public void setOnItemClickListener(RecordsRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(RecordsRecyclerViewAdapter.OnItemLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public OnItemLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public void add(int position, Uri item) {
        itemsUri.add(position, item);
        // Shifts the selection when the insert lands at or before it: with row_index 2, inserting
        // at 0 makes it 3, while inserting at 3 leaves it at 2.
        if (position <= row_index) {
            row_index++;
        }
        notifyItemInserted(position);
    }
}
