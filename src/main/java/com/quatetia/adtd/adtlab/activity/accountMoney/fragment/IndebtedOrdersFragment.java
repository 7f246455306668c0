/*
 * Specializes the current-orders list for indebted orders by installing an IndebtedOrdersRVAdapter
 * and adding a check action to the options menu. Tapping check in checkable mode with at least one
 * selected entry notifies the host activity; otherwise it switches appearance mode through
 * changeAppearanceMode. In checkable mode that override restores the check icon and clears each
 * order's selected flag before delegating to the parent; otherwise it shows the done icon.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data.IndebtedOrdersRVAdapter;
import com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.util.List;

public class IndebtedOrdersFragment extends CurrentOrdersListFragment {

    //data
    OnCheckMenuClickListener checkMenuClickListener;

    public interface OnCheckMenuClickListener{
        void onMenuItemCheckClick();
    }

    private MenuItem checkMenuItem;

    //Life Cycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setHasOptionsMenu is called before super.onCreate so this fragment's menu callbacks are
        // invoked.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_check, menu);
        // Kept so changeAppearanceMode can swap the icon; it stays null until the menu has been
        // created.
        checkMenuItem = menu.findItem(R.id.action_check);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_check:
                // Acting needs both checkable mode and a non-empty selection; with nothing
                // selected, the tap switches mode instead.
                if (isCheckableMode()
                        && listSelectedDetails.size() > 0) {
                    checkMenuClickListener.onMenuItemCheckClick();

                } else {
                    changeAppearanceMode();
                }
                // Even after handling the action, the parent's result is returned.
                return (super.onOptionsItemSelected(item));

            default:
                return (super.onOptionsItemSelected(item));
        }
    }

    @Override
    public void changeAppearanceMode() {
        if (isCheckableMode()) {
            checkMenuItem.setIcon(R.drawable.ic_check_white_24dp);
            clearCheckMarks();
        } else {
            checkMenuItem.setIcon(R.drawable.ic_done_white_24dp);
        }

        super.changeAppearanceMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host context does not implement
        // OnCheckMenuClickListener.
        checkMenuClickListener = (OnCheckMenuClickListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is no longer referenced.
        checkMenuClickListener = null;
    }
//Methods

    @Override
    protected void createRVAdapter(List<ListItem> listItems) {
        // Fills the parent's adapter field, so the parent displays indebted orders with this
        // adapter.
        doctorsListRVAdapter = new IndebtedOrdersRVAdapter(listItems);
    }


    /**
     * Walks the parent's listItems and clears the selected flag on OrderItem entries only; other
     * item types are skipped.
     */
    public void clearCheckMarks() {
        for (ListItem listItem : listItems) {
            if (listItem instanceof OrderItem){

                OrderItem tmpOrderItem = (OrderItem) listItem;
                if (tmpOrderItem.isSelected()) {
                    tmpOrderItem.setSelected(false);
                }
            }
        }

    }

}
