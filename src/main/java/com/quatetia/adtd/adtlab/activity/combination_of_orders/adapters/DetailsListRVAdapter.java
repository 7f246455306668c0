/*
 * Binds a list of Detail records to selectable order cards and caches one Order view model per
 * position in the public orders list. onBindViewHolder reads either the raw Detail, on the first
 * bind of a position, or the cached Order, and sets the patient, payment and overdue indicators
 * itself. It then calls fillItem, which parses the detail's teeth JSON into counts per prosthesis
 * type, builds an HTML summary and a date line, and appends the new Order. fillItem also fills the
 * teeth text, the checkbox or combine icon, and the date views. The cache is positional, so entry
 * i must always belong to details.get(i).
 */
package com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters;

import android.annotation.SuppressLint;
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

public class DetailsListRVAdapter extends RecyclerView.Adapter<DetailsListRVAdapter.DetailsListViewHolder> {

    private static final String TAG = DetailsListRVAdapter.class.getSimpleName();

    /**
     * Source records, indexed the same way as orders; getItemCount reports their size, so orders
     * can be shorter until every position has been bound once.
     */
    private List<Detail> details;

    /**
     * Cache of built Order models that grows only through fillItem's add, so its size is the
     * number of positions already built. It is public, so code outside the adapter can read or
     * change entries, including the isSelected flag fillItem uses for the checkbox.
     */
    public List<Order> orders = new ArrayList<>();

    private OnItemClickListener clickListener;

    public DetailsListRVAdapter(List<Detail> details) {
        this.details = details;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @NonNull
    @Override
    public DetailsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_details_list_item, parent, false);
        return new DetailsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final DetailsListViewHolder detailsListViewHolder,
                                 int position) {
        Detail tempDetail = null;
        String id;
        int combinedDetailId;
        String patient;
        int isSent;
        String secondDate;
        int isSecondDate;
        double endPrice;
        double payed;

        // Items whose position is below orders.size() were already built and cached, so only the
        // first bind of a position reads the Detail. tempDetail stays null on the cached path,
        // which tells fillItem to reuse the cached Order. Skipped positions are built first, so
        // entry i always belongs to details.get(i).
        while (orders.size() < position) {
            fillItem(detailsListViewHolder.detailTeeth, detailsListViewHolder.detailTypeDate,
                    detailsListViewHolder.detailDate, detailsListViewHolder.checkBox,
                    detailsListViewHolder.imgCombine, details.get(orders.size()), orders.size());
        }
        // After the loop, orders.size() is either equal to position (not built yet, take the
        // Detail) or larger (cached, take the Order).
        if (orders.size() <= position) {
            tempDetail = details.get(position);
            id = tempDetail._id;
            combinedDetailId = tempDetail.combinedDetailId;
            patient = tempDetail.patientSoname;
            isSent = tempDetail.isSended;
            secondDate = tempDetail.secondDate;
            isSecondDate = tempDetail.isSecondDate;
            endPrice = tempDetail.endPrice;
            payed = tempDetail.payed;

            detailsListViewHolder.detailNumber.setText(String.format("№%s", tempDetail._id));
        } else {
            Order tempOrder = orders.get(position);
            id = tempOrder.detailId;
            combinedDetailId = tempOrder.combinedID;
            patient = tempOrder.patient;
            isSent = tempOrder.isSent;
            secondDate = tempOrder.secondDate;
            isSecondDate = tempOrder.isSecondDate;
            endPrice = tempOrder.endPrice;
            payed = tempOrder.payed;

            detailsListViewHolder.detailNumber.setText(String.format("№%s", tempOrder.detailId));
        }

        // The patient line shows only when the detail's own id equals its combinedDetailId as
        // text, for example id "42" with combinedDetailId 42, and the patient name is non-empty;
        // id "43" with combinedDetailId 42 hides it.
        if (patient != null && !patient.isEmpty() && id.equals(String.valueOf(combinedDetailId))) {
            detailsListViewHolder.patient.setVisibility(View.VISIBLE);
            detailsListViewHolder.patient.setText(
                    String.format("%s: %s",
                            ADTD_Application.getContext().getString(R.string.details_add_patient),
                            patient));
        } else {
            detailsListViewHolder.patient.setVisibility(View.GONE);
        }

        // Placeholders and id tags are set first; fillItem overwrites the text and visibility
        // later in the same bind.
        detailsListViewHolder.detailTeeth.setText(ADTD_Application.getResString(R.string.loading_text));
        detailsListViewHolder.detailTeeth.setTag(id);
        detailsListViewHolder
                .detailTypeDate.setText(ADTD_Application.getResString(R.string.loading_text));
        detailsListViewHolder.detailDate.setText("");

        detailsListViewHolder.detailTypeDate.setVisibility(View.VISIBLE);
        detailsListViewHolder.detailDate.setVisibility(View.VISIBLE);

        detailsListViewHolder.detailTypeDate.setTag(id);
        detailsListViewHolder.detailDate.setTag(id);

        // Payment icons apply only to sent orders (isSent 1): paid in full (endPrice equal to
        // payed) shows the paid icon, nothing paid shows the debt icon, and a partial payment such
        // as endPrice 100 with payed 40 shows neither.
        if (isSent == 1) {
            if (endPrice == payed) {
                detailsListViewHolder.imgPayedOrder.setVisibility(View.VISIBLE);
                detailsListViewHolder.imgIndebtedOrder.setVisibility(View.GONE);
            } else {
                if (payed == 0) {
                    detailsListViewHolder.imgPayedOrder.setVisibility(View.GONE);
                    detailsListViewHolder.imgIndebtedOrder.setVisibility(View.VISIBLE);
                } else {
                    detailsListViewHolder.imgPayedOrder.setVisibility(View.GONE);
                    detailsListViewHolder.imgIndebtedOrder.setVisibility(View.GONE);
                }
            }
        } else {
            detailsListViewHolder.imgPayedOrder.setVisibility(View.GONE);
            detailsListViewHolder.imgIndebtedOrder.setVisibility(View.GONE);
        }

        // secondDate holds epoch milliseconds as a string; a non-numeric value throws
        // NumberFormatException here.
        long firstDateLong = Long.parseLong(secondDate);
        // 60 * 60 * 10 * 1000 is 36,000,000 ms, which is 10 hours. The criterion holds when the
        // second date is flagged and more than 10 hours have passed since it.
        boolean secondCriterion = isSecondDate == 1 &&
                (60 * 60 * 10 * 1000 + firstDateLong) < System.currentTimeMillis();

        // The out-of-date icon is shown only for orders not yet sent.
        detailsListViewHolder.imgOutOfDate
                .setVisibility(isSent == 0 && secondCriterion ? View.VISIBLE : View.GONE);

        // tempDetail is null on the cached path, which makes fillItem reuse orders.get(position)
        // instead of building a new Order.
        fillItem(detailsListViewHolder.detailTeeth,
                detailsListViewHolder.detailTypeDate,
                detailsListViewHolder.detailDate,
                detailsListViewHolder.checkBox,
                detailsListViewHolder.imgCombine,
                tempDetail,
                position);

    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * Builds the Order for a position from detail, or reuses the cached one when detail is null,
     * then writes it into the given views. A new Order is appended, so callers must pass position
     * == orders.size() whenever detail is non-null.
     */
    private void fillItem(TextView teethTextView,
                          TextView typeDateTextView,
                          TextView dateTextView,
                          CheckBox checkBox,
                          ImageView imgCombine,
                          Detail detail,
                          int position) {
        // The views are held through weak references; only the teeth and date views are checked
        // for null before use.
        WeakReference<TextView> mTeethWeakReference = new WeakReference<>(teethTextView);
        WeakReference<TextView> mTypeDateWeakReference = new WeakReference<>(typeDateTextView);
        WeakReference<TextView> mDateWeakReference = new WeakReference<>(dateTextView);
        WeakReference<CheckBox> mCheckBoxWeakReference = new WeakReference<>(checkBox);
        WeakReference<ImageView> mImgWeakReference = new WeakReference<>(imgCombine);

        Order tmpOrder;

        if (detail == null) {
            tmpOrder = orders.get(position);
        } else {
            // tempTypesProsthesis maps a type id to its displayed count, the upper and down maps
            // flag that a type has a tooth in that jaw, and the name and color maps hold one
            // database lookup per type.
            HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
            HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
            HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();

            HashMap<String, String> typeProsthesisList = new HashMap<>();
            HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();

            JSONObject dataJsonObj;
            try {
                // detail.teeth is expected to be a JSON object whose "teeth" array holds objects
                // with "typeProsthesis" and "tooth" fields. A JSONException ends the parse but
                // keeps the types collected so far.
                dataJsonObj = new JSONObject(detail.teeth);
                JSONArray teeth = dataJsonObj.getJSONArray("teeth");
                String typeProsthesisIdTemp, teethNumberTemp;
                int teethNumberInt;
                TypesProsthesisDataSource tempTypesProsthesisDS;
                TypeProsthesis tempTypeProsthesis;
                TempCalculationTeeth tempCalculation;

                for (int i = 0; i < teeth.length(); i++) {
                    JSONObject tooth = teeth.getJSONObject(i);
                    typeProsthesisIdTemp = tooth.getString("typeProsthesis");
                    teethNumberTemp = tooth.getString("tooth");

                    int typeProsthesisTeethCount = 0;

                    if (tempTypesProsthesis.containsKey(typeProsthesisIdTemp))
                        typeProsthesisTeethCount = tempTypesProsthesis.get(typeProsthesisIdTemp);

                    teethNumberInt = Integer.parseInt(teethNumberTemp);
                    // Tooth numbers 11 to 28 mark the type as having upper-jaw teeth and 31 to 48
                    // as having lower-jaw teeth; other numbers are still counted but flag no jaw.
                    if (teethNumberInt >= 11 && teethNumberInt <= 28) {
                        tempTeethNumbersUpper.put(typeProsthesisIdTemp, 1);
                    }
                    if (teethNumberInt >= 31 && teethNumberInt <= 48) {
                        tempTeethNumbersDown.put(typeProsthesisIdTemp, 1);
                    }

                    tempTypesProsthesis.put(typeProsthesisIdTemp, ++typeProsthesisTeethCount);

                    // After every tooth, each type's stored value is replaced by
                    // TempCalculationTeeth.start(). For a removable type with teeth 11 and 12, the
                    // first tooth stores 1 (upper jaw only), and the second raises it to 2 before
                    // start() sets it back to 1. Non-removable types keep their plain count.
                    for (String key : tempTypesProsthesis.keySet()) {
                        tempCalculation = new TempCalculationTeeth();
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

                    // Name and color are fetched once per type id; the returned TypeProsthesis is
                    // used without a null check.
                    if (!typeProsthesisList.containsKey(typeProsthesisIdTemp)) {
                        tempTypesProsthesisDS = TypesProsthesisDataSource.getInstance();
                        tempTypeProsthesis = tempTypesProsthesisDS
                                .getTypeProsthesisById(typeProsthesisIdTemp);
                        typeProsthesisList.put(typeProsthesisIdTemp, tempTypeProsthesis.name);
                        typeProsthesisColorList
                                .put(typeProsthesisIdTemp, tempTypeProsthesis.colorTypeProsthesis);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String teethText = "";
            // Builds one entry per type. The color is masked to its low 24 bits and printed as six
            // hex digits, so 0xFF336699 becomes "#336699". HashMap order decides the order of the
            // lines.
            for (String key : tempTypesProsthesis.keySet()) {
                teethText += "<font color=\"" + String.format("#%06X",
                                0xFFFFFF & typeProsthesisColorList.get(key)) + "\">" +
                        typeProsthesisList.get(key) + "</font> - "
                        + String.format(
                        ADTD_Application.getResString(R.string.countFormat),
                        tempTypesProsthesis.get(key)) +
                        ", <br>";
            }

            // Removes the trailing ", <br>", which is 6 characters long. When no types were parsed
            // the text is empty and the cut is skipped.
            if (teethText.length() > 2) {
                teethText = teethText.substring(0, teethText.length() - 6);
            }

            teethText += "</b></body></html>";

            boolean configTextViewDate;
            Date firstDate;
            String typeDateText;
            long firstDateLong = Long.parseLong(detail.firstDate);

            // While the first date plus 10 hours is still in the future, the card shows the first
            // date and its isFirstDate flag. For example, a first date 8 hours ago still shows;
            // one 11 hours ago switches to the second date and isSecondDate.
            if ((60 * 60 * 10 * 1000 + firstDateLong) > System.currentTimeMillis()) {
                firstDate = new Date(firstDateLong);
                typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
                configTextViewDate = detail.isFirstDate == 1;
            } else {
                firstDate = new Date(Long.parseLong(detail.secondDate));
                typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
                configTextViewDate = detail.isSecondDate == 1;
            }

            // The month is shown as an abbreviation in the device's default locale.
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MMM.yy HH:mm");
            String dateText = dateFormat.format(firstDate);

            //Initialise Order
            tmpOrder = new Order(detail._id,
                    teethText,
                    detail.patientSoname,
                    typeDateText,
                    dateText,
                    configTextViewDate,
                    detail.isSended,
                    detail.secondDate,
                    detail.isSecondDate,
                    false,
                    detail.isCombined == 1,
                    detail.endPrice,
                    detail.payed,
                    detail.combinedDetailId);
            // Appending keeps entry i aligned with details.get(i) only because onBindViewHolder
            // builds skipped positions in order first.
            orders.add(tmpOrder);
        }

        //Fill View contains Teeth
        if (mTeethWeakReference.get() != null) {
            mTeethWeakReference.get().setText(Html.fromHtml(tmpOrder.teethText));
        }

        // The checkbox only shows selection; taps reach the whole item view through
        // DetailsListViewHolder.onClick.
        mCheckBoxWeakReference.get().setClickable(false);

        // A combined order that is not selected shows the combine icon in place of the checkbox. A
        // selected order, or one that is not combined, shows the checkbox checked according to
        // isSelected.
        if (tmpOrder.isCombined) {
            if (!tmpOrder.isSelected) {
                mCheckBoxWeakReference.get().setVisibility(View.GONE);
                mImgWeakReference.get().setVisibility(View.VISIBLE);
            } else {
                mImgWeakReference.get().setVisibility(View.GONE);
                mCheckBoxWeakReference.get().setVisibility(View.VISIBLE);
                mCheckBoxWeakReference.get().setChecked(tmpOrder.isSelected);
            }
        } else {
            mImgWeakReference.get().setVisibility(View.GONE);
            mCheckBoxWeakReference.get().setVisibility(View.VISIBLE);
            mCheckBoxWeakReference.get().setChecked(tmpOrder.isSelected);
        }

        //Fill View contains textTypeDate
        mTypeDateWeakReference.get().setVisibility(tmpOrder.configTextViewDate ?
                View.VISIBLE : View.GONE);
        // The label's visibility follows configTextViewDate, which is the isFirstDate or
        // isSecondDate flag chosen when the Order was built.
        mTypeDateWeakReference.get().setText(tmpOrder.typeDateText);

        //Fill View contains textDate
        if (mDateWeakReference.get() != null) {
            mDateWeakReference.get().setVisibility(tmpOrder.configTextViewDate ?
                    View.VISIBLE : View.GONE);
            mDateWeakReference.get().setText(tmpOrder.dateText);
        }

    }

    /**
     * Non-static inner class, so onClick can reach the adapter's clickListener.
     */
    public class DetailsListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        CardView cardView;
        TextView detailNumber;
        TextView detailTeeth;
        TextView patient;
        TextView detailTypeDate;
        TextView detailDate;
        ImageView imgPayedOrder;
        ImageView imgOutOfDate;
        ImageView imgIndebtedOrder;
        CheckBox checkBox;
        ImageView imgCombine;

        DetailsListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.details_list_item_cv);
            detailNumber = itemView.findViewById(R.id.details_list_item_number);
            detailTeeth = itemView.findViewById(R.id.details_list_item_teeth);
            patient = itemView.findViewById(R.id.details_list_item_patient);
            detailTypeDate = itemView.findViewById(R.id.details_list_item_type_date);
            detailDate = itemView.findViewById(R.id.details_list_item_date);
            imgPayedOrder = itemView.findViewById(R.id.details_list_item_imageViewYES);
            imgOutOfDate = itemView.findViewById(R.id.details_list_item_imageViewNO);
            imgIndebtedOrder = itemView.findViewById(R.id.details_list_item_imageViewDebt);
            checkBox = itemView.findViewById(R.id.details_list_item_ch_box);
            imgCombine = itemView.findViewById(R.id.details_list_item_image_combined);

            // The whole card is the click target and reports the holder's current adapter
            // position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Computes the count shown for one prosthesis type from the teeth seen so far, reading the
     * type from TypesProsthesisDataSource on each call.
     */
    private class TempCalculationTeeth {
        String idTypeProsthesis;
        int count = 0;
        int down_removable = 0;
        int upper_removable = 0;
        private TypeProsthesis tempTypeProsthesis;

        public int start() {
            int resultPrice;
            TypesProsthesisDataSource tempTypesProsthesisDS;

            tempTypesProsthesisDS = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = tempTypesProsthesisDS.getTypeProsthesisById(idTypeProsthesis);

            // A non-removable type (removable 0) returns its tooth count. Otherwise it returns the
            // number of jaws used, 0 to 2: teeth 14, 16 and 36 give 2.
            if (tempTypeProsthesis.removable == 0) {
                resultPrice = count;
            } else {
                resultPrice = (down_removable == 1 ? 1 : 0) + (upper_removable == 1 ? 1 : 0);
            }
            return resultPrice;
        }
    }

}
