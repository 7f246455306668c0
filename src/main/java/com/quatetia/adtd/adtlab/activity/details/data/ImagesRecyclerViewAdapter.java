/*
 * Shows photo thumbnails in a RecyclerView, one images_list_item row per Uri, using the file path
 * taken from each Uri. The adapter copies the given Uris when it is built. On each bind it stores
 * the row's path in its ItemHolder and decodes a square bitmap whose size comes from
 * density-independent pixels. Each holder sends taps and long taps back to the adapter's current
 * OnItemClickListener or OnItemLongClickListener, together with the row position.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.utils.ScalingUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of the photo files of an order. The holder keeps the file path of its photo.
 */
public class ImagesRecyclerViewAdapter extends RecyclerView.Adapter<ImagesRecyclerViewAdapter.ItemHolder> {

    /**
     * Edge of the square thumbnail in dp. It is converted to pixels on every bind.
     */
    private static final int THUMBNAIL_SIZE_DP = 100;

    private Context context;
    private List<Uri> itemsUri;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onLongClickListener;

    public ImagesRecyclerViewAdapter(Context context, List<Uri> itemsUri) {
        this.context = context;
        // Copies the Uris into the adapter's own list, so later changes to the caller's list do
        // not change the rows or the count.
        this.itemsUri = new ArrayList<>();
        this.itemsUri.addAll(itemsUri);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.images_list_item, parent, false);
        return new ItemHolder(v, this);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Uri.getPath gives the file path that both the holder and the decoder use. The holder
        // keeps it so listeners can tell which file was touched.
        String path = itemsUri.get(position).getPath();
        holder.setItemUri(path);

        // Converts dp to pixels: at density 2.0 this is 100 × 2.0 = 200 px, and at 1.5 it is 150
        // px. The cast drops any fraction.
        int size = (int) (THUMBNAIL_SIZE_DP * context.getResources().getDisplayMetrics().density);
        // The bitmap is decoded again on every bind, on the thread doing the binding, with the FIT
        // logic and equal width and height.
        holder.setImageView(ScalingUtilities.decodeFile(path, size, size, ScalingUtilities.ScalingLogic.FIT));
    }

    @Override
    public int getItemCount() {
        return itemsUri.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        String itemUri;
        private ImagesRecyclerViewAdapter parent;

        public ItemHolder(View v, ImagesRecyclerViewAdapter parent) {
            super(v);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.parent = parent;
            imageView = (ImageView) v.findViewById(R.id.images_list_item_img);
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
            // The listener is read at click time, so a listener set after the holders were created
            // still gets events. With none set, the tap is ignored.
            OnItemClickListener listener = parent.onItemClickListener;
            if (listener != null) {
                listener.onItemClick(this, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            OnItemLongClickListener listener = parent.onLongClickListener;
            if (listener != null) {
                listener.onItemLongClick(this, getLayoutPosition());
            }
            // Returning true consumes the long press, so no normal click follows it, even when no
            // listener is set.
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder itemHolder, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(ItemHolder itemHolder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }
}
