/*
 * Binds a list of Detail records to cards in two stages. onBindViewHolder first fills the id, the
 * status icons and placeholder texts on the main thread. It then starts a DataLoader AsyncTask,
 * which builds the colored teeth summary and the date text in the background. The loader holds the
 * holder's views only through weak references. Its result is dropped for any view that has been
 * collected or rebound to another detail. Click listeners are read when the click happens and
 * receive the Detail at the holder's current adapter position, not the one it was bound at.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for details list
 */
public class DetailsListRVAdapter extends RecyclerView.Adapter<DetailsListRVAdapter.DetailsListViewHolder> {

    private static final String TAG = ".activity.details.fragment.data.DetailsListRVAdapter";
    /**
     * Used by reference for the item count, for binding and for click lookups. Replacing or
     * changing it without a RecyclerView notify call leaves the shown rows out of step with the
     * data.
     */
    public List<Detail> details;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Compared only with ConstantsValues.TEMP_DETAIL. Only that type gets a long-click handler.
     */
    private int typeDetail = 0;
    /**
     * if true, then shows (paid/not) by isSended and payed.
     * if false, then shows (paid/not) by fullPayment.
     */
    private boolean isAdmin;

    /**
     * The list is stored as given, so later changes to it by the caller show up here.
     */
    public DetailsListRVAdapter(List<Detail> details, int typeDetail, boolean isAdmin) {
        this.details = details;
        this.typeDetail = typeDetail;
        this.isAdmin = isAdmin;
    }

    /**
     * Set click listener
     *
     * @param listener listener
     */
    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Set long click listener
     *
     * @param listener listener
     */
    public void setItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    @Override
    public DetailsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_list_item, parent, false);
        return new DetailsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DetailsListViewHolder detailsListViewHolder, int position) {
        Detail tempDetail = details.get(position);

        Log.d(TAG, "bind detail = " + tempDetail);

        String s = String.valueOf(position + 1) + ")";
        // The card shows the detail's own _id, not its place in the list.
        detailsListViewHolder.detailNumber.setText("№" + tempDetail._id);
        detailsListViewHolder.detailTeeth.setText(ADTD_Application.getResString(R.string.loading_text));
        // Holders are recycled, so each text view is tagged with the detail id. A late DataLoader
        // result only writes to a view whose tag still equals the id of the detail it was
        // loaded for.
        detailsListViewHolder.detailTeeth.setTag(tempDetail._id);
        detailsListViewHolder.detailTypeDate.setText(ADTD_Application.getResString(R.string.loading_text));
        // Cleared so a recycled holder does not show the previous detail's date while the loader
        // runs.
        detailsListViewHolder.detailDate.setText("");
        // Both date views are made visible again because an earlier loader may have hidden them
        // for another detail.
        detailsListViewHolder.detailTypeDate.setVisibility(View.VISIBLE);
        detailsListViewHolder.detailDate.setVisibility(View.VISIBLE);
        detailsListViewHolder.detailTypeDate.setTag(tempDetail._id); //for control if id same
        detailsListViewHolder.detailDate.setTag(tempDetail._id); //for control if id same

        // The long-click handler returns true even when no listener is set, so the long press is
        // always consumed.
        if (typeDetail == ConstantsValues.TEMP_DETAIL) {
            detailsListViewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is looked up again at click time and NO_POSITION is skipped, so
                    // a row that is being removed or moved never indexes the list with -1.
                    if (itemLongClickListener != null && detailsListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Log.d(TAG, "itemLongClickListener.onItemLongClicked");
                        itemLongClickListener.onItemLongClicked(details.get(detailsListViewHolder.getAdapterPosition()));
                    }
                    return true;
                }
            });
        }

        // The handler is attached again on every bind, so it always closes over the current
        // holder.
        detailsListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && detailsListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    Log.d(TAG, "itemClickListener.onItemClicked");
                    itemClickListener.onItemClicked(details.get(detailsListViewHolder.getAdapterPosition()));
                }
            }
        });

        if (tempDetail.isCombined == 1) {
            detailsListViewHolder.detailCombined.setVisibility(View.VISIBLE);
        } else {
            detailsListViewHolder.detailCombined.setVisibility(View.GONE);
        }

        // show if need to synchronization
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
        // The sync marker needs at least one of nearby or SMS sync to be enabled. With both off it
        // stays hidden even when needSync is 1.
        if (!isWifiSyncEnabled && !isSMSSyncEnabled) {
            detailsListViewHolder.detailNeedSync.setVisibility(View.GONE);
        } else if (tempDetail.needSync == 1) {
            detailsListViewHolder.detailNeedSync.setVisibility(View.VISIBLE);
        } else {
            detailsListViewHolder.detailNeedSync.setVisibility(View.GONE);
        }

        // For admins the tick needs the detail to be sent and endPrice == payed, and the debt icon
        // needs it to be sent with payed == 0. The equality is tested first, so endPrice 0 and
        // payed 0 shows the tick. endPrice 100 with payed 40 shows neither, and so does any detail
        // that is not sent.
        if (isAdmin) {
            if (tempDetail.isSended == 1) {
                if (tempDetail.endPrice == tempDetail.payed) {
                    detailsListViewHolder.detailSent.setVisibility(View.VISIBLE);
                    detailsListViewHolder.detailInDebt.setVisibility(View.GONE);

                } else if (tempDetail.payed == 0) {
                    detailsListViewHolder.detailSent.setVisibility(View.GONE);
                    detailsListViewHolder.detailInDebt.setVisibility(View.VISIBLE);
                } else {
                    detailsListViewHolder.detailSent.setVisibility(View.GONE);
                    detailsListViewHolder.detailInDebt.setVisibility(View.GONE);
                }
            } else {
                detailsListViewHolder.detailSent.setVisibility(View.GONE);
                detailsListViewHolder.detailInDebt.setVisibility(View.GONE);
            }
        } else {
            // Non-admins see the tick only from fullPayment, and never see the debt icon.
            detailsListViewHolder.detailSent.setVisibility(tempDetail.fullPayment == 1 ? View.VISIBLE : View.GONE);
            detailsListViewHolder.detailInDebt.setVisibility(View.GONE);
        }
        // secondDate must hold epoch milliseconds as text. A non-numeric value throws
        // NumberFormatException and aborts the bind.
        long firstDateLong = Long.parseLong(tempDetail.secondDate);
        boolean secondCriterion;
        // True only when the second date is enabled and more than ten hours (36,000,000 ms) have
        // passed since it. For example, a second date 11 hours ago gives true and one 9 hours ago
        // gives false.
        if (tempDetail.isSecondDate == 1 && (firstDateLong + 10 * 60 * 60 * 1000 < System.currentTimeMillis())) {
            secondCriterion = true;
        } else {
            secondCriterion = false;
        }
        // The not-sent icon uses isSended for admins and fullPayment for others. Both cases also
        // need secondCriterion.
        if (isAdmin) {
            detailsListViewHolder.detailNoSent.setVisibility(tempDetail.isSended == 0 && secondCriterion ? View.VISIBLE : View.GONE);
        } else {
            detailsListViewHolder.detailNoSent.setVisibility(tempDetail.fullPayment == 0 && secondCriterion ? View.VISIBLE : View.GONE);
        }

        // The bound position is passed along; onPostExecute checks the loaded detail's id
        // against the view tags.
        DataLoader dataLoader = new DataLoader(detailsListViewHolder.detailTeeth, detailsListViewHolder.detailTypeDate, detailsListViewHolder.detailDate, detailsListViewHolder.detailCombined, tempDetail, position);
        // execute() queues the task on AsyncTask's default serial executor, so loaders for many
        // rows run one after another.
        dataLoader.execute();
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * Interface for click listener
     */
    public interface OnItemClickListener {
        void onItemClicked(Detail detail);
    }

    /**
     * Interface for long click listener
     */
    public interface OnItemLongClickListener {
        void onItemLongClicked(Detail detail);
    }

    /**
     * Builds its strings in doInBackground and stores them in fields. onPostExecute reads those
     * fields on the main thread and applies them.
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {

        /**
         * Weak references let a pending task avoid keeping detached views alive.
         */
        private WeakReference<TextView> mTeethWeakReference;
        private WeakReference<TextView> mTypeDateWeakReference;
        private WeakReference<TextView> mDateWeakReference;
        private WeakReference<ImageView> mCombinedWeakReference;

        private String teethText;
        private String typeDateText;
        private String dateText;
        /**
         * Chosen in the background together with the date. It controls the visibility of both date
         * views.
         */
        private boolean configTextViewDate = false;
        private Detail detail;
        private int position;

        public DataLoader(TextView teeth, TextView typeDate, TextView date, ImageView combined, Detail detail, int position) {
            this.detail = detail;
            this.position = position;
            mTeethWeakReference = new WeakReference<>(teeth);
            mTypeDateWeakReference = new WeakReference<>(typeDate);
            mDateWeakReference = new WeakReference<>(date);
            mCombinedWeakReference = new WeakReference<>(combined);
        }

        @Override
        protected Void doInBackground(Void... params) {
            //getting data
            HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
            HashMap<String, String> typeProsthesisList = new HashMap<>();
            HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();

            // Fills the three maps, which the loop below reads with the same key to get a count, a
            // display name and a color.
            OrderVisualiser.countTypeProsthesis(detail, tempTypesProsthesis, typeProsthesisList, typeProsthesisColorList);

            //setting teeth
            teethText = "";
            // HashMap iteration order is unspecified, so the order of the entries is not
            // guaranteed.
            for (String key : tempTypesProsthesis.keySet()) {
                // The color is masked to its low 24 bits, dropping alpha, and printed as six hex
                // digits. For example, 0xFF3366CC becomes "#3366CC".
                teethText += "<font color=\"" + String.format("#%06X", (0xFFFFFF & typeProsthesisColorList.get(key))) + "\">";
                teethText += typeProsthesisList.get(key) + "</font>";
                teethText += " - ";
                teethText += String.format(ADTD_Application.getResString(R.string.countFormat), tempTypesProsthesis.get(key));
                teethText += ", <br>";
            }
            // Each entry ends with ", <br>", which is six characters, and that trailing separator
            // is cut off. With no entries the string stays "" and nothing is cut.
            if (teethText.length() > 2) {
                teethText = teethText.substring(0, teethText.length() - 6);
            }
            teethText += "</b></body></html>";

            //setting date
            Date date;
            // firstDate must also parse as epoch milliseconds.
            long firstDateLong = Long.parseLong(detail.firstDate);

            // Less than ten hours after the first date, or at any time before it, the first date
            // is shown and its visibility follows isFirstDate. For example, a first date 6 hours
            // ago takes this branch. Later, the second date is shown and follows isSecondDate.
            if (firstDateLong + 10 * 60 * 60 * 1000 > System.currentTimeMillis()) {
                date = new Date(firstDateLong);
                typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
                configTextViewDate = detail.isFirstDate == 1;
            } else {
                date = new Date(Long.parseLong(detail.secondDate));
                typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
                configTextViewDate = detail.isSecondDate == 1;
            }
            // The month name and time use the device's default locale and time zone.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd.MMM.yy HH:mm");
            dateText = format.format(date);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so touching the views here is allowed.
            super.onPostExecute(aVoid);

            // Each view may have been collected or rebound to another detail. Only a live view
            // whose tag matches the id of the loaded detail is updated.
            if (mTeethWeakReference != null && mTeethWeakReference.get() != null) {
                // The tag was set to _id at bind time. equals fails once the holder is rebound to
                // a different id.
                if (detail._id.equals(mTeethWeakReference.get().getTag())) {
                    mTeethWeakReference.get().setText(Html.fromHtml(teethText));
                }
            }
            Log.d("my_logs", "isAdmin =" + isAdmin + " isCombined =" + detail.isCombined);
            if (mTypeDateWeakReference != null && mTypeDateWeakReference.get() != null) {
                if (detail._id.equals(mTypeDateWeakReference.get().getTag())) {
                    // Visibility and text come from the same loader run, so the label and the date
                    // always match.
                    mTypeDateWeakReference.get().setVisibility(configTextViewDate ? View.VISIBLE : View.GONE);
                    mTypeDateWeakReference.get().setText(typeDateText);
                }
            }
            if (mDateWeakReference != null && mDateWeakReference.get() != null) {
                if (detail._id.equals(mDateWeakReference.get().getTag())) {
                    mDateWeakReference.get().setVisibility(configTextViewDate ? View.VISIBLE : View.GONE);
                    mDateWeakReference.get().setText(dateText);
                }
            }
        }
    }

    /**
     * start() loads the prosthesis type for idTypeProsthesis, which must be set first. For a
     * non-removable type it returns count, for example 4 gives 4. For a removable type it returns
     * one for each removable flag equal to 1, so down 1 and upper 0 give 1.
     */
    private class TempCalculationTeeth {
        int count = 0;
        int down_removable = 0;
        int upper_removable = 0;
        String idTypeProsthesis;
        private TypeProsthesis tempTypeProsthesis;

        public int start() {
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);

            int resultPrice = 0;
            if (tempTypeProsthesis.removable == 0) {
                resultPrice = count;
            } else {
                resultPrice += down_removable == 1 ? 1 : 0;
                resultPrice += upper_removable == 1 ? 1 : 0;
            }
            return resultPrice;
        }
    }

    /**
     * ViewHolder class
     */
    static class DetailsListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once in the constructor so that binding needs no findViewById calls.
         */
        CardView cardView;
        TextView detailNumber;
        TextView detailTeeth;
        TextView detailTypeDate;
        TextView detailDate;
        ImageView detailSent;
        ImageView detailNoSent;
        ImageView detailInDebt;
        ImageView detailNeedSync;
        ImageView detailCombined;

        /**
         * The casts require details_list_item to contain these ids with these view types.
         */
        DetailsListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.v2_details_list_item_cv);
            detailNumber = (TextView) itemView.findViewById(R.id.details_list_item_number);
            detailTeeth = (TextView) itemView.findViewById(R.id.v2_details_list_item_teeth);
            detailTypeDate = (TextView) itemView.findViewById(R.id.v2_details_list_item_type_date);
            detailDate = (TextView) itemView.findViewById(R.id.v2_details_list_item_date);
            detailSent = (ImageView) itemView.findViewById(R.id.v2_details_list_item_imageViewYES);
            detailNoSent = (ImageView) itemView.findViewById(R.id.v2_details_list_item_imageViewNO);
            detailInDebt = (ImageView) itemView.findViewById(R.id.details_list_item_imageViewDebt);
            detailNeedSync = (ImageView) itemView.findViewById(R.id.details_list_item_image_need_sync);
            detailCombined = (ImageView) itemView.findViewById(R.id.details_list_item_image_combined);
        }
    }
}
