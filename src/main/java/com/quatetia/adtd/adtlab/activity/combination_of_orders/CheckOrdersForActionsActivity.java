/*
 * Lists one doctor's orders so the user can pick several of them and then either combine them or
 * turn them into a PDF, as chosen by the "checked_action" extra. onCreate starts
 * DoctorsOrdersListLoader with the "doctor" extra. setOrders takes a list of details and builds
 * the adapter. Taps toggle selection through selectItem, which keeps listSelectedDetailsId in step
 * with each Order's isSelected flag. The floating button hands the collected ids to
 * CombineOrdersTask or to CreatePDFTask. onStop cancels the load, and onResume starts it again if
 * no list has been shown yet.
 */
package com.quatetia.adtd.adtlab.activity.combination_of_orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters.DetailsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.decorators.ChooseOrdersCombinationItemDecoration;
import com.quatetia.adtd.adtlab.appCore.decorators.model.Order;
import com.quatetia.adtd.adtlab.appCore.loaders.comb_orders.DoctorsOrdersListLoader;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.CreatePDFTask;
import com.quatetia.adtd.adtlab.appCore.utils.working_actions.AsyncActionResponse;
import com.quatetia.adtd.adtlab.appCore.utils.working_actions.CombineOrdersTask;

import java.util.ArrayList;
import java.util.List;

public class CheckOrdersForActionsActivity extends ADTD_Activity implements AsyncActionResponse {

    public static final String TAG = "CombOrdersActivity";
    /**
     * The mode is read from the "checked_action" extra, and a missing extra gives MODE_COMBINE.
     */
    private static final int MODE_COMBINE = 100;
    private static final int MODE_CREATE_PDF = 101;

    public RecyclerView rv;
    private FloatingActionButton fab;
    public ProgressBar progressBar;

    /**
     * Holds the Detail ids of the rows that are currently selected; ids are added and removed only
     * in selectItem.
     */
    private List<String> listSelectedDetailsId = new ArrayList<>();
    private List<Detail> listAllDetails = new ArrayList<>();
    DetailsListRVAdapter detailsListRVAdapter;
    DoctorsOrdersListLoader ordersListLoader;

    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combination_orders);

        Toolbar toolbar = (Toolbar) findViewById(R.id.combination_orders_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rv = (RecyclerView) findViewById(R.id.combination_orders_rv);
        progressBar = (ProgressBar) findViewById(R.id.combination_orders_activity_progressBar);
        rv.setVisibility(View.GONE);

        fab = (FloatingActionButton) findViewById(R.id.fab_combination_orders_activity_done);
        fab.setOnClickListener(v -> {
            // Combining needs at least two selected ids, while PDF creation runs with any number,
            // even none. In combine mode with zero or one selection the screen simply closes.
            if (listSelectedDetailsId.size() > 1 || mode == MODE_CREATE_PDF) {
                String[] detailIds = listSelectedDetailsId.toArray(new String[listSelectedDetailsId.size()]);

                switch (mode){
                    case MODE_COMBINE:
                        CombineOrdersTask combinationTask = new CombineOrdersTask(this);
                        // This makes the activity the task's AsyncActionResponse; its
                        // processFinish hides the progress bar and closes the screen. The list is
                        // hidden meanwhile, so taps cannot change the selection.
                        combinationTask.delegate = this;
                        rv.setVisibility(View.GONE);

                        combinationTask.execute(detailIds);
                        break;

                    case MODE_CREATE_PDF:
                        CreatePDFTask createPDFTask = new CreatePDFTask(this, null, detailIds);
                        createPDFTask.execute();
                        break;
                }

            } else {
                finish();
                Log.d(TAG, "listSelectedDetailsId.isEmpty()");
            }
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Vertical scrolling hides the button, and onScrollStateChanged shows it again
                // once the list is idle.
                if (dy > 0 || dy < 0 && fab.isShown()) {
                    fab.hide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        Intent intent = getIntent();
        Doctor doctor = (Doctor) intent.getParcelableExtra("doctor");
        mode = intent.getIntExtra("checked_action", MODE_COMBINE);

        ordersListLoader = new DoctorsOrdersListLoader(this);
        ordersListLoader.execute(doctor);

        TextView title = (TextView) findViewById(R.id.combination_orders_activity_toolbar_title);

        if (mode == MODE_CREATE_PDF){
            title.setText(R.string.to_pdf);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter check keeps a list that has already been delivered, even if the loader was
        // cancelled afterwards.
        if (ordersListLoader != null && ordersListLoader.isCancelled() && detailsListRVAdapter == null) {
            // The load was cancelled in onStop before it finished, so it is started again.
            ordersListLoader = new DoctorsOrdersListLoader(this);
            ordersListLoader.execute((Doctor) getIntent().getParcelableExtra("doctor"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ordersListLoader != null){
            ordersListLoader.cancel(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    public void setOrders(List<Detail> orders) {

        for(Detail detail : orders){
            Log.d(TAG, "detail._id =" + detail._id + " detail.combinedDetailId =" + detail.combinedDetailId);
        }
        // listAllDetails is kept so that selectItem can map an adapter position back to a Detail
        // id. The adapter's orders and this list are read with the same index.
        listAllDetails = orders;

        final RecyclerView.ItemAnimator animator = rv.getItemAnimator();
        if (animator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setMeasurementCacheEnabled(true);
        rv.setLayoutManager(linearLayoutManager);
        rv.setHasFixedSize(true);
        detailsListRVAdapter = new DetailsListRVAdapter(orders);
        rv.setAdapter(detailsListRVAdapter);

        rv.addItemDecoration(new ChooseOrdersCombinationItemDecoration(
                detailsListRVAdapter,
                getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray)
        ));

        detailsListRVAdapter.setOnItemClickListener(onItemClickListener);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        rv.setItemAnimator(itemAnimator);

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        rv.setVisibility(View.VISIBLE);
    }

    private DetailsListRVAdapter.OnItemClickListener onItemClickListener = new DetailsListRVAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            Log.d("CombOrdersActivity", "position =" + position);
            // A row that belongs to a combined group toggles the whole group at once, while any
            // other row toggles alone.
            Order tmpOrder =  detailsListRVAdapter.orders.get(position);
            if(!tmpOrder.isCombined) {
                selectItem(tmpOrder, position);
            }else{
                markCombinedItems(position);
            }
        }
    };

    /**The method set coloured all order from one combined order group*/
    private void markCombinedItems(int parentOrderPosition) {

        // Walks forward from the tapped row, then backward from the row before it, toggling each
        // adjacent row that is combined with the same combinedID. Each walk stops at the first row
        // outside the group or at the end of the list. For example, if rows 2, 3 and 4 share
        // combinedID 7 and row 3 is tapped, the forward loop toggles rows 3 and 4 and stops at row
        // 5, and the backward loop toggles row 2 and stops at row 1.
        int combinedCount;
        Order tmpOrder =  detailsListRVAdapter.orders.get(parentOrderPosition);
        int combinedID = tmpOrder.combinedID;

        for( combinedCount = parentOrderPosition;
                tmpOrder.isCombined && combinedID == tmpOrder.combinedID;
                tmpOrder = detailsListRVAdapter.orders.get(combinedCount)){

           selectItem(tmpOrder, combinedCount);

            // The index is advanced before the loop's update step fetches the next row, so this
            // size check keeps that get within range.
            if (detailsListRVAdapter.orders.size() <= ++combinedCount){
                break;
            }
        }

        //Colour items before parentOrder
        combinedCount = parentOrderPosition - 1;
        // When the tapped row is the first one, there is nothing before it to walk.
        if (combinedCount < 0)
            return;

        for(
                tmpOrder = detailsListRVAdapter.orders.get(combinedCount);
                tmpOrder.isCombined && combinedID == tmpOrder.combinedID;
                tmpOrder = detailsListRVAdapter.orders.get(combinedCount)){

            selectItem(tmpOrder, combinedCount);

            if (--combinedCount < 0){
                break;
            }
        }
    }

    private void selectItem(Order order, int position){

        // The state is toggled rather than set, so tapping a selected row deselects it and remove
        // drops one matching id.
        if (order.isSelected) {
            listSelectedDetailsId.remove(listAllDetails.get(position)._id);
            order.isSelected = false;
        } else {
            listSelectedDetailsId.add(listAllDetails.get(position)._id);
            order.isSelected = true;

        }
        // Redraws only this row so that it shows its new isSelected state.
        detailsListRVAdapter.notifyItemChanged(position);
    }

    // AsyncActionResponse realized method
    @Override
    public void processFinish() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Log.d(TAG, "onPostExecute ");
        finish();
    }

}
