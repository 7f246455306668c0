/*
 * Shows OrderItem rows whose teeth, date and visibility texts are already computed, so binding is
 * synchronous. getItemViewType reports each item's type, but every type uses the same layout and
 * holder. modeList switches between the default mode and CHECKABLE_MODE. In the default mode a
 * click passes the row's Detail to the listener. In CHECKABLE_MODE a checkbox shows the selection
 * and a click passes only the adapter position. isAdmin decides which payment fields drive the
 * icons. getOrderViewHolder and setDebtVisibility are protected hooks for a subclass.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.util.List;

public class OrdersListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "RVAdapter";

    /**
     * setListItems replaces this list without a notify call, so the caller must refresh the
     * RecyclerView.
     */
    public List<OrderItem> listItems;

    /**
     * modeList is public and read both at bind time and in onClick. A change affects clicks at
     * once, but checkboxes update only after the rows are rebound.
     */
    public static final int CHECKABLE_MODE = -1;

    private static final int DEFAULT_MODE = 1;

    public int modeList = DEFAULT_MODE;
    private OnItemClickListener itemClickListener;

    private boolean isAdmin;

    public OrdersListRVAdapter(List<OrderItem> listItems) {
        this.listItems = listItems;
        // Read once here, so a later change to the preference takes effect only in a new adapter.
        isAdmin = SharedPreferenceHelper.isAdmin(ADTD_Application.getContext());

    }


    public void setOnClickListener(OnItemClickListener mOnClickListener) {
        this.itemClickListener = mOnClickListener;

    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder ignores this value, so each type is inflated from
        // choose_details_list_item.
        return listItems.get(position).getTypeItem();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so get is never called on it.
        return listItems != null ? listItems.size() : 0;
    }


    public void setListItems(List<OrderItem> listItems) {
        this.listItems = listItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_details_list_item, parent, false);

        // Routed through the hook so a subclass can supply its own OrderViewHolder type.
        return getOrderViewHolder(view);
    }

    protected OrderViewHolder getOrderViewHolder(View v) {
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        OrderItem orderItem = listItems.get(position);
        // The cast holds because onCreateViewHolder only returns what getOrderViewHolder gives,
        // and that is typed OrderViewHolder.
        OrderViewHolder orderViewHolder = (OrderViewHolder) viewHolder;
        orderViewHolder.bind(orderItem);
    }


    public class OrderViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView imgDetailNumber;
        TextView imgDetailTeeth;
        TextView tvPatient;
        TextView tvDetailTypeDate;
        TextView tvDetailDate;
        protected TextView tvOrderDebt;
        ImageView imgDetailSent;
        ImageView imgDetailNoSent;
        ImageView imgDetailInDebt;
        ImageView imgDetailCombined;
        CheckBox checkBox;
        ImageView imgDetailNeedSync;

        public OrderViewHolder(View itemView) {

            super(itemView);

            cardView = itemView.findViewById(R.id.details_list_item_cv);
            imgDetailNumber = itemView.findViewById(R.id.details_list_item_number);
            imgDetailTeeth = itemView.findViewById(R.id.details_list_item_teeth);
            tvPatient = itemView.findViewById(R.id.details_list_item_patient);
            tvDetailTypeDate = itemView.findViewById(R.id.details_list_item_type_date);
            tvDetailDate = itemView.findViewById(R.id.details_list_item_date);
            tvOrderDebt = itemView.findViewById(R.id.details_list_item_debt);
            imgDetailSent = itemView.findViewById(R.id.details_list_item_imageViewYES);
            imgDetailNoSent = itemView.findViewById(R.id.details_list_item_imageViewNO);
            imgDetailInDebt = itemView.findViewById(R.id.details_list_item_imageViewDebt);
            imgDetailCombined = itemView.findViewById(R.id.details_list_item_image_combined);
            checkBox = itemView.findViewById(R.id.details_list_item_ch_box);
            imgDetailNeedSync = itemView.findViewById(R.id.details_list_item_image_need_sync);
        }

        protected void bind(OrderItem orderItem) {
            Detail detail = orderItem.getDetail();
            // This may be overridden below when checkable mode hides the icon.
            if (detail.isCombined == 1) {
                imgDetailCombined.setVisibility(View.VISIBLE);
            } else {
                imgDetailCombined.setVisibility(View.GONE);
            }
            imgDetailNumber.setText("№" + detail._id);
            imgDetailTeeth.setText(Html.fromHtml(orderItem.getTeethText()));
            String patient = detail.patientSoname;
            // The patient line needs a non-empty surname and _id equal to combinedDetailId as
            // text. For example, _id "12" with combinedDetailId 12 shows it, and 13 hides it.
            if (patient != null && !patient.isEmpty() && detail._id.equals(String.valueOf(detail.combinedDetailId))) {
                tvPatient.setVisibility(View.VISIBLE);
                tvPatient.setText(ADTD_Application.getContext().getString(R.string.details_add_patient) + ": " + patient);
            } else {
                tvPatient.setVisibility(View.GONE);
            }

            tvDetailTypeDate.setText(orderItem.getTypeDate());
            tvDetailDate.setText(orderItem.getTextDate());
            tvDetailTypeDate.setVisibility(View.VISIBLE);
            tvDetailDate.setVisibility(View.VISIBLE);
            // The final visibility of both date views comes from the item's precomputed flag.
            tvDetailTypeDate.setVisibility(orderItem.isConfigTextViewDate() ? View.VISIBLE : View.GONE);
            tvDetailDate.setVisibility(orderItem.isConfigTextViewDate() ? View.VISIBLE : View.GONE);

            // show if need to synchronization
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            // The same rule as the sync marker: with nearby and SMS sync both off the marker stays
            // hidden whatever needSync is.
            if (!isWifiSyncEnabled && !isSMSSyncEnabled) {
                imgDetailNeedSync.setVisibility(View.GONE);
            } else if (detail.needSync == 1) {
                imgDetailNeedSync.setVisibility(View.VISIBLE);
            } else {
                imgDetailNeedSync.setVisibility(View.GONE);
            }

            // Admin rule: sent with endPrice == payed shows the tick, sent with payed == 0 shows
            // the debt icon. A partial payment or an unsent detail shows neither.
            if (isAdmin) {
                if (detail.isSended == 1) {
                    if (detail.endPrice == detail.payed) {
                        imgDetailSent.setVisibility(View.VISIBLE);
                        imgDetailInDebt.setVisibility(View.GONE);

                    } else if (detail.payed == 0) {
                        imgDetailSent.setVisibility(View.GONE);
                        imgDetailInDebt.setVisibility(View.VISIBLE);
                    } else {
                        imgDetailSent.setVisibility(View.GONE);
                        imgDetailInDebt.setVisibility(View.GONE);
                    }
                } else {
                    imgDetailSent.setVisibility(View.GONE);
                    imgDetailInDebt.setVisibility(View.GONE);
                }
            } else {
                imgDetailSent.setVisibility(detail.fullPayment == 1 ? View.VISIBLE : View.GONE);
                imgDetailInDebt.setVisibility(View.GONE);
            }

            // secondDate must hold epoch milliseconds. The result is true only when the date is
            // enabled and more than ten hours have passed since it.
            long firstDateLong = Long.parseLong(detail.secondDate);
            boolean secondCriterion;
            if (detail.isSecondDate == 1 && (firstDateLong + 10 * 60 * 60 * 1000 < System.currentTimeMillis())) {
                secondCriterion = true;
            } else {
                secondCriterion = false;
            }

            if (isAdmin) {
                imgDetailNoSent.setVisibility(detail.isSended == 0 && secondCriterion ? View.VISIBLE : View.GONE);
            } else {
                imgDetailNoSent.setVisibility(detail.fullPayment == 0 && secondCriterion ? View.VISIBLE : View.GONE);
            }

            if (modeList == CHECKABLE_MODE) {
                checkBox.setVisibility(View.VISIBLE);

                // The checkbox ignores touches, so taps reach the card and the selection changes
                // only through onOrderItemChecked and a rebind.
                checkBox.setClickable(false);

                // A selected combined detail shows a checked box. An unselected one shows the
                // combined icon instead of an empty box.
                if (detail.isCombined == 1) {
                    if (orderItem.isSelected()) {
                        imgDetailCombined.setVisibility(View.GONE);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(orderItem.isSelected());
                    } else {
                        checkBox.setVisibility(View.GONE);
                        imgDetailCombined.setVisibility(View.VISIBLE);
                    }
                } else {
                    imgDetailCombined.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(orderItem.isSelected());
                }
            } else {
                // The combined icon keeps the state set at the top of bind.
                checkBox.setVisibility(View.GONE);

            }

            // The base class hides the debt text, and a subclass can override this to show it.
            setDebtVisibility();

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {

                        if (modeList == CHECKABLE_MODE) {
                            // The raw position is passed without a range check, so it can be
                            // NO_POSITION (-1).
                            itemClickListener.onOrderItemChecked(getAdapterPosition());
                        } else {
                            int position = getAdapterPosition();
                            // This guards against NO_POSITION and against a list that has shrunk
                            // since the row was bound.
                            if (position >= 0 && position < listItems.size()) {
                                Detail tmpDetail = listItems.get(position).getDetail();
                                itemClickListener.onOrderItemClicked(tmpDetail);
                            }
                        }

                    }
                }
            });

        }

        protected void setDebtVisibility() {
            tvOrderDebt.setVisibility(View.GONE);
        }
    }


    /**
     * In the default mode clicks go to onOrderItemClicked with the Detail. In CHECKABLE_MODE they
     * go to onOrderItemChecked with the adapter position.
     */
    public interface OnItemClickListener {
        void onOrderItemClicked(Detail detail);

        void onOrderItemLongClicked(Detail detail);

        void onOrderItemChecked(int adapterPosition);
    }

}
