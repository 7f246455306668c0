/*
 * Shows a checklist of details for paying several at once. Each row shows a number, the patient, a
 * coloured summary of prosthesis types, the relevant date, the price and a read-only checkbox. Row
 * content is built once per detail into an Order and cached in orders, which this adapter appends
 * to strictly in position order, so orders.get(i) describes details.get(i). Later binds and
 * callers of getOrders read those cached Orders, including their selection flag, instead of
 * reparsing. onBindViewHolder fills the cache up to the bound position, fillItem both builds
 * Orders and writes them into the row views, and TempCalculationTeeth turns per-type tooth tallies
 * into the quantity shown.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.decorators.model.Order;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultPaymentRVAdapter extends RecyclerView.Adapter<MultPaymentRVAdapter.DetailsListViewHolder> {

    /**
     * onClick calls this listener without a null check, so it must be set before the first row is
     * tapped.
     */
    private OnItemClickListener clickListener;
    private List<Detail> details;
    /**
     * Because this list is public and getOrders returns it as is, changes callers make to an
     * Order's isSelected are what later binds show.
     */
    public List<Order> orders = new ArrayList<>();
    /**
     * This value is copied into each Order as its initial selection when the Order is built;
     * Orders already cached keep their own flag.
     */
    public boolean isAllItemSelected = false;
    private static final String TAG = "DetailsListRVAdapter";

    public MultPaymentRVAdapter(List<Detail> details) {
        this.details = details;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    public class DetailsListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        RelativeLayout itemLayout;
        TextView detailNumber;
        TextView detailTeeth;
        TextView patient;
        TextView detailTypeDate;
        TextView detailDate;
        TextView detailPrice;
        CheckBox checkBox;

        DetailsListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.details_list_item_cv);
            itemLayout = itemView.findViewById(R.id.details_list_item_rel_layout);
            detailNumber = itemView.findViewById(R.id.details_list_item_number);
            detailTeeth = itemView.findViewById(R.id.details_list_item_teeth);
            patient = itemView.findViewById(R.id.details_list_item_patient);
            detailTypeDate = itemView.findViewById(R.id.details_list_item_type_date);
            detailDate = itemView.findViewById(R.id.details_list_item_date);
            detailPrice = itemView.findViewById(R.id.details_list_item_price);
            checkBox = itemView.findViewById(R.id.details_list_item_ch_box);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1), for example while the row
            // is being removed.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    @NonNull
    public DetailsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.choose_detail_mult_payment_list_item, parent, false);
        return new DetailsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailsListViewHolder detailsListViewHolder, int position) {
        // tempDetail stays null when this position's Order is already cached, which tells fillItem
        // to reuse the cached Order instead of building a new one.
        Detail tempDetail = null;
        // price
        String textTotalPrise = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                + SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()),
                details.get(position).endPriceForTechnician);
        // The price is read from details on every bind, not from the cached Order.
        detailsListViewHolder.detailPrice.setText(textTotalPrise);
        String id;
        String patient;
        // This loop fills the cache for positions that were skipped, keeping it index-aligned.
        // Each completed fillItem call with a detail appends one Order, so the loop ends with
        // orders.size() == position. For example, a first bind at position 3 with an empty cache
        // builds Orders 0, 1 and 2 here, and Order 3 is built by the final fillItem call. These
        // calls also write into this row's views, and the steps below overwrite that text.
        while (orders.size() < position) {
            fillItem(detailsListViewHolder.detailTeeth, detailsListViewHolder.detailTypeDate,
                    detailsListViewHolder.detailDate, detailsListViewHolder.checkBox,
                    details.get(orders.size()), orders.size());
        }
        // After the loop, orders.size() either equals position (nothing built for this row yet) or
        // is larger (the Order is cached).
        if (orders.size() <= position) {
            tempDetail = details.get(position);
            patient = tempDetail.patientSoname;
            id = tempDetail._id;
            detailsListViewHolder.detailNumber.setText("\u2116" + tempDetail._id);
        } else {
            Order tempOrder = orders.get(position);
            patient = tempOrder.patient;
            id = tempOrder.detailId;
            detailsListViewHolder.detailNumber.setText("\u2116" + tempOrder.detailId);
        }


        // patient
        if (patient != null && !patient.isEmpty()) {
            detailsListViewHolder.patient.setVisibility(View.VISIBLE);
            detailsListViewHolder.patient.setText(
                    ADTD_Application.getContext().getString(R.string.details_add_patient)
                            + ": " + patient);
        } else {
            detailsListViewHolder.patient.setVisibility(View.GONE);
        }
        // teeth
        detailsListViewHolder.detailTeeth.setText(ADTD_Application.getResString(R.string.loading_text));
        detailsListViewHolder.detailTeeth.setTag(id);
        // date
        detailsListViewHolder.detailTypeDate.setText(ADTD_Application.getResString(R.string.loading_text));
        detailsListViewHolder.detailDate.setText("");
        detailsListViewHolder.detailTypeDate.setVisibility(View.VISIBLE);
        detailsListViewHolder.detailDate.setVisibility(View.VISIBLE);
        detailsListViewHolder.detailTypeDate.setTag(id);
        detailsListViewHolder.detailDate.setTag(id);

        // Задает выделенные зубы и дату приемки в список
        fillItem(detailsListViewHolder.detailTeeth, detailsListViewHolder.detailTypeDate,
                detailsListViewHolder.detailDate, detailsListViewHolder.checkBox, tempDetail, position);
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * This returns the live cache, which holds Orders only for positions bound or skipped over so
     * far, not necessarily one for every detail.
     */
    public List<Order> getOrders() {
        return orders;
    }

    /**
     * With a null detail, this shows orders.get(position). Otherwise it parses the detail, appends
     * a new Order and shows it, so a non-null detail must only be passed when position equals
     * orders.size().
     */
    private void fillItem(TextView teethTextView, TextView typeDateTextView, TextView dateTextView,
                          CheckBox checkBox, Detail detail, int position) {
        WeakReference<TextView> mTeethWeakReference = new WeakReference<>(teethTextView);
        WeakReference<TextView> mTypeDateWeakReference = new WeakReference<>(typeDateTextView);
        WeakReference<TextView> mDateWeakReference = new WeakReference<>(dateTextView);
        WeakReference<CheckBox> mCheckBoxWeakReference = new WeakReference<>(checkBox);
        Order tmpOrder;
        if (detail == null) {
            tmpOrder = orders.get(position);
        } else {
            // These maps are keyed by prosthesis type id and hold the running quantity, the upper
            // and lower jaw flags, the type's name and its colour.
            HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
            HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
            HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();
            HashMap<String, String> typeProsthesisList = new HashMap<>();
            HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();
            try {
                // detail.teeth is read as an object holding a "teeth" array of entries with
                // "typeProsthesis" and "tooth", where the tooth is a number written as a string.
                JSONObject dataJsonObj = new JSONObject(detail.teeth);
                JSONArray teeth = dataJsonObj.getJSONArray("teeth");
                for (int i = 0; i < teeth.length(); i++) {
                    JSONObject tooth = teeth.getJSONObject(i);
                    String typeProsthesisIdTemp = tooth.getString("typeProsthesis");
                    String teethNumberTemp = tooth.getString("tooth");

                    int typeProsthesisTeethCount = 0;
                    if (tempTypesProsthesis.containsKey(typeProsthesisIdTemp)) {
                        typeProsthesisTeethCount = tempTypesProsthesis.get(typeProsthesisIdTemp);
                    }
                    int teethNumberInt = Integer.parseInt(teethNumberTemp);
                    // Teeth 11 to 28 flag the upper jaw and teeth 31 to 48 flag the lower jaw;
                    // teeth outside both ranges set neither flag.
                    if (teethNumberInt >= 11 && teethNumberInt <= 28) {
                        tempTeethNumbersUpper.put(typeProsthesisIdTemp, 1);
                    }
                    if (teethNumberInt >= 31 && teethNumberInt <= 48) {
                        tempTeethNumbersDown.put(typeProsthesisIdTemp, 1);
                    }

                    typeProsthesisTeethCount++;
                    tempTypesProsthesis.put(typeProsthesisIdTemp, typeProsthesisTeethCount);
                    // After each tooth, every type's tally is replaced by
                    // TempCalculationTeeth.start(). For non-removable types that value is the
                    // count unchanged; for removable types it becomes the number of jaws touched.
                    // For example, a removable type with teeth 12 and then 14 goes 1 → tally 2 →
                    // 1, because only the upper flag is set, while teeth 12 and 35 give 2.
                    for (String key : tempTypesProsthesis.keySet()) {
                        TempCalculationTeeth tempCalculation = new TempCalculationTeeth();
                        tempCalculation.idTypeProsthesis = key;
                        tempCalculation.count = tempTypesProsthesis.get(key);
                        if (tempTeethNumbersUpper.containsKey(key)) {
                            tempCalculation.upper_removable = tempTeethNumbersUpper.get(key);
                        }
                        if (tempTeethNumbersDown.containsKey(key)) {
                            tempCalculation.down_removable = tempTeethNumbersDown.get(key);
                        }
                        tempTypesProsthesis.put(key, tempCalculation.start());
                    }

                    // Each type's name and colour are fetched once and reused for its later teeth.
                    if (!typeProsthesisList.containsKey(typeProsthesisIdTemp)) {
                        TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
                        TypeProsthesis tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(typeProsthesisIdTemp);
                        typeProsthesisList.put(typeProsthesisIdTemp, tempTypeProsthesis.name);
                        typeProsthesisColorList.put(typeProsthesisIdTemp, tempTypeProsthesis.colorTypeProsthesis);
                    }
                }
            } catch (JSONException e) {
                // Only JSONException is caught, so types read before a bad entry still appear in
                // the text and the Order is still built.
                e.printStackTrace();
            }
            String teethText = "";
            for (String key : tempTypesProsthesis.keySet()) {
                // Masking keeps the low 24 bits, so an ARGB colour such as 0xFF336699 prints as
                // "#336699".
                String colorHex = String.format("#%06X", 0xFFFFFF & typeProsthesisColorList.get(key));
                teethText += "<font color=\"" + colorHex + "\">" + typeProsthesisList.get(key) + "</font>" +
                        " - " + String.format(ADTD_Application.getResString(R.string.countFormat),
                        tempTypesProsthesis.get(key)) + ", " +
                        "<br>";
            }
            // This strips the trailing ", <br>" (six characters) left after the last type; the
            // length test only checks that at least one type was added.
            if (teethText.length() > 2) {
                teethText = teethText.substring(0, teethText.length() - 6);
            }
            teethText += "</b></body></html>";

            long firstDateLong = Long.parseLong(detail.firstDate);
            Date firstDate;
            String typeDateText;
            boolean configTextViewDate;
            // 3600000 * 10 is ten hours in milliseconds, and the product fits in an int. The first
            // date is shown until ten hours after it, then the second date: a first date 9 hours
            // ago is shown, while one 11 hours ago switches the row to the second date.
            if (firstDateLong + 3600000 * 10 > System.currentTimeMillis()) {
                firstDate = new Date(firstDateLong);
                typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
                // The date views are shown only when the chosen date's flag equals 1.
                configTextViewDate = detail.isFirstDate == 1;
            } else {
                firstDate = new Date(Long.parseLong(detail.secondDate));
                typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
                configTextViewDate = detail.isSecondDate == 1;
            }
            // The pattern uses the default locale, so the month appears as that locale's
            // abbreviated name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MMM.yy HH:mm");
            String dateText = dateFormat.format(firstDate);

            tmpOrder = new Order(
                    detail._id, teethText, detail.patientSoname, typeDateText, dateText,
                    configTextViewDate, detail.isSended, detail.secondDate, detail.isSecondDate,
                    isAllItemSelected, detail.isCombined == 1, detail.endPrice, detail.payed, detail.combinedDetailId);
            orders.add(tmpOrder);
        }

        if (mTeethWeakReference.get() != null && mTeethWeakReference.get() != null) {
            mTeethWeakReference.get().setText(Html.fromHtml(tmpOrder.teethText));
        }
        // Because the checkbox is not clickable, it only mirrors the Order's isSelected and does
        // not toggle itself when tapped.
        mCheckBoxWeakReference.get().setClickable(false);
        mCheckBoxWeakReference.get().setVisibility(View.VISIBLE);
        mCheckBoxWeakReference.get().setChecked(tmpOrder.isSelected);

        if (mTypeDateWeakReference.get() != null) {
            mTypeDateWeakReference.get().setVisibility(tmpOrder.configTextViewDate
                    ? View.VISIBLE : View.GONE);
            mTypeDateWeakReference.get().setText(tmpOrder.typeDateText);
        }
        if (mDateWeakReference.get() != null) {
            mDateWeakReference.get().setVisibility(tmpOrder.configTextViewDate
                    ? View.VISIBLE : View.GONE);
            mDateWeakReference.get().setText(tmpOrder.dateText);
        }
    }

    /**
     * Computes the quantity displayed for one prosthesis type from its tooth count and jaw flags.
     */
    private class TempCalculationTeeth {
        String idTypeProsthesis;
        int count = 0;
        int down_removable = 0;
        int upper_removable = 0;
        private TypeProsthesis tempTypeProsthesis;

        TempCalculationTeeth() {
        }

        /**
         * The type is looked up again on every call. A non-removable type (removable == 0) returns
         * its count, and a removable type returns the sum of its upper and lower flags, from 0 to
         * 2, ignoring the count.
         */
        public int start() {
            int resultPrice = 0;
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);

            resultPrice = tempTypeProsthesis.removable == 0 ? count :
                    ((down_removable == 1 ? 1 : 0) + (upper_removable == 1 ? 1 : 0));
            return resultPrice;
        }
    }
}
