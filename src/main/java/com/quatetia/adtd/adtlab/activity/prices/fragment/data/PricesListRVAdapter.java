/*
 * Lists prices as cards that show the doctor's new price at once and then fill in the element name
 * and its base price from one of three local data sources in a background task. The type prefix
 * chooses the source and the format: money with a currency suffix for elements and prosthesis
 * types, or a whole percent for rise elements. Each bind tags its views with the price's _id. A
 * finished loader updates only views whose tag still equals the _id at the position it was started
 * for, which keeps results from landing on recycled rows. It then colours the base price and new
 * price green or red against each other.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment.data;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.lang.ref.WeakReference;
import java.util.List;

public class PricesListRVAdapter extends RecyclerView.Adapter<PricesListRVAdapter.PricesListViewHolder> {

    public static final String TAG = "my_logs";

    private List<Price> prices;
    private OnItemClickListener itemClickListener;
    /**
     * Must be one of "elementProsthesis:", "riseElements:" or "typeProsthesis:", with the colon.
     * Other values throw IllegalArgumentException in binding and loading, and null throws
     * NullPointerException at the first String switch.
     */
    private String type;
    /**
     * Held so that SharedPreferenceHelper can read the short currency suffix used in money text.
     */
    private Context context;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The list is stored by reference, so later changes by the caller are seen by counts, clicks
     * and the loader's tag checks.
     */
    public PricesListRVAdapter(List<Price> prices, String type, Context context) {
        Log.d(TAG, "type = " + type);
        this.prices = prices;
        this.type = type;
        this.context = context;
        // Only logs a null type. The value is still stored, and the first bind then fails at the
        // switch.
        if (type == null) {
            Log.d(TAG, "type == null");
        } else {
            Log.d(TAG, "type != null");
        }
    }

    @Override
    public PricesListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.v2_prices_list_item, viewGroup, false);

        return new PricesListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PricesListViewHolder pricesListViewHolder, int i) {
        final Price tempPrice = prices.get(i);


        // Loading text covers fields that a recycled holder still shows from its previous row
        // until the loader replaces them.
        pricesListViewHolder.name.setText(ADTD_Application.getResString(R.string.loading_text));
        pricesListViewHolder.name.setTag(tempPrice._id);
        pricesListViewHolder.originalPrice.setText(ADTD_Application.getResString(R.string.loading_text));
        pricesListViewHolder.originalPrice.setTag(tempPrice._id);
        // The doctor price view is tagged as well, so the loader's colour step can confirm the row
        // before recolouring.
        pricesListViewHolder.doctorPrice.setTag(tempPrice._id);
        String pr = "";
        switch (type) {
            case "elementProsthesis:":
            case "typeProsthesis:":
                // The currency suffix is joined to the pattern before String.format, so a '%' in
                // it would be treated as a specifier.
                pr = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                        + SharedPreferenceHelper.getShortCurrency(context), tempPrice.newPrice);
                break;
            case "riseElements:":
                // Truncated toward zero for display, for example 7.8 shows as 7. The comparison in
                // the loader uses 7.8.
                int tempIntPrice = (int) tempPrice.newPrice;
                pr = String.format(ADTD_Application.getResString(R.string.percentFormat), tempIntPrice);
                break;
            default:
                throw new IllegalArgumentException("unknown type");
        }
        Log.d(TAG, "onBindViewHolder after switch");
        pricesListViewHolder.doctorPrice.setText(pr);
        pricesListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives while the holder has no position (NO_POSITION, -1) is
                // ignored instead of indexing the list with -1.
                if (itemClickListener != null && pricesListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(prices.get(pricesListViewHolder.getAdapterPosition()));
                }
            }
        });
        // Each bind starts a fresh loader carrying the views, the prefixed element id, the new
        // price for comparison and the bind position.
        DataLoader dataLoader = new DataLoader(pricesListViewHolder.name, pricesListViewHolder.originalPrice,
                pricesListViewHolder.doctorPrice, tempPrice.elementId, tempPrice.newPrice, i);
        // execute runs on AsyncTask's serial executor on API 11 and later, so rows load one after
        // another.
        dataLoader.execute();
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    static class PricesListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView name;
        TextView originalPrice;
        TextView doctorPrice;

        PricesListViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.v2_prices_list_item_cv);
            this.name = (TextView) itemView.findViewById(R.id.v2_prices_list_item_name);
            this.originalPrice = (TextView) itemView.findViewById(R.id.v2_prices_list_item_originalPrice);
            this.doctorPrice = (TextView) itemView.findViewById(R.id.v2_prices_list_item_doctorPrice);
        }
    }

    /**
     * Отримуємо дані елемента прайсу з БД.
     * Це робимо в окремому потоці, щоб не
     * блокувати основний
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Prefixed element id. Its type prefix is removed before the lookup.
         */
        private String objectId;
        private int position;
        private WeakReference<TextView> mNameWeakReference;
        private WeakReference<TextView> mOriginalPriceWeakReference;
        private WeakReference<TextView> mDoctorPriceWeakReference;
        /**
         * Results computed off the main thread and applied in onPostExecute, which AsyncTask runs
         * on the main thread after doInBackground returns.
         */
        private String name;
        private String price;
        private double doctorPrice;
        /**
         * True when the new price is lower than the base price. For example, 90 against 120 gives
         * true, and 120 against 120 gives false.
         */
        private boolean biggest;

        /**
         * Конструктор
         *
         * @param objectId     objectId
         * @param position     позиція елемента в списку
         * @param name         name
         * @param originalPrice originalPrice
         * @param newPrice     newPrice
         */
        public DataLoader(TextView name, TextView originalPrice, TextView newPrice, String objectId, double doctorPrice, int position){
            this.objectId = objectId;
            this.position = position;
            this.doctorPrice = doctorPrice;
            mNameWeakReference = new WeakReference<TextView>(name);
            mOriginalPriceWeakReference = new WeakReference<TextView>(originalPrice);
            mDoctorPriceWeakReference = new WeakReference<TextView>(newPrice);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Uses the same three prefixes as the binding switch, so adding a type means changing
            // both.
            switch (type) {
                case "elementProsthesis:":
                    //якщо це був об'єкт класу ElementProsthesis
                    ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
                    // Strips every occurrence of the prefix, for example "elementProsthesis:7"
                    // becomes "7" before it is passed to the source.
                    String param = objectId.replace("elementProsthesis:", "");
                    final ElementProsthesis elementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(param);
                    name = elementProsthesis.name;
                    biggest = doctorPrice < elementProsthesis.price;
                    price = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                            + SharedPreferenceHelper.getShortCurrency(context), elementProsthesis.price);
                    break;
                case "riseElements:":
                    //якщо це був об'єкт класу RiseElement
                    RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
                    param = objectId.replace("riseElements:", "");
                    final RiseElement riseElement = riseElementsDataSource.getRiseElementById(param);
                    name = riseElement.name;
                    // Compares the full double, so a new price of 4.5 against 5 gives true while
                    // the card shows 4.
                    biggest = doctorPrice < riseElement.percent;
                    price = String.format(ADTD_Application.getResString(R.string.percentFormat), riseElement.percent);
                    break;
                case "typeProsthesis:":
                    //якщо це був об'єкт класу TypeProsthesis
                    TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
                    param = objectId.replace("typeProsthesis:", "");
                    final TypeProsthesis typeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(param);
                    name = typeProsthesis.name;
                    biggest = doctorPrice < typeProsthesis.price;
                    price = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                            + SharedPreferenceHelper.getShortCurrency(context), typeProsthesis.price);
                    break;
                default:
                    throw new IllegalArgumentException("unknown type");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A weakly held view may already be gone when the task ends. In that case the update
            // for it is skipped.
            if ((mNameWeakReference != null) && (mNameWeakReference.get() != null)) {
                TextView textView = mNameWeakReference.get();
                // Writes only if the view's tag still equals the _id at the loader's saved
                // position. A holder rebound to another row carries a different _id and keeps its
                // own text.
                if (prices.get(position)._id.equals(textView.getTag())) {
                    textView.setText(name);
                }
            }
            if ((mOriginalPriceWeakReference != null) && (mOriginalPriceWeakReference.get() != null)) {
                TextView textView = mOriginalPriceWeakReference.get();
                if (prices.get(position)._id.equals(textView.getTag())) {
                    textView.setText(price);
                    // Green marks a base price above the new price, and red marks one equal to or
                    // below it.
                    textView.setTextColor(biggest ? Color.GREEN : Color.RED);
                }
            }
            if ((mDoctorPriceWeakReference != null) && (mDoctorPriceWeakReference.get() != null)) {
                TextView textView = mDoctorPriceWeakReference.get();
                if (prices.get(position)._id.equals(textView.getTag())) {
                    // Colours the new price opposite to the base price. For 90 against 120 it
                    // turns red; for equal prices it turns green.
                    textView.setTextColor(!biggest ? Color.GREEN : Color.RED);
                }
            }
        }
    }

    /**
     * Listener
     */
    public interface OnItemClickListener {
        /**
         * Gets the Price from the list at the holder's click-time position.
         */
        void onItemClicked(Price price);
    }
}
