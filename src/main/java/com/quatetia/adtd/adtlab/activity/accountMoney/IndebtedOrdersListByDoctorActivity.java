/*
 * Shows the indebted orders of one doctor, passed as the "selectedDoctor" extra, in a
 * RecyclerView. onCreate starts a Single that reads and sorts the doctor's orders on an io thread,
 * and its observer, on the main thread, hides the progress bar and builds the list with setUpRV or
 * shows a toast on error. The Disposable stored in onSubscribe lets onDestroy cancel a load that
 * is still running, and the isAdmin value set in setUpRV decides later how clicked combined orders
 * open.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data.IndebtedOrdersByDoctorRVAdapter;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.data.OrdersListRVAdapter;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.LoadCombinedDetails;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.decorators.OrdersByDoctorItemDecorationNew;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndebtedOrdersListByDoctorActivity extends ADTD_Activity
        implements OrdersListRVAdapter.OnItemClickListener {
    private final static String TAG_DEBUG = ".activity.accountMoney.IndebtedOrdersListByDoctorActivity";
    private RecyclerView recyclerView;

    private ProgressBar progressBar;

    Single<ArrayList<OrderItem>> debtObservable;
    SingleObserver<ArrayList<OrderItem>> debtObserver;

    /**
     * Set in onSubscribe and disposed in onDestroy. Callbacks skip their UI work once it is
     * disposed.
     */
    Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_orders_layout);

        Log.d(TAG_DEBUG, "onCreate");

        // The doctor is captured for the background load. It must be present, since getData reads
        // its _id.
        final Doctor selectedDoctor = getIntent().getParcelableExtra("selectedDoctor");

        Toolbar toolbar = findViewById(R.id.toolbar_activity_list);
        setSupportActionBar(toolbar);
        // add back arrow to toolbar
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progress_activity_list);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.rv_activity_list);

        debtObservable = getDebtObservable(selectedDoctor);
        debtObserver = getSingleObserver();
        // subscribeOn applies wherever it sits in the chain, so getData still runs on the io
        // scheduler, and observeOn moves the result to the main thread.
        debtObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(debtObserver);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        if (disposable != null) disposable.dispose();
        super.onDestroy();
    }

    /**
     * Called only after a successful load, so the adapter and click listener do not exist before
     * data arrives. isAdmin, an inherited field, is read here and used by the item decoration and
     * by onOrderItemClicked.
     */
    private void setUpRV(ArrayList<OrderItem> listItems){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        isAdmin = SharedPreferenceHelper.isAdmin(this);

        final IndebtedOrdersByDoctorRVAdapter ordersListRVAdapter = new IndebtedOrdersByDoctorRVAdapter(listItems);
        recyclerView.setAdapter(ordersListRVAdapter);

        recyclerView.addItemDecoration(new OrdersByDoctorItemDecorationNew(ordersListRVAdapter,
                getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray),
                isAdmin));
        ordersListRVAdapter.setOnClickListener(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

        recyclerView.setItemAnimator(itemAnimator);
    }

    @Override
    public void onOrderItemChecked(int position) {

    }

    @Override
    public void onOrderItemClicked(Detail detail) {
        // Only admins load a combined order through LoadCombinedDetails. Everyone else, and any
        // non-combined order, opens DetailDetailsActivity with the detail itself.
        if (isAdmin && detail.isCombined == 1)
            new LoadCombinedDetails(this, detail.combinedDetailId, detail._id, false).execute();
        else {
            Intent intent = new Intent(this, DetailDetailsActivity.class);
            intent.putExtra("detail_data", detail);
            startActivity(intent);
        }
    }

    @Override
    public void onOrderItemLongClicked(Detail detail) {

    }

    private ArrayList<OrderItem> getData(Doctor doctor) {
        ArrayList<OrderItem> listIndebtedItems = new ArrayList<>();
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        // The database result is copied into a new list, so the clear below empties only this
        // copy.
        List<Detail> detailsList = new ArrayList<>(detailsDataSource.getIndebtedOrdersByDoctor(doctor._id));

        // Combined orders are grouped, then sorted by Detail's natural order, and each becomes one
        // OrderItem. A doctor with no indebted orders yields an empty list and an empty
        // RecyclerView.
        List<Detail> tempDetailsSorted = OrderVisualiser.sortCombinedOrders(detailsList);
        detailsList.clear();
        Collections.sort(tempDetailsSorted);
        for (Detail tempDetail : tempDetailsSorted) {
            OrderItem orderItem = OrderVisualiser.makeOrderItem(tempDetail);
            listIndebtedItems.add(orderItem);
        }
        return listIndebtedItems;
    }

    private Single<ArrayList<OrderItem>> getDebtObservable(Doctor doctor) {
        return Single.fromCallable(()->getData(doctor));
    }

    private SingleObserver<ArrayList<OrderItem>> getSingleObserver() {
        return new SingleObserver<ArrayList<OrderItem>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
            }

            @Override
            public void onSuccess(@NonNull ArrayList<OrderItem> list) {
                Log.e("my_logs", "onSuccess");

                // Skips the UI work if onDestroy has already disposed the subscription.
                if (!disposable.isDisposed()) {
                    Log.e("my_logs", "disposable.isDisposed()");

                    progressBar.setVisibility(View.GONE);
                    setUpRV(list);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.e("my_logs", "onError: " + e.getMessage());
                // After a failed load the progress bar is hidden and a long toast is shown. No
                // list is built, so the RecyclerView stays without an adapter.
                if (!disposable.isDisposed()) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(IndebtedOrdersListByDoctorActivity.this,
                            "Failed to load orders", Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
