/*
 * Binds each Doctor in the given list to a card item showing the full name, the phone number with
 * a call button, and an avatar image. onCreateViewHolder inflates the card and caches its child
 * views in DoctorsListViewHolder; onBindViewHolder fills those views for one position and attaches
 * click handlers. Clicks on the card and the call button go to the OnItemClickListener given
 * through setItemClickListener. That listener may be set at any time after construction, because
 * each handler looks it up only when a click happens.
 */
package com.quatetia.adtd.adtlab.activity.doctors.fragment.data;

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

/**
 * Creates RecyclerView items for doctors in list
 */
public class DoctorsListRVAdapter extends RecyclerView.Adapter<DoctorsListRVAdapter.DoctorsListViewHolder> {

    /**
     * Only the reference is stored, not a copy. Changes the owner makes to this list are read by
     * getItemCount and by card clicks, but the RecyclerView redraws only after a notify call on
     * this adapter.
     */
    private List<Doctor> doctors;
    /**
     * Null until setItemClickListener is called. Both click handlers check for null, so a click
     * before then does nothing.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(Doctor doctor);
        void onDoctorCalled(String number);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Simple constructor
     * @param doctors list of Doctor objects, that will be represented
     */
    public DoctorsListRVAdapter(List<Doctor> doctors) {
        this.doctors = doctors;
    }

    @Override
    public DoctorsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself. parent is
        // still passed so that the layout params from the XML apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_doctors_list_item,parent, false);
        DoctorsListViewHolder pvh = new DoctorsListViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final DoctorsListViewHolder doctorsListViewHolder, int i) {
//        Set values from list of the doctor object to the doctor's views
        final Doctor tempDoctor = doctors.get(i);

        // Joined as soname, name, patronymic with single spaces; for fields "A", "B", "C" the text
        // is "A B C".
        String text = tempDoctor.soname + " " + tempDoctor.name + " " + tempDoctor.patronymic;
        doctorsListViewHolder.doctorSoname.setText(text);

        // phone must not be null. Both branches set visibility because holders are recycled:
        // without the GONE branch, a row with no phone would keep the call button of the row bound
        // before it.
        if(tempDoctor.phone.length()>0){
            doctorsListViewHolder.doctorNumber.setText(tempDoctor.phone);
            doctorsListViewHolder.doctorNumber.setVisibility(View.VISIBLE);
            doctorsListViewHolder.buttonCall.setVisibility(View.VISIBLE);
        } else {
            doctorsListViewHolder.doctorNumber.setVisibility(View.GONE);
            doctorsListViewHolder.buttonCall.setVisibility(View.GONE);
        }

        Bitmap avatarBitmap = null;
        try {
            // Builds the path from the avatars directory, a separator and the avatar file name.
            // decodeFile returns null when the file is missing or cannot be decoded, and that case
            // falls back to the camera icon.
            avatarBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator + tempDoctor.avatar);
            if(avatarBitmap != null){
                doctorsListViewHolder.doctorAvatar.setImageBitmap(avatarBitmap);
            } else {
                doctorsListViewHolder.doctorAvatar.setImageResource(R.drawable.camera_icon);
            }
        } catch (NullPointerException npe){
            npe.printStackTrace();
        }

        // The handler captures this doctor's phone at bind time. Binding the holder again replaces
        // the handler, so a recycled row never calls an old number.
        doctorsListViewHolder.buttonCall.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null)
                            itemClickListener.onDoctorCalled(tempDoctor.phone);
                    }
                });

        doctorsListViewHolder.cardView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than using i. After inserts or
                        // removals the click then still reaches the doctor now shown, and a click
                        // during a pending layout (NO_POSITION) is ignored.
                        int position = doctorsListViewHolder.getAdapterPosition();
                        if (itemClickListener != null && position != RecyclerView.NO_POSITION)
                            itemClickListener.onItemClicked(doctors.get(position));
                    }
                });
        }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    /**
     * Binds elements from inflated resource to java objects
     */
    static class DoctorsListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView doctorSoname;
        TextView doctorNumber;
        ImageView doctorAvatar;
        ImageView buttonCall;


        /**
         * Looks each child view up once per holder, so binding does not search the view tree
         * again.
         */
        DoctorsListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.v2_doctors_list_item_cv);
            doctorSoname = (TextView) itemView.findViewById(R.id.v2_doctors_list_item_soname);
            doctorNumber = (TextView) itemView.findViewById(R.id.v2_doctors_list_item_phone);
            doctorAvatar = (ImageView) itemView.findViewById(R.id.v2_doctors_list_item_avatar);
            buttonCall = (ImageView) itemView.findViewById(R.id.v2_doctors_list_item_buttonCall);
        }
    }

}
