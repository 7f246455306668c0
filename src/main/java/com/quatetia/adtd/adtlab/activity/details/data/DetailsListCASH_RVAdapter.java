/*
 * Shows a mixed RecyclerView list of doctor rows and order rows, choosing each row's layout and
 * holder from the item's getTypeItem value. onCreateViewHolder inflates a layout per view type,
 * and onBindViewHolder casts the item at that position and hands it to the matching holder's bind.
 * Both holders are inner classes, so their binding and click handlers read the adapter's shared
 * listItems, modeList, isAdmin and itemClickListener. Clicks are routed to the
 * OnItemClickListener, and modeList decides whether a tap on an order selects it or opens it.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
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
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.util.List;

public class DetailsListCASH_RVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks for row taps. An order tap in CHECKABLE_MODE fires onDetailItemChecked with the
     * position. Otherwise it fires onDetailItemClicked with the Detail. Doctor taps fire only in
     * DEFAULT_MODE.
     */
    public interface OnItemClickListener {
        void onDetailItemChecked(int position);
        void onDetailItemClicked(Detail detail);
        void onDetailItemLongClicked(Detail detail);
        void onDoctorItemClicked(Doctor doctor);
    }

    /**
     * Only these two values are compared against modeList. Any other value acts like DEFAULT_MODE
     * for order rows and leaves doctor taps unreported.
     */
    public static final int CHECKABLE_MODE = -1;
    private static final int DEFAULT_MODE = 1;

    /**
     * Read both when a row is bound and when it is clicked. After a change, click routing follows
     * at once, but checkboxes only appear or hide once rows are rebound.
     */
    public int modeList = DEFAULT_MODE;
    public static final String TAG = "RVAdapter";

    private OnItemClickListener itemClickListener;

    public List<ListItem> listItems;
    /**
     * Read once in the constructor, so a role change is seen only by a newly built adapter.
     */
    private boolean isAdmin;
    private int typeOrders;

    public void setDetailsDoctorsListRVAdapterListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public DetailsListCASH_RVAdapter(List<ListItem> listItems) {
        this.listItems = listItems;
        isAdmin = SharedPreferenceHelper.isAdmin(ADTD_Application.getContext());
    }

    public DetailsListCASH_RVAdapter(List<ListItem> listItems, int typeOrders) {
        this(listItems);
        this.typeOrders = typeOrders;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code becomes the view type, so each ListItem subclass must report
        // the constant that matches its class for the casts in onBindViewHolder to hold.
        return listItems.get(position).getTypeItem();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return listItems != null ? listItems.size() : 0;
    }

    public void setListItems(List<ListItem> listItems) {
        // Only swaps the reference. The click handlers look up whichever list is current when
        // tapped, which is why they bounds-check positions.
        this.listItems = listItems;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // Only TYPE_ITEM_DOCTOR and TYPE_ITEM_ORDER produce a holder.
        switch (viewType) {
            case ConstantsValues.TYPE_ITEM_DOCTOR: {
                view = inflater.inflate(R.layout.doctor_item_layout, parent, false);
                viewHolder = getDoctorViewHolder(view);
                break;
            }
            case ConstantsValues.TYPE_ITEM_ORDER: {
                view = inflater.inflate(R.layout.choose_details_list_item, parent, false);
                viewHolder = getOrderViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    /**
     * Protected factories let a subclass supply a holder subclass, for example one that overrides
     * setDebtVisibility.
     */
    protected DoctorViewHolder getDoctorViewHolder(View view) {
        return new DoctorViewHolder(view);
    }

    protected OrderViewHolder getOrderViewHolder(View view) {
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case ConstantsValues.TYPE_ITEM_DOCTOR: {
                // The cast is valid because getItemViewType took the type from this same item.
                DoctorItem doctorItem = (DoctorItem) listItems.get(position);
                DoctorViewHolder doctorViewHolder = (DoctorViewHolder) holder;
                doctorViewHolder.bind(doctorItem);
                break;
            }
            case ConstantsValues.TYPE_ITEM_ORDER: {
                OrderItem orderItem = (OrderItem) listItems.get(position);
                OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
                orderViewHolder.bind(orderItem);
                break;
            }
         }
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
            this.cardView = (CardView) itemView.findViewById(R.id.details_list_item_cv);
            this.imgDetailNumber = (TextView) itemView.findViewById(R.id.details_list_item_number);
            this.imgDetailTeeth = (TextView) itemView.findViewById(R.id.details_list_item_teeth);
            this.tvPatient = (TextView) itemView.findViewById(R.id.details_list_item_patient);
            this.tvDetailTypeDate = (TextView) itemView.findViewById(R.id.details_list_item_type_date);
            this.tvDetailDate = (TextView) itemView.findViewById(R.id.details_list_item_date);
            this.tvOrderDebt = (TextView) itemView.findViewById(R.id.details_list_item_debt);
            this.imgDetailSent = (ImageView) itemView.findViewById(R.id.details_list_item_imageViewYES);
            this.imgDetailNoSent = (ImageView) itemView.findViewById(R.id.details_list_item_imageViewNO);
            this.imgDetailInDebt = (ImageView) itemView.findViewById(R.id.details_list_item_imageViewDebt);
            this.imgDetailCombined = (ImageView) itemView.findViewById(R.id.details_list_item_image_combined);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.details_list_item_ch_box);
            this.imgDetailNeedSync = (ImageView) itemView.findViewById(R.id.details_list_item_image_need_sync);
        }

        protected void bind(OrderItem orderItem) {
            Detail detail = orderItem.getDetail();

            // Initial combined-icon state. In CHECKABLE_MODE the block further down may override
            // it.
            if (detail.isCombined == 1) {
                imgDetailCombined.setVisibility(View.VISIBLE);

            } else {
                imgDetailCombined.setVisibility(View.GONE);
            }

            imgDetailNumber.setText("№" + detail._id);
            imgDetailTeeth.setText(Html.fromHtml(orderItem.getTeethText()));
            String patient = detail.patientSoname;
            // The patient line shows only when a surname exists and the detail's _id text equals
            // combinedDetailId as text. For example, _id "42" with combinedDetailId 42 shows it,
            // while _id "43" hides it.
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
            // These two lines set the final visibility of both date fields from the item's
            // isConfigTextViewDate flag.
            tvDetailTypeDate.setVisibility(orderItem.isConfigTextViewDate() ? View.VISIBLE : View.GONE);
            tvDetailDate.setVisibility(orderItem.isConfigTextViewDate() ? View.VISIBLE : View.GONE);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            // The sync marker can show only if nearby or SMS sync is on, and then only for details
            // with needSync == 1. With both sync options off it stays hidden regardless of
            // needSync.
            if (!isWifiSyncEnabled && !isSMSSyncEnabled) {
                imgDetailNeedSync.setVisibility(View.GONE);
            } else {
                if (detail.needSync == 1) {
                    imgDetailNeedSync.setVisibility(View.VISIBLE);
                } else {
                    imgDetailNeedSync.setVisibility(View.GONE);
                }
            }

            // если админ и отправлен в лабораторию
            if (isAdmin) {
                if (detail.isSended == 1){
                    // Admin case for a sent detail. With endPrice 500, payed 500 gives the sent
                    // icon; payed 0 gives the debt icon; payed 200 (a partial payment) hides both.
                    if (detail.endPrice == detail.payed){
                        imgDetailSent.setVisibility(View.VISIBLE);
                        imgDetailInDebt.setVisibility(View.GONE);
                    } else {
                        if (detail.payed == 0){
                            imgDetailSent.setVisibility(View.GONE);
                            imgDetailInDebt.setVisibility(View.VISIBLE);
                        } else {
                            imgDetailSent.setVisibility(View.GONE);
                            imgDetailInDebt.setVisibility(View.GONE);
                        }
                    }
                } else {
                    imgDetailSent.setVisibility(View.GONE);
                    imgDetailInDebt.setVisibility(View.GONE);
                }

            } else {
                // Non-admins see the sent icon purely from fullPayment == 1 and never see the debt
                // icon.
                imgDetailSent.setVisibility(detail.fullPayment == 1 ? View.VISIBLE : View.GONE);
                imgDetailInDebt.setVisibility(View.GONE);
            }

            // если истекает срок изготовления: второй дедлайн = true и прошло 10 часов после второй даты
            long firstDateLong = Long.parseLong(detail.secondDate);
            // secondDate, parsed just above with Long.parseLong, is treated as epoch milliseconds,
            // and a null or non-numeric value throws there. The offset is 10 × 1000 × 60 × 60 =
            // 36,000,000 ms. So with isSecondDate == 1, a date of 1,000,000,000,000 counts as
            // overdue once the clock passes 1,000,036,000,000.
            boolean secondCriterion = detail.isSecondDate == 1 && (firstDateLong + 10l * 1000l * 60l * 60l < System.currentTimeMillis());

            if (isAdmin){
                // For admins the overdue icon needs the detail unsent as well as overdue.
                imgDetailNoSent.setVisibility(((detail.isSended == 0) && secondCriterion) ? View.VISIBLE : View.GONE);
            } else {
                // For non-admins it needs the detail not fully paid as well as overdue.
                imgDetailNoSent.setVisibility(((detail.fullPayment == 0) && secondCriterion) ? View.VISIBLE : View.GONE);
            }

            // In CHECKABLE_MODE the checkbox and the combined icon share a slot.
            if (modeList == DetailsListCASH_RVAdapter.CHECKABLE_MODE) {
                checkBox.setVisibility(View.VISIBLE);
                // Not clickable, so taps reach cardView's listener, which reports the change
                // through onDetailItemChecked. The checked state comes only from
                // orderItem.isSelected on bind.
                checkBox.setClickable(false);
                if (detail.isCombined == 1) {
                    // A selected combined detail shows a ticked checkbox instead of its combined
                    // icon. An unselected one shows the icon and no checkbox.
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
                checkBox.setVisibility(View.GONE);
            }

            // Hook called last so a subclass override decides the debt field after all other views
            // are set.
            setDebtVisibility();

            // Handlers are reattached on every bind and resolve the position at tap time, so a
            // recycled holder reports its current row rather than the item it was first bound to.
            cardView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    if (modeList == CHECKABLE_MODE) {
                        itemClickListener.onDetailItemChecked(getAdapterPosition());
                    } else {
                        int position = getAdapterPosition();
                        // getAdapterPosition returns -1 while the holder has no position, and the
                        // list may have been replaced, so both bounds are checked before casting.
                        if (position >= 0 && listItems.size() > position) {
                            Detail detail1 = ((OrderItem) listItems.get(position)).getDetail();
                            itemClickListener.onDetailItemClicked(detail1);
                        }
                    }
                }
            });
            // Returning true consumes the long press even when no listener is set, so it never
            // falls through to a normal click.
            cardView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (itemClickListener != null && position >= 0 && listItems.size() > position) {
                    itemClickListener.onDetailItemLongClicked(((OrderItem) listItems.get(position)).getDetail());
                }
                return true;
            });
        }

        /**
         * Base behaviour always hides the order debt field. Subclasses override this to show it.
         */
        protected void setDebtVisibility() {
                    tvOrderDebt.setVisibility(View.GONE);
        }
    }

    public class DoctorViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout constraintLayout;
        TextView tvDoctorSoname;
        protected TextView tvDoctorDebtTitle;
        protected TextView tvDoctorDebt;
        ImageView imgDoctorDebt;

        public DoctorViewHolder(View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.doctor_list_item_cl);
            tvDoctorSoname =  itemView.findViewById(R.id.doctor_list_item_soname);
            tvDoctorDebtTitle = itemView.findViewById(R.id.doctor_list_item_debt_title);
            tvDoctorDebt = itemView.findViewById(R.id.doctor_list_item_debt);
            imgDoctorDebt = itemView.findViewById(R.id.doctor_item_imageViewDebt);
        }

        protected void bind(DoctorItem doctorItem) {

            // Doctor taps are ignored unless modeList is DEFAULT_MODE, and out-of-range positions
            // are dropped silently.
            constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (itemClickListener != null && modeList == DEFAULT_MODE) {

                        int position = getAdapterPosition();
                        if (position < 0 || position >= listItems.size()) {
                            return;
                        }
                        Doctor doctor = ((DoctorItem) listItems.get(position)).getDoctor();

                        itemClickListener.onDoctorItemClicked(doctor);
                    }
                }
            });
                Doctor tempDoctor = doctorItem.getDoctor();

                // The debt icon needs both a positive doctorsCredit and an admin user. A credit of
                // 0 or below, or a non-admin, hides it.
                if (tempDoctor.doctorsCredit > 0 && isAdmin ) {
                    imgDoctorDebt.setVisibility(View.VISIBLE);
                } else {
                    imgDoctorDebt.setVisibility(View.GONE);
                }

                // String concatenation turns any null name part into the text "null".
                String text = tempDoctor.soname + " " + tempDoctor.name + " " + tempDoctor.patronymic;
                tvDoctorSoname.setText(text);

                // The font file is loaded from assets each time a doctor row is bound.
                Typeface typeface = Typeface.createFromAsset(ADTD_Application.getContext().getAssets(), "fonts/Academia_Libera_Italic.ttf");
                tvDoctorSoname.setTypeface(typeface);

                setDebtVisibility();

        }
        /**
         * Base version hides both the debt value and its title. Subclasses override it to show
         * them.
         */
        protected void setDebtVisibility() {

            tvDoctorDebt.setVisibility(View.GONE);
            tvDoctorDebtTitle.setVisibility(View.GONE);
        }
    }
}
