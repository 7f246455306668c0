/*
 * Lists details with a running number, an outstanding credit and, once a background task finishes,
 * a colored per-prosthesis-type summary of the teeth plus one date. onBindViewHolder fills the
 * cheap parts at once: the number, endPrice minus payed, and loading placeholders. It then tags
 * the teeth and date views with the detail id and starts a DataLoader. The loader parses the
 * detail's teeth JSON off the UI thread and counts teeth per type through TempCalculationTeeth,
 * looking names and colors up in TypesProsthesisDataSource. It writes results back only into views
 * whose tag still matches the detail now at its position.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsListRVAdapter extends
        RecyclerView.Adapter<DetailsListRVAdapter.DetailsListViewHolder> {

    /**
     * Held by reference; DataLoader reads it again in onPostExecute to check that a view still
     * shows the same detail, so changing it while loaders run changes that check.
     */
    private List<Detail> details;
    private OnItemClickListener itemClickListener;
    /**
     * When false, the date views are hidden at bind time and the loader leaves them untouched.
     */
    private boolean isLargeScreen;

    /**
     * Used only to read the short currency symbol for the credit text.
     */
    private Context context;

    public interface OnItemClickListener {
        void onItemClicked(Detail detail);
    }
    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public DetailsListRVAdapter(List<Detail> details, boolean isLargeScreen, Context context) {
        this.details = details;
        this.isLargeScreen = isLargeScreen;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DetailsListViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_account_money_credit_list_item, parent, false);
        return new DetailsListViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DetailsListViewHolder detailsListViewHolder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Detail tempDetail = details.get(position);
        String text;
        // Shows the one-based list position, e.g. position 0 becomes "1)".
        text = String.valueOf(position + 1) + ")";
        detailsListViewHolder.detailNumber.setText(text);

        // Placeholder until the loader delivers the summary; because holders are recycled, this
        // also clears text left from an earlier detail.
        detailsListViewHolder.detailTeeth.setText(ADTD_Application.getResString(R.string.loading_text));

        //setting tag to textFields to identify and check that they still relevant
        detailsListViewHolder.detailTeeth.setTag(tempDetail._id);

        if (isLargeScreen) {
            detailsListViewHolder.detailTypeDate.setText(ADTD_Application.getResString(R.string.loading_text));
            detailsListViewHolder.detailDate.setText("");

            detailsListViewHolder.detailTypeDate.setVisibility(View.VISIBLE);
            detailsListViewHolder.detailDate.setVisibility(View.VISIBLE);

            // Tagged only on large screens; on small screens onPostExecute skips these views
            // anyway.
            detailsListViewHolder.detailTypeDate.setTag(tempDetail._id);
            detailsListViewHolder.detailDate.setTag(tempDetail._id);
        } else {
            detailsListViewHolder.detailTypeDate.setVisibility(View.GONE);
            detailsListViewHolder.detailDate.setVisibility(View.GONE);
        }

        // Looks up the position at click time, since the bound position may be stale after
        // changes; NO_POSITION means the holder is detached from any item.
        detailsListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && detailsListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    Log.d("111", "pressed");
                    itemClickListener.onItemClicked(details.get(detailsListViewHolder.getAdapterPosition()));
                }
            }
        });

        // Outstanding amount, endPrice minus payed, formatted with the money pattern followed by
        // the currency suffix.
        text  = String.format(
                ADTD_Application.getResString(R.string.moneyFormat)
                        + SharedPreferenceHelper.getShortCurrency(context),
                (tempDetail.endPrice - tempDetail.payed));
        detailsListViewHolder.credit.setText(text);

        // A new loader starts on every bind, even when a holder is rebound; an older loader for
        // that holder still finishes, but the tag check in onPostExecute stops it from overwriting
        // the new contents.
        new DataLoader(
                detailsListViewHolder.detailTeeth,
                detailsListViewHolder.detailTypeDate,
                detailsListViewHolder.detailDate,
                tempDetail,
                position
        ).execute();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return details.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class DetailsListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView detailNumber;
        TextView detailTeeth;
        TextView detailTypeDate;
        TextView detailDate;
        TextView credit;

        DetailsListViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(
                    R.id.v2_account_money_credit_list_item_cv);
            this.detailNumber = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_number);
            this.detailTeeth = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_teeth);

            this.detailTypeDate = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_type_date);
            this.detailDate = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_date);
            this.credit = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_credit);
        }
    }

    /**
     * Computes the teeth summary and date texts for one detail in doInBackground and applies them
     * in onPostExecute on the UI thread; the four result fields carry the data from one step to
     * the other.
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {

        private boolean configTextViewDate;
        private String teethText;
        private String typeDateText;
        private String dateText;

        private Detail detail;
        /**
         * Adapter position at bind time, used later to fetch the detail now at that slot for the
         * tag check.
         */
        private int position;
        /**
         * Weak references keep a pending task from holding recycled or destroyed views alive; a
         * cleared reference makes onPostExecute skip that view.
         */
        private WeakReference<TextView> mTeethWeakReference;
        private WeakReference<TextView> mTypeDateWeakReference;
        private WeakReference<TextView> mDateWeakReference;

        public DataLoader(
                TextView teethTextView,
                TextView typeDateTextView,
                TextView dateTextView,
                Detail detail,
                int position) {
            super();

            configTextViewDate = false;

            this.detail = detail;
            this.position = position;
            mTeethWeakReference = new WeakReference<>(teethTextView);
            mTypeDateWeakReference = new WeakReference<>(typeDateTextView);
            mDateWeakReference = new WeakReference<>(dateTextView);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String typeProsthesisIdTemp;
            String teethNumberTemp;
            int typeProsthesisTeethCount;
            int teethNumberInt;

            // Per type id, the running tooth count, replaced after each tooth by the result of
            // TempCalculationTeeth.
            HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
            // Type ids found on an upper tooth, numbered 11 to 28; the stored value is always 1.
            HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
            // Same for lower teeth, numbered 31 to 48; a tooth outside both ranges still counts
            // but marks neither jaw.
            HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();

            // Name and color per type id, fetched from the data source once per type.
            HashMap<String, String> typeProsthesisList = new HashMap<>();
            HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();

            JSONObject dataJsonObj;
            try {
                // detail.teeth must be a JSON object with a "teeth" array whose entries hold
                // "typeProsthesis" and "tooth", the latter an integer string.
                dataJsonObj = new JSONObject(detail.teeth);
                JSONArray teeth = dataJsonObj.getJSONArray("teeth");

                for (int index = 0;  index < teeth.length(); index++) {
                    typeProsthesisTeethCount = 0;
                    JSONObject tooth = teeth.getJSONObject(index);
                    typeProsthesisIdTemp = tooth.getString("typeProsthesis");
                    teethNumberTemp = tooth.getString("tooth");

                    // Resumes from the stored value, which for a removable type is already its jaw
                    // count rather than its raw tooth count.
                    if (tempTypesProsthesis.containsKey(typeProsthesisIdTemp)) {
                        typeProsthesisTeethCount = tempTypesProsthesis.get(typeProsthesisIdTemp);
                    }
                    teethNumberInt = Integer.parseInt(teethNumberTemp);
                    if ((teethNumberInt >= 11 ) && (teethNumberInt <= 28)) {
                        tempTeethNumbersUpper.put(typeProsthesisIdTemp, 1);
                    } if ((teethNumberInt >= 31 ) && (teethNumberInt <= 48)) {
                        tempTeethNumbersDown.put(typeProsthesisIdTemp, 1);
                    }
                    typeProsthesisTeethCount++;
                    tempTypesProsthesis.put(typeProsthesisIdTemp, typeProsthesisTeethCount);

                    //Removable discount calculating(sale ... two removable counts as one)
                    for (String key : tempTypesProsthesis.keySet()) {

                        // Every type seen so far is recalculated after each tooth. Example: a
                        // removable type on teeth 31, 32 and 41 ends at 1 (lower jaw only), and
                        // adding tooth 21 makes it 2; a non-removable type on teeth 11 and 12
                        // stays at 2.
                        TempCalculationTeeth tempCalculation = new TempCalculationTeeth();
                        tempCalculation.idTypeProsthesis = key;
                        tempCalculation.count = tempTypesProsthesis.get(key);

                        if (tempTeethNumbersUpper.containsKey(key)) {
                            // we don't need to save concrete size - just need to know that we
                            // need to make discount
                            tempCalculation.upper_removable = tempTeethNumbersUpper.get(key);
                        }
                        if (tempTeethNumbersDown.containsKey(key)) {
                            // we don't need to save concrete size - just need to know that we
                            // need to make discount
                            tempCalculation.down_removable = tempTeethNumbersDown.get(key);
                        }
                        tempTypesProsthesis.put(key, tempCalculation.start());
                    }

                    // Only the first tooth of a type triggers the lookup.
                    if (!typeProsthesisList.containsKey(typeProsthesisIdTemp)) {
                        final TypesProsthesisDataSource typesProsthesisDataSource =
                                TypesProsthesisDataSource.getInstance();
                        TypeProsthesis tempTypeProsthesis =
                                typesProsthesisDataSource.getTypeProsthesisById(
                                        typeProsthesisIdTemp);
                        typeProsthesisList.put(typeProsthesisIdTemp, tempTypeProsthesis.name);
                        typeProsthesisColorList.put(typeProsthesisIdTemp, tempTypeProsthesis.colorTypeProsthesis);
                    }
                }

            } catch (JSONException e) {
                // On malformed JSON the stack trace is printed and the summary is built from
                // whatever was collected before the failure, possibly nothing.
                e.printStackTrace();
            }

            teethText = "";
            for (String key : tempTypesProsthesis.keySet()) {
                // Each type becomes a font tag in its color with its name, then " - " and the
                // formatted count, then ", <br>". The mask drops the alpha byte and %06X pads to
                // six hex digits, e.g. 0xFF00AA00 gives "#00AA00".
                teethText +=
                        "<font color=\"" + String.format("#%06X",
                                (0xFFFFFF & typeProsthesisColorList.get(key)))
                                + "\">"
                                + typeProsthesisList.get(key)
                                + "</font>"
                                + " - " + String.format(
                                ADTD_Application.getResString(
                                        R.string.countFormat),
                                tempTypesProsthesis.get(key)
                        ) + ", "
                                + "<br>"
                ;
            }

            // Cuts the last 6 characters, exactly the final ", <br>" separator; with no types the
            // string is empty and nothing is cut.
            if (teethText.length() > 2) {
                teethText = teethText.substring(0, teethText.length() - 6);
            }

            teethText += "</b></body></html>";

            //Config time text
            Date firstDateDate;
            // firstDate and secondDate are epoch milliseconds stored as strings. 10*60*60*1000 is
            // 36,000,000 ms, so a first date 2 hours ago or in the future is shown, while one 12
            // hours ago switches to the second date.
            long firstDateLong = Long.parseLong(detail.firstDate);
            //if firstDate is more than 10 hours in the past - display second date
            if ((firstDateLong + 10*60*60*1000) > System.currentTimeMillis()) {
                firstDateDate = new Date(firstDateLong);
                typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
                configTextViewDate = (detail.isFirstDate == 1);
            } else {
                firstDateDate = new Date(Long.parseLong(detail.secondDate));
                typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
                configTextViewDate = (detail.isSecondDate == 1);
            }
            // Uses the device's default locale and time zone: day, abbreviated month, two-digit
            // year and 24-hour time.
            dateText = new SimpleDateFormat("dd.MMM.yy HH:mm").format(firstDateDate);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //check if fields are still relevant or context was restored and all fields are new
            if (mTeethWeakReference != null
                    && mTeethWeakReference.get() != null
                    && details.get(position)._id.equals(mTeethWeakReference.get().getTag())) {
                // The tag check guards against the holder being rebound to another detail while
                // the task ran; the view is written only if it still belongs to the detail now at
                // this position.
                mTeethWeakReference.get().setText(Html.fromHtml(teethText));
            }

            // date fields are shown only on large screens
            if (isLargeScreen) {
                if (mTypeDateWeakReference != null
                        && mTypeDateWeakReference.get() != null
                        && details.get(position)._id.equals(mTypeDateWeakReference.get().getTag())) {
                    // Visibility follows configTextViewDate and replaces the VISIBLE set at bind
                    // time.
                    mTypeDateWeakReference.get().setVisibility((configTextViewDate) ?
                            View.VISIBLE : View.GONE);
                    mTypeDateWeakReference.get().setText(typeDateText);
                }
                if (mDateWeakReference != null
                        && mDateWeakReference.get() != null
                        && details.get(position)._id.equals(mDateWeakReference.get().getTag())) {
                    mDateWeakReference.get().setVisibility((configTextViewDate) ?
                            View.VISIBLE : View.GONE);
                    mDateWeakReference.get().setText(dateText);
                }
            }
        }
    }

    /**
     * Turns a type's tooth count into the number shown. For a non-removable type it is the count
     * itself. For a removable type it is one per jaw occupied, upper or lower, so 0 to 2.
     */
    private class TempCalculationTeeth {
        String idTypeProsthesis;
        int count;
        int down_removable;
        int upper_removable;
        private TypeProsthesis tempTypeProsthesis;

        TempCalculationTeeth() {
            this.count = 0;
            this.down_removable = 0;
            this.upper_removable = 0;
        }

        public int start() {

            int resultPrice = 0;
            final TypesProsthesisDataSource typesProsthesisDataSource =
                    TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(
                    idTypeProsthesis);

            // A removable value of 0 means non-removable; any other value takes the jaw branch,
            // where each flag adds 1 only if it equals 1.
            if (tempTypeProsthesis.removable == 0) {
                resultPrice = count;
            } else {
                resultPrice += (down_removable == 1) ? 1 : 0;
                resultPrice += (upper_removable == 1) ? 1 : 0;
            }

            return resultPrice;
        }
    }
}
