package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.CustomLinearLayoutManager;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.List;

/**
 * Outer list of doctors with their cash credit. Each card nests a CreditsByDoctorCashRVAdapter
 * holding that doctor's orders.
 */
public class CreditsDoctorListCASH_RVAdapter extends
        RecyclerView.Adapter<CreditsDoctorListCASH_RVAdapter.DetailListViewHolder> {

    private OnDetailsDoctorsListRVAdapterListener listRVAdapterListener;

    private List<Doctor> doctors;
    private Context context;

    public interface OnDetailsDoctorsListRVAdapterListener {
        void onDoctorItemClicked(final Doctor clickedDoctor);
        void onDetailItemClicked(final Detail clickedDetail);
    }
    public void setDetailsDoctorsListRVAdapterListener(OnDetailsDoctorsListRVAdapterListener listRVAdapterListener) {
        this.listRVAdapterListener = listRVAdapterListener;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public CreditsDoctorListCASH_RVAdapter(List<Doctor> doctors, Context context) {
        this.doctors = doctors;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DetailListViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_account_money_credit_doctor_list_item, parent, false);
        DetailListViewHolder vh = new DetailListViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DetailListViewHolder doctorsListViewHolder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Doctor tempDoctor = doctors.get(position);
        String text;
        text = tempDoctor.soname
                + " " + tempDoctor.name
                + " " + tempDoctor.patronymic;
        doctorsListViewHolder.doctorSoname.setText(text);
        // Numbering is 1-based: position 0 shows "1)".
        text = String.valueOf(position + 1) + ")";
        doctorsListViewHolder.doctorNumber.setText(text);
        // The moneyFormat resource formats doctorsCredit, and the short currency from preferences
        // is appended after it.
        text = String.format(
                ADTD_Application.getResString(R.string.moneyFormat)
                        + SharedPreferenceHelper.getShortCurrency(context),
                tempDoctor.doctorsCredit
        );
        doctorsListViewHolder.doctorCredit.setText(text);

        // A new manager is made on every bind and replaces the previous one on the nested list.
        RecyclerView.LayoutManager recyclerViewLayoutManager = new CustomLinearLayoutManager(
                ADTD_Application.getContext());

        // Layouts without the nested list stop here, so the card gets neither a click listener nor
        // an inner adapter.
        if (doctorsListViewHolder.recyclerView == null) {
            return;
        }

        doctorsListViewHolder.recyclerView.setLayoutManager(recyclerViewLayoutManager);
        //... set it to Use FadeIn animator
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        doctorsListViewHolder.recyclerView.setItemAnimator(animator);

        // The listener captures the doctor of this bind. Rebinding the holder replaces it.
        doctorsListViewHolder.cardViewMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listRVAdapterListener != null) {
                    listRVAdapterListener.onDoctorItemClicked(tempDoctor);
                }
            }
        });

        // cashCreditOrders must run parallel to doctors, because its entry at this position is
        // taken as this doctor's orders. Passing true makes inner rows fill their date texts,
        // though configTextViewDate still decides whether they show.
        CreditsByDoctorCashRVAdapter adapter = new CreditsByDoctorCashRVAdapter(
                ADTD_Application.cashCreditOrders.get(position), true);
        adapter.setItemClickListener(new CreditsByDoctorCashRVAdapter.OnItemClickListener() {

            @Override
            public void onItemClicked(Detail detail) {
                // The outer listener is read at click time, so it may be set after this adapter is
                // created.
                if (listRVAdapterListener != null) {
                    listRVAdapterListener.onDetailItemClicked(detail);
                }
            }
        });
        doctorsListViewHolder.recyclerView.setAdapter(adapter);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return doctors.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class DetailListViewHolder extends RecyclerView.ViewHolder {
        CardView cardViewMain;
        TextView doctorSoname;
        TextView doctorNumber;
        TextView doctorCredit;

        RecyclerView recyclerView;

        DetailListViewHolder(View itemView) {
            super(itemView);
            cardViewMain = (CardView) itemView.findViewById(R.id.v2_account_money_credit_doctor_list_item_cv);
            doctorSoname = (TextView) itemView.findViewById(
                    R.id.v2_account_money_credit_doctor_list_item_soname);
            doctorNumber = (TextView) itemView.findViewById(
                    R.id.v2_account_money_credit_doctor_list_item_number);
            doctorCredit = (TextView) itemView.findViewById(
                    R.id.v2_account_money_credit_doctor_list_item_credit);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.v2_account_money_credit_doctor_list_item_rv);
            // Fixed size tells RecyclerView that changes to the nested adapter's contents do not
            // resize the nested list itself.
            recyclerView.setHasFixedSize(true);
            //... use VerticalMargin decorator and define space between inner items of recyclerView
            recyclerView.addItemDecoration(new
                    VerticalSpaceItemDecoration(10));
        }
    }
}
