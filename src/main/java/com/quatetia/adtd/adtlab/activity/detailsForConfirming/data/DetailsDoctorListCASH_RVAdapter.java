/*
 * Adapter for a RecyclerView that shows a mixed list of doctor rows and order rows. Each ListItem
 * reports a type code through getTypeItem; that code picks the layout and view holder, and binding
 * casts the item to DoctorItem or OrderItem to match. Click handlers are set on every bind and
 * read the item at the clicked adapter position, then pass its Doctor or Detail to an optional
 * OnItemClickListener. The admin flag is read once in the constructor, and it decides which Detail
 * fields drive the order row's status icons.
 */
package com.quatetia.adtd.adtlab.activity.detailsForConfirming.data;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.util.List;

public class DetailsDoctorListCASH_RVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "RVAdapter";

    /**
     * Click handlers read this list when the click happens, so after setListItems swaps the
     * reference, later clicks resolve against the new list.
     */
    public List<ListItem> listItems;

    private OnItemClickListener itemClickListener;

    private Context context;

    public interface OnItemClickListener{
        void onDetailItemClicked(Detail detail);
        void onDetailItemLongClicked(Detail detail);
        void onDoctorItemClicked(Doctor doctor);
    }

    public void setDetailsDoctorsListRVAdapterListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public DetailsDoctorListCASH_RVAdapter(List<ListItem> list, Context context){
        listItems = list;
        this.context = context;
        // Read only here, so a later change to the admin preference has no effect on an adapter
        // that already exists.
        isAdmin = SharedPreferenceHelper.isAdmin(context);
    }
    /**
     * The value must be TYPE_ITEM_DOCTOR or TYPE_ITEM_ORDER, and the item's class must match it,
     * because onBindViewHolder casts by this code.
     */
    public int getItemViewType(int position){
        return listItems.get(position).getTypeItem();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return listItems!= null ? listItems.size() : 0;
    }

    public void setListItems(List<ListItem> listItems) {
        this.listItems = listItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than the two handled cases.
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;

        // 0 - doctor item, 1 - order item
        switch (viewType){
            case ConstantsValues.TYPE_ITEM_DOCTOR:
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // still supplies the layout params.
                view = inflater.inflate(R.layout.doctor_item_layout, parent, false);
                 holder = new DoctorViewHolder(view);
                break;
            case ConstantsValues.TYPE_ITEM_ORDER:
                view = inflater.inflate(R.layout.details_list_item, parent, false);
                holder = new DetailsDoctorListCASH_RVAdapter.OrderViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Log.d(TAG, "onBindViewHolder position ="+position);

        // The holder's type was fixed from getItemViewType when it was created, so the cast below
        // relies on the item at this position still having the same type.
        switch (holder.getItemViewType()){
            case ConstantsValues.TYPE_ITEM_DOCTOR:
                DoctorItem doctorItem = (DoctorItem) listItems.get(position);
                DoctorViewHolder doctorViewHolder = (DoctorViewHolder) holder;
                doctorViewHolder.bind(doctorItem);
                break;
            case ConstantsValues.TYPE_ITEM_ORDER:
                OrderItem orderItem = (OrderItem) listItems.get(position);
                OrderViewHolder userViewHolder = (OrderViewHolder) holder;
                userViewHolder.bind(orderItem);
                break;
        }
    }


    private class DoctorViewHolder extends RecyclerView.ViewHolder{

        ConstraintLayout constraintLayout;

        TextView doctorSoname;

        ImageView doctorDebt;

        DoctorViewHolder(View itemView) {
            super(itemView);

            constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.doctor_list_item_cl);
            doctorSoname = (TextView) itemView.findViewById(R.id.doctor_list_item_soname);
            doctorDebt = (ImageView) itemView.findViewById(R.id.doctor_item_imageViewDebt);
        }

        void bind(DoctorItem doctorItem) {
            constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time instead of capturing doctorItem, so
                    // a row that has moved reports its current item; NO_POSITION skips clicks
                    // while the row is being removed or is not yet laid out.
                    if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        itemClickListener.onDoctorItemClicked(((DoctorItem) listItems.get(getAdapterPosition())).getDoctor());
                    }
                }
            });

            Doctor tempDoctor = doctorItem.getDoctor();

            if (tempDoctor.doctorsCredit > 0){
                doctorDebt.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE keeps the icon's space, so names line up whether or not a doctor has
                // debt.
                doctorDebt.setVisibility(View.INVISIBLE);
            }

            // The full name is built as soname, name, patronymic with single spaces; a null part
            // shows as the text "null".
            String sonameText = tempDoctor.soname +" "+ tempDoctor.name +" "+tempDoctor.patronymic;
            doctorSoname.setText(sonameText);
        }


    }

    private boolean isAdmin;

    class OrderViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        TextView detailNumber;
        TextView detailTeeth;
        TextView detailTypeDate;
        TextView detailDate;
        ImageView detailSent;
        ImageView detailNoSent;
        ImageView detailCombined;
        ImageView detailNeedSync;

        OrderViewHolder(View itemView){
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.v2_details_list_item_cv);
            detailNumber = (TextView) itemView.findViewById(R.id.details_list_item_number);
            detailTeeth = (TextView) itemView.findViewById(R.id.v2_details_list_item_teeth);
            detailTypeDate = (TextView) itemView.findViewById(R.id.v2_details_list_item_type_date);
            detailDate = (TextView) itemView.findViewById(R.id.v2_details_list_item_date);
            detailSent = (ImageView) itemView.findViewById(R.id.v2_details_list_item_imageViewYES);
            detailNoSent  = (ImageView) itemView.findViewById(R.id.v2_details_list_item_imageViewNO);
            detailCombined  = (ImageView) itemView.findViewById(R.id.details_list_item_image_combined);
            detailNeedSync  = (ImageView) itemView.findViewById(R.id.details_list_item_image_need_sync);
        }

        void bind(OrderItem orderItem) {

            Detail detail = orderItem.getDetail();

            // Only admins have the combined icon updated; for other users, or for values other
            // than 0 and 1, its visibility stays as the layout or a previous bind left it.
            if (isAdmin && detail.isCombined == 1){
                detailCombined.setVisibility(View.VISIBLE);
            }else if (isAdmin && detail.isCombined == 0){
                detailCombined.setVisibility(View.GONE);
            }

            detailNumber.setText(detail._id);

            // Teeth text carries HTML markup, which is rendered as styled text.
            detailTeeth.setText(Html.fromHtml(orderItem.getTeethText()));
            detailTypeDate.setText(orderItem.getTypeDate());
            detailDate.setText(orderItem.getTextDate());

            detailTypeDate.setVisibility(View.VISIBLE);
            detailDate.setVisibility(View.VISIBLE);

            // Both date views appear or disappear together, following the item's date
            // configuration.
            detailTypeDate.setVisibility(orderItem.isConfigTextViewDate()? View.VISIBLE : View.GONE);
            detailDate.setVisibility(orderItem.isConfigTextViewDate()? View.VISIBLE : View.GONE);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        itemClickListener.onDetailItemClicked(((OrderItem) listItems.get(getAdapterPosition())).getDetail());
                    }
                }
            });

            // The pending-sync state overrides the others: only its icon is shown, and the sent
            // and late icons are hidden.
            if(detail.needSync  == 1){
                detailSent.setVisibility(View.GONE);
                detailNoSent.setVisibility(View.GONE);
                detailNeedSync.setVisibility(View.VISIBLE);
            }else {

                detailNeedSync.setVisibility(View.GONE);

                // The tick follows the role: isSended for admins, fullPayment for other users.
                if(isAdmin){
                    detailSent.setVisibility(detail.isSended==1 ? View.VISIBLE : View.GONE);
                }else {
                    detailSent.setVisibility(detail.fullPayment==1 ? View.VISIBLE : View.GONE);
                }

                // secondDate is parsed as epoch milliseconds; a null or non-numeric string makes
                // parseLong throw NumberFormatException. 10*60*60*1000 = 36,000,000 ms, which is
                // ten hours, so "1000000000000" becomes 1000036000000.
                long firstDate = Long.parseLong(detail.secondDate);
                firstDate = firstDate+10*60*60*1000;

                // An order is late only when its second date is flagged and more than ten hours
                // have passed since that date.
                boolean isLateDetail = detail.isSecondDate==1 && firstDate<System.currentTimeMillis();

                if(isAdmin){
                    // The late warning appears only when the role's flag is 0, so it never shows
                    // together with the tick while the flags are 0 or 1.
                    detailNoSent.setVisibility(detail.isSended==0 && isLateDetail ? View.VISIBLE : View.GONE);
                }else {
                    detailNoSent.setVisibility(detail.fullPayment==0 && isLateDetail? View.VISIBLE : View.GONE);
                }
            }
        }
    }


}
