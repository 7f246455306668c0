/*
 * Binds a list of Cast records to card rows in a RecyclerView, each showing the full name, an
 * optional phone number with a call button, and an avatar decoded from the avatars directory.
 * onCreateViewHolder inflates a row and its holder caches the child views. onBindViewHolder fills
 * those views and attaches click handlers. Both handlers report to the one OnItemClickListener,
 * and clicks do nothing until setItemClickListener has been called.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;
import java.util.List;

public class CastsListRVAdapter extends RecyclerView.Adapter<CastsListRVAdapter.CastsListViewHolder> {

    private CastsListRVAdapter.OnItemClickListener itemClickListener;
    public void setItemClickListener(CastsListRVAdapter.OnItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }

    /**
     * A tap on the card passes the whole Cast, while a tap on the call button passes only the
     * phone string.
     */
    public interface OnItemClickListener{
        public void onItemClicked(Cast cast);
        public void onCastCalled(String number);
    }

    private List<Cast> casts;

    /**
     * The list reference is stored as given, not copied, so later changes to it appear only after
     * the owner calls a notify method.
     */
    public CastsListRVAdapter(List<Cast> casts) {
        this.casts = casts;
    }

    @Override
    public CastsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_casts_list_item, parent, false);
        CastsListViewHolder pvh = new CastsListViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(CastsListViewHolder castsListViewHolder, int position) {

        final Cast tempCast = casts.get(position);

        // The three name parts are joined with single spaces, so the parts "A", "B" and "C"
        // display as "A B C".
        String text = tempCast.soname + " "
                + tempCast.name + " "
                + tempCast.patronymic;
        castsListViewHolder.castSoname.setText(text);

        // Both branches set visibility because holders are reused; a row bound earlier with a
        // phone would otherwise keep its number and button visible.
        if ( tempCast.phone.length() > 0){
            castsListViewHolder.castNumber.setText(tempCast.phone);
            castsListViewHolder.castNumber.setVisibility(View.VISIBLE);
            castsListViewHolder.buttonCall.setVisibility(View.VISIBLE);
        }
        else
        {
            castsListViewHolder.castNumber.setVisibility(View.GONE);
            castsListViewHolder.buttonCall.setVisibility(View.GONE);
        }
        try {

            // decodeFile returns null when the file is missing or cannot be decoded, and in that
            // case the camera icon stays as the placeholder.
            Bitmap avatarBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator + tempCast.avatar);
            castsListViewHolder.castAvatar.setImageResource(R.drawable.camera_icon);

            if(avatarBitmap!=null) {
                castsListViewHolder.castAvatar.setImageBitmap(avatarBitmap);
            }else {
                castsListViewHolder.castAvatar.setImageResource(R.drawable.camera_icon);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        // The handler captures the Cast bound at this moment, so it sends that cast's phone.
        castsListViewHolder.buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null){
                    itemClickListener.onCastCalled(tempCast.phone);
                }
            }
        });

        castsListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time.
                // NO_POSITION rows are skipped, because that value has no index in the list.
                if (itemClickListener != null && castsListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    itemClickListener.onItemClicked(casts.get(castsListViewHolder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return casts.size();
    }

    static class CastsListViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView castSoname;
        TextView castNumber;
        ImageView castAvatar;
        ImageView buttonCall;

        /**
         * Looks up the row's child views once for each inflated row, so binding does not search
         * the view tree again.
         */
        CastsListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.v2_casts_list_item_cv);
            castSoname = (TextView)itemView.findViewById(R.id.v2_casts_list_item_soname);
            castNumber = (TextView)itemView.findViewById(R.id.v2_casts_list_item_phone);
            castAvatar = (ImageView) itemView.findViewById(R.id.v2_casts_list_item_avatar);
            buttonCall = (ImageView) itemView.findViewById(R.id.v2_casts_list_item_buttonCall);
        }
    }
}
