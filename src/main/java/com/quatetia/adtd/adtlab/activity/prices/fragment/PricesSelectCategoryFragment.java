/*
 * Shows a list of price categories that PricesCategoryRVAdapter builds with no input data. A
 * tapped item's int id is passed to the host activity as a decimal string through
 * onPricesCategoryClickListener. The host must implement it or onAttach throws, and onDetach
 * resets the listener to a no-op. onSaveInstanceState records the first visible row, and
 * onActivityCreated scrolls back to it.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.data.PricesCategoryRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;

public class PricesSelectCategoryFragment extends Fragment {


	private static final String TAG_DEBUG = ".activity.prices.fragment.PricesSelectCategoryFragment";
	/**
	 * Bundle key derived from TAG_DEBUG, used to carry the scroll position across recreation.
	 */
	private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";

	private int mActivatedPosition;

	//variables for click listener
	public interface onPricesCategoryClickListener {
		/**
		 * Receives the adapter's int id converted to text, for example id 3 arrives as "3".
		 */
		void onPricesCategoryItemClicked(String category);
	}
	/**
	 * No-op listener held before attach and after detach, so item clicks never call a null
	 * listener.
	 */
	private static onPricesCategoryClickListener systemDummyListener = new onPricesCategoryClickListener() {

		@Override
		public void onPricesCategoryItemClicked(String id) {

		}
	};

	//click listener
	private PricesCategoryRVAdapter.OnItemClickListener onItemClickListener = new PricesCategoryRVAdapter.OnItemClickListener(){
		@Override
		public void onItemClicked(int id) {
			Log.d(TAG_DEBUG,"click id="+id);

			// String concatenation turns the int id into its decimal text.
			listener.onPricesCategoryItemClicked(""+id);
		}
	};

	private onPricesCategoryClickListener listener = systemDummyListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v2_prices_select_category_fragment, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Activity activity = getActivity();
		if (activity instanceof onPricesCategoryClickListener){
			listener = (onPricesCategoryClickListener) activity;
		} else {
			throw new IllegalStateException("Activity must implement fragment's onPricesCategoryClickListener.");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null){
			RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.v2_pricesSelectCategory_list_fragment_rv);
			// Vertical layout that is not reversed, so position 0 is the top row.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

			PricesCategoryRVAdapter mainMenuRVAdapter = new PricesCategoryRVAdapter();
			recyclerView.setAdapter(mainMenuRVAdapter);
			mainMenuRVAdapter.setItemClickListener(onItemClickListener);

			RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
			recyclerView.setItemAnimator(itemAnimator);
			// Without saved state the list starts at row 0.
			if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)){
				mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
			} else mActivatedPosition = 0;
			recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);	//установка позиции отобраджаемой экранной области

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = systemDummyListener;
	}

	//сохранения используемых параметров
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If the view is gone, the last known mActivatedPosition is saved unchanged.
		if (getView() != null) {
			RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.v2_pricesSelectCategory_list_fragment_rv);
			// The cast holds because onActivityCreated installs a LinearLayoutManager on this
			// RecyclerView.
			int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			// NO_POSITION comes back when no row is laid out, as with an empty list. In that case
			// the earlier position is kept rather than storing -1.
			if (position != RecyclerView.NO_POSITION) {
				mActivatedPosition = position;
			}
		}
		// Saves the first visible row, held in mActivatedPosition, so that onActivityCreated can
		// scroll back to it.
		outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
	}
}
