/*
 * Renders each CAD_CAM as a card showing its name and optional phone number, and reports taps to a
 * single OnItemClickListener. onCreateViewHolder inflates the item layout, and the view holder
 * looks up its four views once. onBindViewHolder fills those views for a position and attaches new
 * click handlers each time. The constructor keeps the caller's list reference rather than copying
 * it, so getItemCount and the click handlers read that same list.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment.data;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

import java.util.List;

public class CAD_CAMsListRVAdapter extends RecyclerView.Adapter<CAD_CAMsListRVAdapter.CadCamsListViewHolder> {


    /**
     * onItemClicked receives the tapped record; onDoctorCalled receives the row's phone string
     * unchanged.
     */
    public interface OnItemClickListener {
        void onItemClicked (CAD_CAM item);
        void onDoctorCalled (String phoneNumber);
    }

    /**
     * Null until setItemClickListener is called; both click handlers check for null before calling
     * it.
     */
    private OnItemClickListener itemClickListener;
    private List<CAD_CAM> cadCams;

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public CAD_CAMsListRVAdapter(List<CAD_CAM> cadCams) {
        this.cadCams = cadCams;
    }

    @Override
    public CadCamsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_cad_cams_list_item,parent,false);
        CadCamsListViewHolder holder = new CadCamsListViewHolder(v);
        return holder;

    }

    @Override
    public void onBindViewHolder(final CadCamsListViewHolder cadCamsListViewHolder, int position) {

        final CAD_CAM tempCadCam = cadCams.get(position);

        String text = tempCadCam.name;

        cadCamsListViewHolder.cadCamName.setText(text);

        // populate number if availabe, if not - set it to invisible
        if (tempCadCam.phone.length() > 0) {
            cadCamsListViewHolder.cadCamNumber.setText(tempCadCam.phone);
            cadCamsListViewHolder.cadCamNumber.setVisibility(View.VISIBLE);
            cadCamsListViewHolder.buttonCall.setVisibility(View.VISIBLE);
        }
        else {
            // An empty phone hides the number and the call button with GONE, so they take no
            // space. Both branches set visibility because a recycled holder keeps the previous
            // row's state. phone must be non-null, since length() is called on it.
            cadCamsListViewHolder.cadCamNumber.setVisibility(View.GONE);
            cadCamsListViewHolder.buttonCall.setVisibility(View.GONE);
        }
        // This handler uses the record captured at bind time, so it sends that row's phone. Each
        // rebind replaces the handler.
        cadCamsListViewHolder.buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onDoctorCalled(tempCadCam.phone);
            }
        });
        // This handler instead looks up the holder's current adapter position at click time and
        // ignores NO_POSITION, which occurs while the item is being removed or awaiting layout.
        cadCamsListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && cadCamsListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) itemClickListener.onItemClicked(cadCams.get(cadCamsListViewHolder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // cadCams must be non-null; the fragment passes an empty list when its arguments had none.
        return cadCams.size();
    }

    /**
     * Holds the card, name, phone and call views found once at creation, so binding does not
     * repeat findViewById.
     */
    static class CadCamsListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView cadCamName;
        TextView cadCamNumber;
        ImageView buttonCall;

        CadCamsListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.v2_cadCams_list_item_cv);
            cadCamName = (TextView)itemView.findViewById(R.id.v2_cadCams_list_item_soname);
            cadCamNumber = (TextView)itemView.findViewById(R.id.v2_cadCams_list_item_phone);
            buttonCall = (ImageView) itemView.findViewById(R.id.v2_cadCams_list_item_buttonCall);
        }
    }
}
