/*
 * Shows doctors as cards with the full name and an avatar loaded from the avatars directory, and
 * reports the tapped Doctor to an optional listener. Each bind sets the name text, decodes the
 * avatar file or falls back to a camera icon, and attaches a click handler. That handler looks up
 * the doctor by the holder's current adapter position, not the position it was bound at.
 */
package com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters;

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
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;
import java.util.List;

public class DoctorsListRVAdapter extends RecyclerView.Adapter<DoctorsListRVAdapter.DoctorsListViewHolder> {

    private List<Doctor> doctors;
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public DoctorsListRVAdapter(List<Doctor> doctors) {
        this.doctors = doctors;
    }

    @Override
    public DoctorsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doctor_list_item_choose, parent, false);
        return new DoctorsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DoctorsListViewHolder doctorsListViewHolder, int position) {
        Doctor tempDoctor = doctors.get(position);
        // Joins surname, name and patronymic with single spaces; a null field appears as "null".
        String text = tempDoctor.soname + " " + tempDoctor.name + " " + tempDoctor.patronymic;

        doctorsListViewHolder.doctorSoname.setText(text);

        try {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // which selects the camera icon placeholder.
            Bitmap avatarBitmap = BitmapFactory
                    .decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator + tempDoctor.avatar);

            if (avatarBitmap != null) {
                doctorsListViewHolder.doctorAvatar.setImageBitmap(avatarBitmap);
            } else {
                doctorsListViewHolder.doctorAvatar.setImageResource(R.drawable.camera_icon);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // A new listener is set on every bind, replacing the one from the card's previous position
        // when the holder is recycled.
        doctorsListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the call when no listener is set or the holder no longer has an adapter
                // position. The position is read at click time, so it reflects list changes since
                // the bind.
                if (itemClickListener != null && doctorsListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(doctors.get(doctorsListViewHolder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    public interface OnItemClickListener {
        void onItemClicked(Doctor doctor);
    }

    static class DoctorsListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView doctorSoname;
        ImageView doctorAvatar;

        DoctorsListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.doctors_list_item_cv);
            doctorSoname = (TextView) itemView.findViewById(R.id.doctors_list_item_soname);
            doctorAvatar = (ImageView) itemView.findViewById(R.id.doctors_list_item_avatar);
        }
    }

}
