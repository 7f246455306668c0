/*
 * Binds a list of Technician records to recycled card rows, each showing a full name, a phone
 * number with a call button, and an avatar loaded from the avatars directory. RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its views in the holder, then calls
 * onBindViewHolder to fill that row for a given position. Taps go to the single
 * OnItemClickListener set through setItemClickListener, and until one is set, taps do nothing. The
 * adapter keeps a reference to the list, so whoever owns the list must notify the adapter after
 * changing it.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment.data;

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
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;
import java.util.List;

public class TechniciansListRVAdapter extends RecyclerView.Adapter<TechniciansListRVAdapter.TechniciansListViewHolder> {

    private List<Technician> technicians;
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public TechniciansListRVAdapter(List<Technician> technicians) {
        this.technicians = technicians;
    }

    @Override
    public TechniciansListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot set to false because RecyclerView attaches it
        // itself; the parent is still passed so the row's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_doctors_list_item, parent, false);
        return new TechniciansListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TechniciansListViewHolder techniciansListViewHolder, int position) {
        final Technician tempTechnician = technicians.get(position);
        // The name parts are joined with single spaces in soname, name, patronymic order, so the
        // parts "A", "B" and "C" show as "A B C".
        String text = tempTechnician.soname +
                " " + tempTechnician.name +
                " " + tempTechnician.patronymic;
        techniciansListViewHolder.technicianSoname.setText(text);
        // Both branches set visibility because holders are recycled: a row last bound to a
        // technician with a phone would otherwise keep its number and call button visible. An
        // empty phone hides both.
        if (tempTechnician.phone.length() > 0) {
            techniciansListViewHolder.technicianNumber.setText(tempTechnician.phone);
            techniciansListViewHolder.technicianNumber.setVisibility(View.VISIBLE);
            techniciansListViewHolder.buttonCall.setVisibility(View.VISIBLE);
        } else {
            techniciansListViewHolder.technicianNumber.setVisibility(View.GONE);
            techniciansListViewHolder.buttonCall.setVisibility(View.GONE);
        }
        try {
            // decodeFile returns null when the file is missing or cannot be decoded, and then the
            // camera icon is shown instead. This also replaces any avatar left over from a
            // recycled row.
            Bitmap avatarBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY +
                    File.separator + tempTechnician.avatar);

            if (avatarBitmap != null) {
                techniciansListViewHolder.technicianAvatar.setImageBitmap(avatarBitmap);
            } else {
                techniciansListViewHolder.technicianAvatar.setImageResource(R.drawable.camera_icon);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Listeners are attached again on every bind so that they refer to the current item. The
        // call button uses the technician captured at bind time.
        techniciansListViewHolder.buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onTechnicianCalled(tempTechnician.phone);
                }
            }
        });

        techniciansListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card tap looks up the position when it happens and ignores it when the
                // position is NO_POSITION, as during a removal or before the next layout pass.
                int adapterPosition = techniciansListViewHolder.getAdapterPosition();
                if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(technicians.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return technicians.size();
    }

    /**
     * Holds a row's views, looked up once per inflated row so that binding does not repeat
     * findViewById.
     */
    static class TechniciansListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView technicianSoname;
        TextView technicianNumber;
        ImageView technicianAvatar;
        ImageView buttonCall;

        TechniciansListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.v2_doctors_list_item_cv);
            technicianSoname = itemView.findViewById(R.id.v2_doctors_list_item_soname);
            technicianNumber = itemView.findViewById(R.id.v2_doctors_list_item_phone);
            technicianAvatar = itemView.findViewById(R.id.v2_doctors_list_item_avatar);
            buttonCall = itemView.findViewById(R.id.v2_doctors_list_item_buttonCall);
        }
    }

    /**
     * Callbacks to the owner of the list: the call button passes only the phone number, and a card
     * tap passes the whole Technician.
     */
    public interface OnItemClickListener {
        void onTechnicianCalled(String phoneNumber);
        void onItemClicked(Technician technician);
    }
}
