/*
 * Lists technician prices as cards that show the new price at once and then fill in the element
 * name and its base price from a local data source in a background task. The type string chooses
 * which of three sources to use and which format to apply: money with a short currency suffix, or
 * a whole percent. Every view is tagged with the price's _id when it is bound. When a loader
 * finishes, it writes only into views whose tag still matches the _id at its saved position, so a
 * recycled row keeps its new content. Both price texts are then coloured green or red by comparing
 * the new price with the base price.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment.data;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.lang.ref.WeakReference;
import java.util.List;

public class PricesForTechnicianListRVAdapter extends RecyclerView.Adapter<PricesForTechnicianListRVAdapter.PricesListViewHolder> {

    public static final String TAG = "my_logs";
    private static final String TAG_DEBUG = "PricesForTechLRVAdapter";

    private List<PriceForTechnician> prices;
    private OnItemClickListener itemClickListener;
    /**
     * Must be exactly "elementProsthesis:", "riseElements:" or "typeProsthesis:", trailing colon
     * included. Any other value makes both binding and the loader throw IllegalArgumentException,
     * and a null value makes the String switch throw NullPointerException.
     */
    private String type;
    private int typePrise;
    /**
     * Held so that SharedPreferenceHelper can supply the short currency suffix for money
     * formatting.
     */
    private Context context;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The list is kept by reference, so getItemCount, click lookups and loader checks all read the
     * caller's current list.
     */
    public PricesForTechnicianListRVAdapter(List<PriceForTechnician> prices, String type, int typePrise, Context context) {
        Log.d(TAG, "type = " + type);
        this.prices = prices;
        this.type = type;
        this.typePrise = typePrise;
        this.context = context;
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
        final PriceForTechnician tempPrice = prices.get(i);


        // Loading placeholders replace whatever a recycled holder showed for an earlier row until
        // this row's loader finishes.
        pricesListViewHolder.name.setText(ADTD_Application.getResString(R.string.loading_text));
        pricesListViewHolder.tvForTechnician.setText(ADTD_Application.getResString(R.string.price_technicianPriceText));
        // These _id tags are the keys that onPostExecute compares against before it writes a
        // result.
        pricesListViewHolder.name.setTag(tempPrice._id);
        pricesListViewHolder.originalPrice.setText(ADTD_Application.getResString(R.string.loading_text));
        pricesListViewHolder.originalPrice.setTag(tempPrice._id);
        String pr = "";
        switch (type) {
            case "elementProsthesis:":
            case "typeProsthesis:":
                // The currency suffix is appended to the pattern before formatting, so any '%' in
                // the suffix would be read as a format specifier.
                pr = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                        + SharedPreferenceHelper.getShortCurrency(context), tempPrice.newPrice);
                break;
            case "riseElements:":
                // Percent values are cut to int before formatting, for example 12.9 shows as 12.
                // The loader still compares the unrounded value.
                int tempIntPrice = (int) tempPrice.newPrice;
                pr = String.format(ADTD_Application.getResString(R.string.percentFormat), tempIntPrice);
                break;
            default:
                // Thrown during binding, before any click listener or loader is set up for the
                // row.
                throw new IllegalArgumentException("unknown type");
        }
        pricesListViewHolder.doctorPrice.setText(pr);
        pricesListViewHolder.doctorPrice.setTag(tempPrice._id);
        pricesListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while a holder is being removed or
                // awaits layout, and prices.get(-1) would throw.
                if (itemClickListener != null && pricesListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(prices.get(pricesListViewHolder.getAdapterPosition()));
                }
            }
        });
        // A new loader is started on every bind. The new price travels as the comparison value,
        // and i is saved for the tag check.
        DataLoader dataLoader = new DataLoader(pricesListViewHolder.name, pricesListViewHolder.originalPrice,
                pricesListViewHolder.doctorPrice, tempPrice.elementId, tempPrice.newPrice, i);
        // Since API 11, AsyncTask.execute runs tasks one at a time on the serial executor, so
        // loads for many rows queue behind each other.
        dataLoader.execute();
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    static class PricesListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView name;
        TextView tvForTechnician;
        TextView originalPrice;
        TextView doctorPrice;

        PricesListViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.v2_prices_list_item_cv);
            this.name = (TextView) itemView.findViewById(R.id.v2_prices_list_item_name);
            this.tvForTechnician = (TextView) itemView.findViewById(R.id.prices_list_item_textView2);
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
         * The element id with its type prefix. The prefix is stripped before the data source
         * lookup.
         */
        private String objectId;
        private int position;
        private WeakReference<TextView> mNameWeakReference;
        private WeakReference<TextView> mOriginalPriceWeakReference;
        private WeakReference<TextView> mDoctorPriceWeakReference;
        /**
         * name, price and biggest are written in doInBackground and read in onPostExecute, and
         * AsyncTask makes the background writes visible to the main thread.
         */
        private String name;
        private String price;
        private double doctorPrice;
        /**
         * True when the new price is below the base price. For example, a new price of 80 against
         * a base of 100 gives true.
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
            // Mirrors the binder's switch on the outer type, so both must accept the same three
            // prefixes.
            switch (type) {
                case "elementProsthesis:":
                    //якщо це був об'єкт класу ElementProsthesis
                    ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
                    // replace removes every occurrence of the prefix, so "elementProsthesis:42"
                    // becomes "42". An id without the prefix is passed on unchanged.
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
                    // For percents, the full double new price is compared, so 12.9 against a base
                    // of 13 gives true even though the card shows 12.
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
                    // Unlike the percent branch, both money branches format the base price with
                    // the same money pattern and currency suffix as the new price.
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
            // Weak references keep a finished or slow task from holding views alive. If a view has
            // been collected, its update is skipped.
            if ((mNameWeakReference != null) && (mNameWeakReference.get() != null)) {
                TextView textView = mNameWeakReference.get();
                // If the holder was rebound to another row before this finished, its tag holds
                // that row's _id and the stale name is dropped. For example, a loader for row 3
                // finishing after the holder shows row 10 writes nothing.
                if (prices.get(position)._id.equals(textView.getTag())) {
                    textView.setText(name);
                }
            }
            if ((mOriginalPriceWeakReference != null) && (mOriginalPriceWeakReference.get() != null)) {
                TextView textView = mOriginalPriceWeakReference.get();
                if (prices.get(position)._id.equals(textView.getTag())) {
                    textView.setText(price);
                    // The base price turns green when it is higher than the new price. When the
                    // prices are equal, biggest is false and the base price turns red.
                    textView.setTextColor(biggest ? Color.GREEN : Color.RED);
                }
            }
            if ((mDoctorPriceWeakReference != null) && (mDoctorPriceWeakReference.get() != null)) {
                TextView textView = mDoctorPriceWeakReference.get();
                if (prices.get(position)._id.equals(textView.getTag())) {
                    // The new price always gets the opposite colour to the base price. For 80
                    // against 100 it turns red; for equal prices it turns green.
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
         * Receives the PriceForTechnician at the holder's position at click time, not at bind
         * time.
         */
        void onItemClicked(PriceForTechnician price);
    }
}
