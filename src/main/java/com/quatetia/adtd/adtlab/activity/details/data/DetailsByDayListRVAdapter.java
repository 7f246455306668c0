/*
 * Lists the details for one selected day and fills each row in two phases. onBindViewHolder writes
 * the number and loading placeholders at once, then starts a DataLoader AsyncTask that builds the
 * teeth summary, the date label and time, and the doctor's short name off the main thread. Each
 * text view is tagged with the detail's _id at bind time. onPostExecute writes only into views
 * whose tag still matches that id. Doctor names go into an adapter-wide map shared by all loaders.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DetailsByDayListRVAdapter extends RecyclerView.Adapter {

    private List<Detail> details;
    private OnItemClickListener itemClickListener;

    /**
     * Maps a doctor id to a formatted short name. DataLoader tasks fill it and every later bind
     * reuses it, so each doctor is looked up in DoctorsDataSource only once; updateOrdersList does
     * not clear it.
     */
    private HashMap<String, String> doctorList = new HashMap<>();
    /**
     * Epoch milliseconds of the day being shown. Only its day of year is used, to choose which of
     * a detail's two dates a row shows.
     */
    private long selectedDateLong;


    public interface OnItemClickListener {
        void onItemClicked(Detail detail);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public DetailsByDayListRVAdapter(List<Detail> detail, long selectedDate) {
        this.details = detail;
        this.selectedDateLong = selectedDate;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_details_by_day_list_item, parent, false);
        RecyclerView.ViewHolder vh = new DetailsListViewHolder(v);
        return vh;
    }

    /**
     * Replaces both the list and the selected day, then redraws every row, which starts a fresh
     * DataLoader for each bound row.
     */
    public void updateOrdersList(List<Detail> details, long selectedDate) {
        this.selectedDateLong = selectedDate;
        this.details = details;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder
                                         detailsListViewHolder, final int position) {
        Detail tempDetail = details.get(position);
        // The row number is the numero sign followed by the detail's id; it is shown without
        // waiting for the loader.
        String text = "\u2116" + tempDetail._id;

        ((DetailsListViewHolder) detailsListViewHolder).doctorName
                .setText(ADTD_Application.getResString(R.string.loading_text));
        ((DetailsListViewHolder) detailsListViewHolder).doctorName.setTag(tempDetail._id);
        ((DetailsListViewHolder) detailsListViewHolder).detailNumber.setText(text);

        ((DetailsListViewHolder) detailsListViewHolder).detailTeeth
                .setText(ADTD_Application.getResString(R.string.loading_text));
        ((DetailsListViewHolder) detailsListViewHolder).detailTeeth.setTag(tempDetail._id);
        ((DetailsListViewHolder) detailsListViewHolder).detailTypeDate
                .setText(ADTD_Application.getResString(R.string.loading_text));
        ((DetailsListViewHolder) detailsListViewHolder).detailDate.setText("");
        ((DetailsListViewHolder) detailsListViewHolder).detailTypeDate.setVisibility(View.VISIBLE);
        ((DetailsListViewHolder) detailsListViewHolder).detailDate.setVisibility(View.VISIBLE);
        ((DetailsListViewHolder) detailsListViewHolder).detailTypeDate.setTag(tempDetail._id);
        ((DetailsListViewHolder) detailsListViewHolder).detailDate.setTag(tempDetail._id);

        ((DetailsListViewHolder) detailsListViewHolder).cardView.setOnClickListener(v -> {
            // The position is read at click time, so the listener gets the detail that is in this
            // row now. NO_POSITION means the holder is being removed, and the click is then
            // ignored.
            int clickedPosition = detailsListViewHolder.getAdapterPosition();
            if (itemClickListener != null && clickedPosition != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClicked(details.get(clickedPosition));
            }
        });

        // The tags let the loader skip views that were rebound to another detail meanwhile
        new DataLoader(((DetailsListViewHolder) detailsListViewHolder).doctorName,
                ((DetailsListViewHolder) detailsListViewHolder).detailTeeth,
                ((DetailsListViewHolder) detailsListViewHolder).detailTypeDate,
                ((DetailsListViewHolder) detailsListViewHolder).detailDate,
                tempDetail, position).execute();
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    private static class DetailsListViewHolder extends RecyclerView.ViewHolder {
        TextView doctorName;
        TextView detailNumber;
        TextView detailTeeth;
        TextView detailTypeDate;
        TextView detailDate;
        CardView cardView;

        DetailsListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.v2_details_by_day_list_item_cv);
            doctorName = itemView.findViewById(R.id.v2_details_by_day_list_item_doctor);
            detailNumber = itemView.findViewById(R.id.v2_details_by_day_list_item_number);
            detailTeeth = itemView.findViewById(R.id.v2_details_by_day_list_item_teeth);
            detailTypeDate = itemView.findViewById(R.id.v2_details_by_day_list_item_type_date);
            detailDate = itemView.findViewById(R.id.v2_details_by_day_list_item_date);
        }
    }

    private class DataLoader extends AsyncTask<Void, Void, Void> {
        private WeakReference<TextView> mDoctorNameWeakReference;
        private WeakReference<TextView> mTeethWeakReference;
        private WeakReference<TextView> mTypeDateWeakReference;
        private WeakReference<TextView> mDateWeakReference;
        private Detail detail;
        private int position;

        private String doctorNameText;
        private String teethText;
        private String typeDateText;
        private String dateText;

        DataLoader(TextView doctorNameTextView, TextView teethTextView, TextView typeDateTextView,
                   TextView dateTextView, Detail detail, int position) {
            this.detail = detail;
            this.position = position;

            this.mDoctorNameWeakReference = new WeakReference<>(doctorNameTextView);
            this.mTeethWeakReference = new WeakReference<>(teethTextView);
            this.mTypeDateWeakReference = new WeakReference<>(typeDateTextView);
            this.mDateWeakReference = new WeakReference<>(dateTextView);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // countTypeProsthesis fills the three maps with the same keys: for each key a count, a
            // display name and a color.
            HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
            HashMap<String, String> typeProsthesisList = new HashMap<>();
            HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();
            OrderVisualiser.countTypeProsthesis(detail, tempTypesProsthesis, typeProsthesisList,
                    typeProsthesisColorList);

            String text;

            teethText = "";
            for (String s : tempTypesProsthesis.keySet()) {
                // Masking with 0xFFFFFF drops the alpha byte so the color fits a six-digit HTML
                // color; for example, 0xFF2196F3 becomes #2196F3. Each type becomes one colored
                // name followed by its formatted count.
                text = "<font color=\"" + String.format("#%06X",
                        (0xFFFFFF & typeProsthesisColorList.get(s))) + "\">" +
                        typeProsthesisList.get(s) + "</font> - " +
                        String.format(ADTD_Application.getResString(R.string.countFormat), tempTypesProsthesis.get(s)) + ", <br>";
                teethText += text;
            }

            // Drop the trailing ", <br>"
            if (teethText.length() > 2) {
                // Six is the length of the separator that ends every entry. When the map was
                // empty, teethText is empty and the length check skips the cut.
                teethText = teethText.substring(0, teethText.length() - 6);
            }

            teethText += "</b></body></html>";

            Date needDate;
            // Both dates are stored as strings of epoch milliseconds and parsed here. A
            // non-numeric value throws NumberFormatException inside the background task.
            long firstDateLong = Long.parseLong(detail.firstDate);
            if (needShowTryDate()) {
                needDate = new Date(firstDateLong);
                typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
            } else {
                needDate = new Date(Long.parseLong(detail.secondDate));
                typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
            }

            // HH gives a 24-hour clock, for example 14:05, formatted in the device's default time
            // zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            dateText = dateFormat.format(needDate);

            // Only a cache miss reaches the database; the entry is built once and later loaders
            // read it.
            if (!doctorList.containsKey(detail.doctor)) {
                DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
                Doctor tempDoctor = doctorsDataSource.getDoctorById(detail.doctor);
                text = "";
                // With a surname, the name is the surname plus the first-name initial; without
                // one, it is the full first name. The patronymic initial is added in both cases.
                // Surname Smith, name John and patronymic Paul give Smith J. P.; with no surname
                // the result is John P.
                if (tempDoctor.soname != null && tempDoctor.soname.length() > 0) {
                    text += tempDoctor.soname + " ";
                }
                if (text.length() > 0) {
                    if (tempDoctor.name != null && tempDoctor.name.length() > 0) {
                        text += tempDoctor.name.substring(0, 1) + ". ";
                    }
                } else {
                    if (tempDoctor.name != null && tempDoctor.name.length() > 0) {
                        text += tempDoctor.name  + " ";
                    }
                }
                if (tempDoctor.patronymic != null && tempDoctor.patronymic.length() > 0) {
                    text += tempDoctor.patronymic.substring(0, 1) + ".";
                }
                doctorList.put(detail.doctor, text);
            }
            doctorNameText = doctorList.get(detail.doctor);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The weak references let a discarded view be garbage-collected while the task runs. A
            // cleared reference just skips that field.
            if (mDoctorNameWeakReference != null && mDoctorNameWeakReference.get() != null &&
                    detail._id.equals(mDoctorNameWeakReference.get().getTag())) {
                mDoctorNameWeakReference.get().setText(doctorNameText);
            }

            if (mTeethWeakReference != null && mTeethWeakReference.get() != null &&
                    detail._id.equals(mTeethWeakReference.get().getTag())) {
                // teethText is HTML, so it is parsed into styled text to show the font colors and
                // line breaks.
                mTeethWeakReference.get().setText(Html.fromHtml(teethText));
            }

            if (mTypeDateWeakReference != null && mTypeDateWeakReference.get() != null &&
                    detail._id.equals(mTypeDateWeakReference.get().getTag())) {
                mTypeDateWeakReference.get().setText(typeDateText);
            }

            if (mDateWeakReference != null && mDateWeakReference.get() != null &&
                    detail._id.equals(mDateWeakReference.get().getTag())) {
                mDateWeakReference.get().setText(dateText);
            }

        }

        /**
         * True only when the first date is flagged (isFirstDate == 1), falls on the selected day
         * and passes compareWithSecondDate. In every other case the row shows the second date.
         */
        private boolean needShowTryDate() {
            long firstDateLong = Long.parseLong(detail.firstDate);
            long secondDateLong = Long.parseLong(detail.secondDate);
            return detail.isFirstDate == 1 && isForThisDay(firstDateLong) ?
                    compareWithSecondDate(firstDateLong, secondDateLong) : false;
        }

        /**
         * Only the day of year is compared, so timestamps in different years but on the same
         * calendar day match.
         */
        private boolean isForThisDay(long dateLong){
            int selectedDayOfYear = getSelectedDayOfYear();
            Date date = new Date(dateLong);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            return day == selectedDayOfYear;
        }

        private int getSelectedDayOfYear() {
            Date selectedDate = new Date(selectedDateLong);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            return calendar.get(Calendar.DAY_OF_YEAR);
        }


        /**
         * The first date is shown if the second date falls on another day, the second date is not
         * flagged, or the first date is still in the future. Example: both dates fall on the
         * selected day, both are flagged and the first has passed, so the result is false and the
         * row shows the second date.
         */
        private boolean compareWithSecondDate(long firstDate, long secondDate) {
            return !isForThisDay(secondDate) || detail.isSecondDate == 0 ||
                    firstDate > System.currentTimeMillis();
        }
    }
}
