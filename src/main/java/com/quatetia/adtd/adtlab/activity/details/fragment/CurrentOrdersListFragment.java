/*
 * Shows doctor header rows and their order rows in a RecyclerView, with a selection mode in which
 * the user can pick orders and then remove them. The host activity must implement
 * OnDetailDoctorListClickListener. On every resume the fragment asks the activity for data,
 * passing its own hashCode as the request code, and the data comes back through fillList.
 * Selection is kept in two places that selectItem updates together: each OrderItem's selected flag
 * and listSelectedDetails. The scroll position is saved in index and top during onPause and
 * restored once the list is filled or rebuilt.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.DetailsListCASH_RVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.decorators.model.MainOrdersItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CurrentOrdersListFragment extends Fragment {

    private static final String TAG = CurrentOrdersListFragment.class.getSimpleName();
    private static final String TAG_DEBUG = ".activity.details.fragment.CurrentOrdersListFragment";
    public static final String ARG_LIST = "list_items";
    public static final String TAG_SELECT = "TAG_SELECT";

    /**
     * ButterKnife fills this in onCreateView and unbind sets it back to null in onDestroyView, so
     * it can only be used between those two calls.
     */
    @BindView(R.id.v2_details_doctor_list_fragment_rv)
    RecyclerView mainRecyclerView;

    /**
     * Its modeList field holds the display mode: isCheckableMode treats -1 as selection mode, and
     * changeAppearanceMode flips the sign.
     */
    public DetailsListCASH_RVAdapter doctorsListRVAdapter;
    private Unbinder unbinder;

    /**
     * Adapter position of the first visible row, saved in onPause. A value of -1 means nothing is
     * saved, so fillList and createRecyclerView skip the scroll restore.
     */
    public int index = -1;
    /**
     * Pixel offset of that first row below the list's top padding, passed together with index to
     * scrollToPositionWithOffset.
     */
    public int top = -1;
    /**
     * If this is true when onPause runs, the saved position is dropped by setting index to -1.
     * Both branches of onPause reset it to false.
     */
    public boolean backPressed = false;

    private LinearLayoutManager linearLayoutManager;
    /**
     * The same list object is passed to the adapter's constructor, and fillList refills it in
     * place with clear then addAll instead of assigning a new list.
     */
    protected List<ListItem> listItems = new ArrayList<>();
    /**
     * Details of the orders that are selected now. selectItem adds or removes one entry per
     * toggle, and whether the list is empty decides the onDoneButtonsVisible callback.
     */
    public ArrayList<Detail> listSelectedDetails = new ArrayList<>();
    boolean isFirstLoad = true;

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnDetailDoctorListClickListener {

        void onDoctorItemClicked(Doctor doctor, int requestCode);

        void detailDoctorListFragmentDoctorListLoad(int requestCode);

        void onDetailItemClicked(Detail detail);

        void onDoneButtonsVisible(boolean isSelected);

        void onButtonAddDetailClicked();
    }

    /**
     * Starts as the no-op dummy, so callbacks fired before onAttach or after onDetach do nothing
     * instead of hitting null.
     */
    private OnDetailDoctorListClickListener listener = systemDummyListener;

    private static OnDetailDoctorListClickListener systemDummyListener = new OnDetailDoctorListClickListener() {
        @Override
        public void onDoctorItemClicked(Doctor doctor, int requestCode) {
        }

        @Override
        public void detailDoctorListFragmentDoctorListLoad(int requestCode) {
        }

        @Override
        public void onDetailItemClicked(Detail detail) {
        }

        @Override
        public void onDoneButtonsVisible(boolean isVisible) {

        }

        @Override
        public void onButtonAddDetailClicked() {

        }
    };

    /**
     * Optional host callbacks that receive every scroll event from the list; unlike the click
     * listener, the activity does not have to implement this one.
     */
    public interface OnScrollRVListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * Stays the no-op dummy unless the activity implements OnScrollRVListener; onDetach does not
     * reset it.
     */
    private OnScrollRVListener scrollListener = systemDummyScrollListener;

    private static OnScrollRVListener systemDummyScrollListener = new OnScrollRVListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };


    public static CurrentOrdersListFragment newInstance(ArrayList<ListItem> listItems) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_LIST, listItems);
        CurrentOrdersListFragment fragment = new CurrentOrdersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.v2_details_doctor_list_fragment, container, false);

        // Binding has to come before createRecyclerView, because that method uses mainRecyclerView
        // straight away.
        unbinder = ButterKnife.bind(this, v);

        // Builds the adapter over the current listItems, which may still be empty; the real data
        // arrives later through fillList.
        createRecyclerView();

        Log.e(TAG, "mainRecyclerView == null is " + (mainRecyclerView == null));

        return v;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        Activity activity = getActivity();
        // An activity without the click listener makes this throw IllegalStateException, so while
        // attached the listener is always the activity.
        if (!(activity instanceof OnDetailDoctorListClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onStatisticTypesLoadListener.");
        }
        listener = (OnDetailDoctorListClickListener) activity;

        if(activity instanceof OnScrollRVListener){
            scrollListener = (OnScrollRVListener)activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG,"ON RESUME");

        // Data is requested again on every resume, so coming back to the screen reloads the list
        // through fillList.
        notifyNeedData();



    }

    @Override
    public void onPause() {
        super.onPause();
        if (!backPressed) {

            index = linearLayoutManager.findFirstVisibleItemPosition();
            View v = mainRecyclerView.getChildAt(0);
            // The offset is the first child's top minus the top padding, or 0 when there are no
            // children. For example, a row at top 40 with padding 16 saves 24, which is later
            // restored as scrollToPositionWithOffset(index, 24).
            top = (v == null) ? 0 : (v.getTop() - mainRecyclerView.getPaddingTop());

            backPressed = false;
        } else {
            index = -1;
            backPressed = false;
        }
    }

    @Override
    public void onStop() {
        // Leaving selection mode on stop clears every selection, so a stopped fragment does not
        // keep picked orders.
        if (isCheckableMode()) {
            changeAppearanceMode();
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG_DEBUG, "onDetach");
        // Back to the no-op listener, and the adapter's click listener is dropped, so events after
        // detach reach no activity.
        listener = systemDummyListener;
        if (doctorsListRVAdapter != null) {
            doctorsListRVAdapter.setDetailsDoctorsListRVAdapterListener(null);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, mainRecyclerView is null until the next onCreateView.
        unbinder.unbind();
    }

    protected void notifyNeedData() {
        // The hashCode serves as the request code, so the activity can tell which fragment
        // instance asked for data.
        listener.detailDoctorListFragmentDoctorListLoad(hashCode());
    }

    /**
     * Метод включает режим удаления заказов и снимает его при повторном нажатии.
     */
    public void changeAppearanceMode() {
        // Only when leaving selection mode: every OrderItem is unselected and the selected list is
        // emptied before the mode flips.
        if (isCheckableMode()) {
            for (ListItem item : listItems) {
                if (item instanceof OrderItem) {
                    ((OrderItem) item).setSelected(false);
                }
            }
            this.listSelectedDetails.clear();
        }
        // Multiplying by -1 toggles the mode, so 1 becomes -1 (selection mode) and -1 becomes 1. A
        // modeList of 0 would stay 0.
        doctorsListRVAdapter.modeList *= -1;
        doctorsListRVAdapter.notifyDataSetChanged();
    }

    /**
     * Проверяет находится ли cписок заказов в режиме выделения
     *
     * @return <code>true</code> - находится в режиме выделения, <code>false</code> - не находится
     * в режиме выделения
     */
    public boolean isCheckableMode() {
        // Needs the adapter to exist, which holds once onCreateView has run.
        return (doctorsListRVAdapter.modeList == -1);
    }

    public void fillList(List<ListItem> listItems) {
        Log.e(TAG_DEBUG,"Fill List HASHCODE = " + hashCode() + " " + listItems.size() + "isFirstLoad = " +  isFirstLoad);
        this.listItems.clear();
        this.listItems.addAll(listItems);
        // If an adapter already exists it only needs a refresh. Otherwise one is built over the
        // refilled list and installed.
        if (doctorsListRVAdapter != null) {
            doctorsListRVAdapter.notifyDataSetChanged();
        } else {
            createRVAdapter(this.listItems);
            mainRecyclerView.setAdapter(doctorsListRVAdapter);
        }
        if (mainRecyclerView != null) {
            // Scrolls back to the position saved in onPause. index is not reset here, so every
            // later fillList returns to the same place.
            if (index != -1) {
                linearLayoutManager.scrollToPositionWithOffset(index, top);
            }
        }
    }

    /**
     * Overridable hook; each caller installs doctorsListRVAdapter on the RecyclerView afterwards.
     */
    protected void createRVAdapter(List<ListItem> listItems) {
        Log.e(TAG, "createRVAdapter");
        doctorsListRVAdapter = new DetailsListCASH_RVAdapter(listItems);
    }

    private void createRecyclerView() {
        Log.e(TAG, "createRecyclerView");
        // Read once here and used only by the divider decoration below.
        boolean isAdmin = SharedPreferenceHelper.isAdmin(ADTD_Application.getContext());
        linearLayoutManager = new LinearLayoutManager(ADTD_Application.getContext());
        mainRecyclerView.setLayoutManager(linearLayoutManager);
        mainRecyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mainRecyclerView.setItemAnimator(itemAnimator);

        createRVAdapter(listItems);

        // Doctor clicks and check events are handled in this fragment, detail clicks go straight
        // to the activity, and long clicks are ignored.
        doctorsListRVAdapter.setDetailsDoctorsListRVAdapterListener(new DetailsListCASH_RVAdapter.OnItemClickListener() {
            @Override
            public void onDoctorItemClicked(Doctor doctor) {
                onDoctorClick(doctor);
            }

            @Override
            public void onDetailItemClicked(Detail detail) {
                listener.onDetailItemClicked(detail);
            }

            @Override
            public void onDetailItemLongClicked(Detail detail) {

            }

            @Override
            public void onDetailItemChecked(int position) {
                onOrderCheck(position);
            }


        });
        mainRecyclerView.setAdapter(doctorsListRVAdapter);
        // Restores the saved position when the view is recreated, for example after returning from
        // another screen.
        if (index != -1) {
            linearLayoutManager.scrollToPositionWithOffset(index, top);
        }

        mainRecyclerView.addItemDecoration(new MainOrdersItemDecoration(
                doctorsListRVAdapter,
                ADTD_Application.getContext().getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray),
                isAdmin));

        // forward scroll events to the host activity
        mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollListener.onScrollStateChanged(recyclerView,newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollListener.onScrolled(recyclerView,dx,dy);
            }
        });

        Log.e(TAG, "Create RV Done");
    }


    private void onDoctorClick(Doctor doctor) {
        listener.onDoctorItemClicked(doctor, hashCode());
    }

    /**
     * position must point to an OrderItem, or the cast throws ClassCastException. A detail whose
     * isCombined is not 1 is toggled alone; isCombined == 1 toggles its whole group of
     * neighbouring rows.
     */
    public void onOrderCheck(int position) {
        Log.d(TAG, "position =" + position);
        Log.d(TAG, "Is Order Item = " + (doctorsListRVAdapter.listItems.get(position) instanceof OrderItem));
        OrderItem tmpOrder = (OrderItem) doctorsListRVAdapter.listItems.get(position);
        if (tmpOrder.getDetail().isCombined != 1) {
            // select one
            selectItem(position);


        } else {
            // select combined
            markCombinedItems(position);
        }
    }

    /**
     * Метод выделяет конструкции
     *
     * @param position - позиция в {@code listItems}
     */
    private void markCombinedItems(int position) {
        // Walks forward from position, toggling each neighbouring OrderItem whose detail has
        // isCombined 1 and the same combinedDetailId, and stops at the list end, a DoctorItem or
        // another group. It then walks backward from position - 1 in the same way. For example, in
        // [Doctor, A(5), B(5), C(7)] a click on 2 toggles B, stops at C, then toggles A and stops
        // at the Doctor.
        int index = position;
        OrderItem tmpOrder = (OrderItem) doctorsListRVAdapter.listItems.get(index);
        int combinedId = tmpOrder.getDetail().combinedDetailId;

        while (tmpOrder.getDetail().isCombined == 1 && combinedId == tmpOrder.getDetail().combinedDetailId) {
            selectItem(index);

            if (doctorsListRVAdapter.listItems.size() > ++index
                    && doctorsListRVAdapter.listItems.get(index) instanceof OrderItem) {
                tmpOrder = (OrderItem) doctorsListRVAdapter.listItems.get(index);
            } else {
                break;
            }
        }

        // The backward pass starts one row before position, so the clicked row is not toggled a
        // second time.
        index = position - 1;
        if (index >= 0 && doctorsListRVAdapter.listItems.get(index) instanceof OrderItem) {
            tmpOrder = (OrderItem) doctorsListRVAdapter.listItems.get(index);
        } else {
            return;
        }

        while (tmpOrder.getDetail().isCombined == 1 && combinedId == tmpOrder.getDetail().combinedDetailId) {
            selectItem(index);

            if (--index >= 0 && doctorsListRVAdapter.listItems.get(index) instanceof OrderItem) {
                tmpOrder = (OrderItem) doctorsListRVAdapter.listItems.get(index);
            } else {
                break;
            }
        }
    }


    /**
     * Toggles the row's flag and its membership in listSelectedDetails together; remove matches
     * the Detail using equals. The host then learns whether any selection is left, and only this
     * row is redrawn.
     */
    private void selectItem(int position) {
        OrderItem orderItem = (OrderItem) listItems.get(position);
        if (orderItem.isSelected()) {
            Log.e(TAG_SELECT,"remove Detail = "+ orderItem.getDetail()._id);
            listSelectedDetails.remove(orderItem.getDetail());
            orderItem.setSelected(false);
        } else {
            Log.e(TAG_SELECT,"select Detail = "+ orderItem.getDetail()._id);
            listSelectedDetails.add(orderItem.getDetail());
            orderItem.setSelected(true);
        }
        for(Detail detail: listSelectedDetails){
            Log.e(TAG_SELECT,"Detail = "+ detail._id);
        }

        listener.onDoneButtonsVisible(!listSelectedDetails.isEmpty());
        doctorsListRVAdapter.notifyItemChanged(position);
    }

    /**
     * Works in two passes. The iterator first deletes the selected orders and collects each doctor
     * header whose section has no orders left; the headers are then removed, and
     * changeAppearanceMode toggles the mode. Any item that is not a DoctorItem is cast to
     * OrderItem. For example, [D1, O1(selected), D2, O2] becomes [D2, O2].
     */
    public void removeSelectedItems() {
        Iterator<ListItem> i = listItems.iterator();
        ArrayList<ListItem> tempDoctors = new ArrayList<>();
        ListItem tempDoctor = null;
        // -1 means no doctor header has been seen yet, so orders before the first header are never
        // counted toward an empty section.
        int ordersCount = -1;
        while (i.hasNext()) {
            ListItem listItem = i.next();
            if (listItem instanceof DoctorItem) {
                // Reaching a new header closes the previous section; it is collected if none of
                // its orders survived.
                if (ordersCount == 0 && tempDoctor != null) {
                    tempDoctors.add(tempDoctor);
                }
                tempDoctor = listItem;
                ordersCount = 0;
            } else {
                OrderItem orderItem = (OrderItem) listItem;
                if (orderItem.isSelected()) {
                    i.remove();
                } else {
                    ordersCount++;
                }
            }
        }
        // The last section has no header after it, so it is checked here.
        if (ordersCount == 0 && tempDoctor != null) {
            tempDoctors.add(tempDoctor);
        }
        for (ListItem doctorItem : tempDoctors) {
            if (listItems.contains(doctorItem)) {
                listItems.remove(doctorItem);
            }
        }
        changeAppearanceMode();
    }

}
