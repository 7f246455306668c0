/*
 * Shows a technician's details as a selectable list with a select-all checkbox, a running total
 * and a pay button. onCreateView finds the views, shows the progress bar and starts
 * TechnicianActiveOrdersLoader, and setOrders then installs the adapter, resets the selection and
 * reveals the list. Item clicks go through selectItem and checkbox changes through markAllItems.
 * Both keep listSelectedDetailsId, totalSum and each Order.isSelected in step, and both redraw the
 * total with onSumChanged. The pay button hands the selected ids to the hosting activity, which
 * onAttach requires to implement OnFragmentInteractionListener.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data.MultPaymentRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.decorators.MultPaymentDecoration;
import com.quatetia.adtd.adtlab.appCore.decorators.model.Order;
import com.quatetia.adtd.adtlab.appCore.loaders.TechnicianActiveOrdersLoader;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.List;

public class MultTechnicianPaymentFragment extends Fragment {
	public static final String TAG = "MultTechPaymentFragment";

	private OnFragmentInteractionListener mListener;
	MultPaymentRVAdapter detailsListRVAdapter;

	TechnicianActiveOrdersLoader ordersListLoader;

	//View
	public RelativeLayout relLayoutTop;
	public CheckBox checkBox;
	public TextView tvTotalPrice;
	public RecyclerView rv;

	public ProgressBar progressBar;

	private FloatingActionButton fab;

	/**
	 * Read from the "all" argument and passed to the loader. newInstance puts no such key in its
	 * bundle, so Bundle.getBoolean yields false for fragments made there.
	 */
	private boolean all;

	/**
	 * Ids the pay button sends, in the order they were selected.
	 */
	private List<String> listSelectedDetailsId= new ArrayList<>();
	/**
	 * Details from the last setOrders call. Indexes here are used as adapter positions, so row i
	 * of the adapter must show element i.
	 */
	private List<Detail> listAllDetails = new ArrayList<>();
	private double totalSum = 0;

	/**
	 * Checkbox guard: selectItem sets it to false just before unchecking the box, so the listener
	 * skips markAllItems once. The listener resets it to true every time it runs.
	 */
	private boolean needUncheckAll = true;

	public static MultTechnicianPaymentFragment newInstance() {

		MultTechnicianPaymentFragment fragment = new MultTechnicianPaymentFragment();

		Bundle args = new Bundle();

		fragment.setArguments(args);

		return fragment;
	}

	public MultTechnicianPaymentFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			all = getArguments().getBoolean("all");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mult_technician_payment_fragment, container, false);

		relLayoutTop = (RelativeLayout) v.findViewById(R.id.mult_technician_payment_list_fragment_relative);
		checkBox = (CheckBox) v.findViewById(R.id.mult_technician_payment_list_fragment_checkbox);
		tvTotalPrice = (TextView) v.findViewById(R.id.mult_technician_payment_list_fragment_sum_price);
		// totalSum lives on the fragment, so a recreated view shows the sum kept from before until setOrders resets it.
		onSumChanged(totalSum);
		rv = (RecyclerView) v.findViewById(R.id.mult_technician_payment_list_fragment_rv);
		progressBar = (ProgressBar) v.findViewById(R.id.mult_technician_payment_list_fragment_progressBar);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A change made while the guard is true selects or clears every row. A
				// programmatic uncheck from selectItem only updates the box itself.
				if (needUncheckAll) {
					markAllItems(isChecked);
				}
				needUncheckAll = true;
			}
		});

		rv.setVisibility(View.GONE);

		fab = (FloatingActionButton) v.findViewById(R.id.mult_technician_payment_list_fragment_fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the selected ids as an array, or null when nothing is selected, so the
				// host's onPayment must accept null.
				if (listSelectedDetailsId.size() > 0) {
					String[] arrayDetailsId = listSelectedDetailsId.toArray(new String[listSelectedDetailsId.size()]);
					mListener.onPayment(arrayDetailsId);
				} else {
					mListener.onPayment(null);
					Log.d(TAG, "listSelectedDetailsId.isEmpty()");
				}
			}
		});
		setOnScrollRVListener();

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}

		ordersListLoader = new TechnicianActiveOrdersLoader(this, all);
		ordersListLoader.execute(new Doctor[0]);

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time when the host lacks the interface, since the pay button calls
		// mListener directly.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	private void setOnScrollRVListener() {

		rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// && binds tighter than ||, so any downward scroll hides the button, and an upward
				// scroll hides it only while it is shown.
				if (dy > 0 || dy < 0 && fab.isShown()) {
					fab.hide();
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// 0 is RecyclerView.SCROLL_STATE_IDLE, so the button reappears once scrolling
				// stops.
				if (newState == 0) {
					fab.show();
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);

		void onPayment(String[] arrayDetailsId);
	}

	/**
	 * Replaces the list. An empty list shows a toast instead of the top bar. Any earlier selection
	 * and sum are dropped before the new adapter is set. This uses the view fields, so it only
	 * works after onCreateView.
	 */
	public void setOrders(List<Detail> details) {

		if (details.size() > 0 ) {
			relLayoutTop.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(ADTD_Application.getContext(),R.string.no_orders,Toast.LENGTH_LONG).show();
		}

		for (Detail detail : details) {
			Log.d(TAG,"detail._id =" + detail._id + " detail.combinedDetailId =" + detail.combinedDetailId);
		}

		listAllDetails = details;
		listSelectedDetailsId.clear();
		totalSum = 0;
		onSumChanged(totalSum);

		RecyclerView.ItemAnimator animator = rv.getItemAnimator();
		if (animator instanceof SimpleItemAnimator){
			((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
		}

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ADTD_Application.getContext());
		linearLayoutManager.setMeasurementCacheEnabled(true);

		rv.setLayoutManager(linearLayoutManager);
		rv.setHasFixedSize(true);

		detailsListRVAdapter = new MultPaymentRVAdapter(details);
		rv.setAdapter(detailsListRVAdapter);
		rv.addItemDecoration(new MultPaymentDecoration(detailsListRVAdapter,getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray)));
		detailsListRVAdapter.setOnItemClickListener(onItemClickListener);

		RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
		rv.setItemAnimator(itemAnimator);

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		rv.setVisibility(View.VISIBLE);
	}

	private MultPaymentRVAdapter.OnItemClickListener onItemClickListener = new MultPaymentRVAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			Log.d(TAG, "position =" + position);
			// The order comes from the adapter, while selectItem reads the price and id from
			// listAllDetails at the same position.
			Order tmpOrder = detailsListRVAdapter.orders.get(position);
			selectItem(tmpOrder, position);
		}
	};

	/**
	 * Rebuilds the selection from scratch. For each detail it sets the matching order's flag and,
	 * when selecting, adds the detail's id and endPriceForTechnician. Example: prices 100 and 250
	 * give a total of 350 with both ids, and clearing gives 0 with no ids.
	 */
	private void markAllItems(boolean isSelected) {

		listSelectedDetailsId.clear();
		totalSum = 0;

		List<Order> orderList = detailsListRVAdapter.getOrders();

		for (int i = 0; i < listAllDetails.size(); i++) {

			// Skips the flag when the adapter holds fewer orders than listAllDetails. Those extra
			// details are still added to the ids and the sum.
			if (i < orderList.size()) {
				Order order = orderList.get(i);
				order.isSelected = isSelected;
			}
			if (isSelected) {
				Detail tmpDetail = listAllDetails.get(i);
				listSelectedDetailsId.add(tmpDetail._id);
				totalSum += tmpDetail.endPriceForTechnician;
			}
		}
		detailsListRVAdapter.isAllItemSelected = isSelected;
		onSumChanged(totalSum);
		detailsListRVAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles one row. Deselecting subtracts the price, removes the first matching id and, if
	 * select-all was on, unchecks the box without clearing the other rows. Example: both rows
	 * selected at 350, then tapping the 250 row leaves 100 and the box unchecked.
	 */
	private void selectItem(Order order, int position){

		if (order.isSelected) {
			totalSum -= listAllDetails.get(position).endPriceForTechnician;
			listSelectedDetailsId.remove(listAllDetails.get(position)._id);
			order.isSelected = false;
			if (checkBox.isChecked()) {
				needUncheckAll = false;
				checkBox.setChecked(false);
			}
		} else {
			totalSum += listAllDetails.get(position).endPriceForTechnician;
			listSelectedDetailsId.add(listAllDetails.get(position)._id);
			order.isSelected = true;
		}
		onSumChanged(totalSum);
		detailsListRVAdapter.notifyItemChanged(position);
	}

	/**
	 * Shows the total_price label followed by totalPrice, formatted with moneyFormat. The short
	 * currency is appended to that format pattern. This needs tvTotalPrice, so it is only valid
	 * after onCreateView.
	 */
	public void onSumChanged(double totalPrice) {

		String textTotalPrise = ADTD_Application.getResString(R.string.total_price) +
				String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()), totalPrice);
		tvTotalPrice.setText(textTotalPrise);
	}

}
