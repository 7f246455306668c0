/*
 * Shows a scrolling list of doctor or technician prices, chosen by the int argument "type_price",
 * taken from the "pricesLoaded" argument list. The adapter for that kind receives the list and a
 * "type" string. Item taps from either adapter, and taps on the add button, are forwarded to the
 * host activity through onPriceItemClickListener. The host must implement it or onAttach throws.
 * onDetach restores a no-op listener and drops the RecyclerView reference. onActivityCreated
 * scrolls to a position restored from saved state, or to the top.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.data.PricesForTechnicianListRVAdapter;
import com.quatetia.adtd.adtlab.activity.prices.fragment.data.PricesListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;

import java.util.ArrayList;
import java.util.List;

public class PricesListFragment extends Fragment {
	public static final String TAG = "my_logs";

	private static final String STATE_ACTIVATED_POSITION = "my_logs_position";

	/**
	 * Only one of the two lists is filled, matching typePrice; the other stays null.
	 */
	private List<Price> pricesList;
	private List<PriceForTechnician> pricesForTechnicianList;
	private RecyclerView recyclerView;

	private int typePrice;

	private String type;

	/**
	 * Row scrolled to when the view is built. This class sets it only from saved state or to 0.
	 */
	private int mActivatedPosition;
	//variables for click listener
	public interface onPriceItemClickListener{
		void onPriceClicked(Price price);
		void onPriceForTechnicianClicked(PriceForTechnician price);
		void onBtnAddPriceClicked();
	}
	/**
	 * No-op listener used before attach and after detach, so forwarded clicks never hit null.
	 */
	private static onPriceItemClickListener systemDummyListener = new onPriceItemClickListener() {

		@Override
		public void onPriceClicked(Price price) {
		}

		@Override
		public void onPriceForTechnicianClicked(PriceForTechnician price) {

		}

		@Override
		public void onBtnAddPriceClicked() {

		}
	};

	//click listener
	private PricesListRVAdapter.OnItemClickListener onItemClickListener = new PricesListRVAdapter.OnItemClickListener(){
		@Override
		public void onItemClicked(Price price) {
			listener.onPriceClicked(price);
		}
	};
	private PricesForTechnicianListRVAdapter.OnItemClickListener onItemPriceForTechnicianClickListener = new PricesForTechnicianListRVAdapter.OnItemClickListener() {
		@Override
		public void onItemClicked(PriceForTechnician price) {
			listener.onPriceForTechnicianClicked(price);
		}
	};

	private onPriceItemClickListener listener = systemDummyListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		typePrice = getArguments().getInt("type_price");
		if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
			// A missing list becomes an empty one, so the adapter always gets a non-null list.
			pricesList = getArguments().getParcelableArrayList("pricesLoaded");
			if (pricesList == null){
				pricesList = new ArrayList<>();
			}
			type = getArguments().getString("type");
			// A missing "type" defaults to "NONE:" before it is handed to the adapter.
			if (type == null){
				type = "NONE:";
			}
		} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
			pricesForTechnicianList = getArguments().getParcelableArrayList("pricesLoaded");
			if (pricesForTechnicianList == null) {
				pricesForTechnicianList = new ArrayList<>();
			}
			type = getArguments().getString("type");
			if (type == null){
				type = "NONE:";
			}
		}
		return inflater.inflate(R.layout.v2_prices_list_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null){
			recyclerView = (RecyclerView) getView().findViewById(R.id.v2_prices_list_fragment_rv);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
			if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
				PricesListRVAdapter pricesListRVAdapter = new PricesListRVAdapter(pricesList, type, getContext());
				recyclerView.setAdapter(pricesListRVAdapter);
				pricesListRVAdapter.setItemClickListener(onItemClickListener);
			} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
				// Unlike the doctor adapter, the technician adapter is also given typePrice.
				PricesForTechnicianListRVAdapter pricesForTechnicianListRVAdapter = new PricesForTechnicianListRVAdapter(pricesForTechnicianList, type, typePrice, getContext());
				recyclerView.setAdapter(pricesForTechnicianListRVAdapter);
				pricesForTechnicianListRVAdapter.setItemClickListener(onItemPriceForTechnicianClickListener);
			}

			RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
			recyclerView.setItemAnimator(itemAnimator);
			//Prepare to observe parameters of clicking elements
			FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_prices_list_fragment_add);
			floatingActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onBtnAddPriceClicked();
				}
			});

			// With no saved position the list starts at row 0, the top.
			if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)){
				mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
			} else mActivatedPosition = 0;
			recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);

		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Activity activity = getActivity();
		if (activity instanceof onPriceItemClickListener){
			listener = (onPriceItemClickListener) activity;
		} else {
			throw new IllegalStateException("Activity must implement fragment's onPriceItemClickListener.");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = systemDummyListener;
		recyclerView = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores mActivatedPosition as it stands. It does not read the current scroll of the list.
		outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
	}
}
