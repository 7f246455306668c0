package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.DetailsAddListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailAddFragmentPart2 extends Fragment {

    private static final String TAG_DEBUG = ".activity.details.fragment.DetailAddFragmentPart2";

    //ARGUMENTS
    private String params;

    //STATE
    private int mActivatedPosition;
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";

    //rv
    private RecyclerView recyclerView;
    private DetailsAddListRVAdapter listRVAdapter;
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();
    /**
     * One decoration instance is kept so that updateFragment can remove it before adding it again;
     * a new instance on each call would stack the spacing.
     */
    private final RecyclerView.ItemDecoration spaceDecoration = new VerticalSpaceItemDecoration(10);

    public interface OnDetailAddFragmentPart2Listener {
        void onPressedTypeProsthesis(TypeProsthesis typeProsthesis);

    }
    /**
     * Used while no activity is attached, so a click that arrives then only logs the type's name
     * and does not call an activity.
     */
    private static OnDetailAddFragmentPart2Listener systemDummyListener =
            typeProsthesis -> Log.d(TAG_DEBUG, "pressed = " + typeProsthesis.name);
    private OnDetailAddFragmentPart2Listener listener = systemDummyListener;

    public DetailAddFragmentPart2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.v2_detail_add_fragment_step2, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_detail_add_fragment_step2_rv);

            RecyclerView.LayoutManager layoutManager;
            layoutManager = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            recyclerView.addItemDecoration(spaceDecoration);
            // The adapter is given typeProsthesisList, the same list the loader refills before
            // calling notifyDataSetChanged.
            listRVAdapter = new DetailsAddListRVAdapter(typeProsthesisList, params, getContext());
            recyclerView.setAdapter(listRVAdapter);

            listRVAdapter.setItemClickListener(onItemClickListener);

            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);

            // A saved position is restored only when the bundle holds the key; otherwise the list
            // starts at the top.
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)
                    && recyclerView != null) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);

            // Reads the params field, so setParams has to run before this point for anything to
            // load; a null or empty value leaves the list empty.
            new LoaderTypeProsthesis(typeProsthesisList, params).execute();

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    /**
     * Both adapter setups, here and in updateFragment, use this handler; it forwards the chosen
     * type to whichever listener is current.
     */
    private DetailsAddListRVAdapter.OnItemClickListener onItemClickListener =
         typeProsthesis -> {
            Log.d(TAG_DEBUG, "tp_id=" + typeProsthesis._id + typeProsthesis.name);

            listener.onPressedTypeProsthesis(typeProsthesis);
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // The host activity has to implement the listener interface; any other host fails at
        // attach time with IllegalStateException.
        if (activity instanceof OnDetailAddFragmentPart2Listener) {
            listener = (OnDetailAddFragmentPart2Listener) activity;
        }
        else {
            throw new IllegalStateException(
                    "Activity must implement fragment's OnDetailAddFragmentPart2Listener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        recyclerView = null;
    }

    /**
     * Parses the params JSON on a background thread, then replaces the shared list's contents on
     * the main thread. Its Double result is always null and is not read.
     */
    private class LoaderTypeProsthesis extends AsyncTask<Void, Integer, Double> {

        private String param;
        private List<TypeProsthesis> typeProsthesisListTemp;
        private final List<TypeProsthesis> loadedList = new ArrayList<>();

        LoaderTypeProsthesis(List<TypeProsthesis> typeProsthesisList, String param) {
            this.typeProsthesisListTemp = typeProsthesisList;
            // Clearing on the calling thread empties the list as soon as a load starts, before any
            // result arrives.
            typeProsthesisListTemp.clear();
            this.param = param;
        }

        @Override
        protected Double doInBackground(Void... params) {
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            HashMap<String, TypeProsthesis> tempMap = new HashMap<String, TypeProsthesis>();

            // A null or empty string skips parsing, so loadedList stays empty and onPostExecute
            // leaves the list empty.
            if (param != null) {
                if (!param.equals("")) {
                    try {
                        // Expected shape is an object whose "teeth" array holds entries that each
                        // carry a "typeProsthesis" id string.
                        JSONObject json = new JSONObject(param);
                        JSONArray array = json.getJSONArray("teeth");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            TypeProsthesis tempTypeProsthesis =
                                    typesProsthesisDataSource.getTypeProsthesisById(obj.getString("typeProsthesis"));

                            // Keyed by _id, so a type named by several teeth appears once: ids a,
                            // b, a give two rows. Row order follows the HashMap's iteration order.
                            tempMap.put(tempTypeProsthesis._id, tempTypeProsthesis);

                        }
                    } catch (JSONException e) {
                        // A malformed entry ends the loop, but types already in the map are still
                        // added below.
                        e.printStackTrace();
                    }

                    loadedList.addAll(tempMap.values());

                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Double aDouble) {
            super.onPostExecute(aDouble);

            // The list is changed here on the main thread, the same thread that calls
            // notifyDataSetChanged.
            typeProsthesisListTemp.clear();
            typeProsthesisListTemp.addAll(loadedList);
            addPartTypesProsthesis(typeProsthesisListTemp);
        }

        void addPartTypesProsthesis(List<TypeProsthesis> part) {
            Log.e(TAG_DEBUG, "ADD PART TypeProsthesis " + part.size());
            listRVAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads from the params argument and leaves the params field unchanged, so a later
     * onActivityCreated loads from the value set through setParams.
     */
    public void updateFragment (String params) {
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_detail_add_fragment_step2_rv);

            RecyclerView.LayoutManager layoutManager;
            layoutManager = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // Removing the decoration first keeps repeated calls from stacking it.
            recyclerView.removeItemDecoration(spaceDecoration);
            recyclerView.addItemDecoration(spaceDecoration);
            listRVAdapter = new DetailsAddListRVAdapter(typeProsthesisList, params, getContext());
            recyclerView.setAdapter(listRVAdapter);

            listRVAdapter.setItemClickListener(onItemClickListener);

            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);

            // Always starts at the top, whereas onActivityCreated may restore a saved position.
            recyclerView.getLayoutManager().scrollToPosition(0);

            new LoaderTypeProsthesis(typeProsthesisList, params).execute();

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    public void setParams(String params) {
        this.params = params;
        Log.e(TAG_DEBUG, "setParams");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null) {
            // findFirstVisibleItemPosition returns -1 (NO_POSITION) when no row is visible, and
            // Math.max clamps that to 0.
            mActivatedPosition = Math.max(0,
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

}
