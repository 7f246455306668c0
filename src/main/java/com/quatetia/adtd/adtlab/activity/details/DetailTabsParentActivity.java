/*
 * Hosts the orders list and the calendar as two tabs of a ViewPager, and lets the user open,
 * search and bulk-process orders. The orders fragment's load callback and any broadcast with
 * BROADCAST_ACTION both start a reload: it waits on an io thread for the application's order
 * cache, then hands ADTD_Application.listItems to the fragment on the main thread. The
 * check-orders menu item switches the fragment into a checkable mode. Once orders are selected,
 * that item or the floating button opens an action dialog for payment, credit, PDF, deletion or
 * combining. The fragment's checkable mode and its listSelectedDetails are the shared state read
 * by changeAppearanceMode, the dialogs, the page listener and the back button, and
 * changeAppearanceMode needs the menu items that onCreateOptionsMenu stores.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.fragment.CalendarViewFragment;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.ChooseDoctorActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.LoadCombinedDetails;
import com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailsByDayListFragment;
import com.quatetia.adtd.adtlab.activity.dialogs.ChooseOrdersActionDialog;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorAddActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ActionsActivity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.utils.working_actions.AsyncActionResponse;
import com.quatetia.adtd.adtlab.appCore.utils.working_actions.CombineOrdersTask;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives callbacks from both tab fragments and from background actions (AsyncActionResponse),
 * and routes them to the toolbar, the floating button and the detail screens.
 */
public class DetailTabsParentActivity extends ActionsActivity implements CurrentOrdersListFragment.OnDetailDoctorListClickListener,
    CurrentOrdersListFragment.OnScrollRVListener, CalendarViewFragment.CalendarFragmentListener,
    DetailsByDayListFragment.onDetailItemClickListener, AsyncActionResponse {
  /**
   * Action of the intent filter that br listens on while the activity is resumed; any intent with
   * this action reloads the orders list.
   */
  public static final String BROADCAST_ACTION = "com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity";

  private static final String TAG_DEBUG = "DetailTabsActivity";

  /**
   * Set by the observer's onSubscribe, so it always refers to the latest subscription only;
   * onDestroy disposes it and onSuccess drops results once it is disposed.
   */
  Disposable disposable;
  /**
   * Built once in onCreate; Single.fromCallable reruns getActualWorkData for every subscribe, so
   * each reload waits for and reads the cache afresh.
   */
  Single<ArrayList<ListItem>> actualWorkObservable;
  SingleObserver<ArrayList<ListItem>> actualWorkObserver;
  MenuItem searchMenuItem;
  MenuItem combineMenuItem;
  MenuItem actionMenuItem;
  FloatingActionButton floatingActionButton;
  boolean isGSMSyncEnabled;
  boolean isWifiSyncEnabled;
  Toolbar toolbar;

  /**
   * Both fragment fields start as new instances but are replaced in onCreate by the instances the
   * fragment manager restored, if there are any.
   */
  private CalendarViewFragment calendarViewFragment = new CalendarViewFragment();
  private CurrentOrdersListFragment currentOrdersListFragment = new CurrentOrdersListFragment();

  /**
   * Holds the orders fragment at position 0 and the calendar at position 1, in the order
   * setupViewPager adds them.
   */
  private ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
  /**
   * Set in onSuccess when the loaded list has no items; while true, the floating button only
   * prompts the user to add a doctor.
   */
  private boolean isDoctorsListEmpty = false;
  /**
   * Read once in onCreate; it decides combine-menu visibility, loading of combined orders, search
   * access to other technicians' orders and how many bulk actions the dialog offers.
   */
  private boolean isAdmin = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Chooses the starting tab: "Orders" or any other value opens tab 0, and "Calendar" opens tab
    // 1.
    String page = getIntent().getStringExtra("page");

    setContentView(R.layout.v2_tabs_activity);

    actualWorkObservable = getActualWorkObservable();
    actualWorkObserver = getActualWorkObserver();
    isAdmin = SharedPreferenceHelper.isAdmin(this);
    toolbar = (Toolbar) findViewById(R.id.v2_tabs_activity_toolbar);

    setSupportActionBar(toolbar);
    assert getSupportActionBar() != null;
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    isGSMSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);
    isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);

    progressBar = (ProgressBar) findViewById(R.id.details_tabs_activity_progressBar);
    progressBar.setVisibility(View.GONE);

    floatingActionButton = (FloatingActionButton) findViewById(R.id.v2_details_doctor_list_tab_add);
    // Four cases: an empty doctors list shows the add-doctor prompt; checkable mode with nothing
    // selected leaves that mode; checkable mode with a selection opens the action dialog; normal
    // mode opens the add-detail screen.
    floatingActionButton.setOnClickListener(v -> {
      if (isDoctorsListEmpty) {
        showMsgNeedAddDoctorToContinue();
        return;
      }
      if (currentOrdersListFragment.isCheckableMode()) {
        if (currentOrdersListFragment.listSelectedDetails.size() == 0) {
          changeAppearanceMode();
          return;
        }
        showChooseActionsDialog();
      } else {
        onButtonAddDetailClicked();
      }
    });

    // After a recreation the fragment manager already holds the pager fragments, so the fields
    // are pointed at those instances.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof CurrentOrdersListFragment) {
        currentOrdersListFragment = (CurrentOrdersListFragment) fragment;
      } else if (fragment instanceof CalendarViewFragment) {
        calendarViewFragment = (CalendarViewFragment) fragment;
      }
    }
    // Runs after the fields point at the restored fragments, so the adapter and the activity's
    // callbacks use the same fragment instances.
    ViewPager viewPager = (ViewPager) findViewById(R.id.v2_tabs_activity_viewPager);
    setupViewPager(viewPager, page);

    TabLayout tabLayout = (TabLayout) findViewById(R.id.v2_tabs_activity_tabs);
    // Tab labels come from the adapter's getPageTitle.
    if (tabLayout != null) tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  public void onResume() {
    // Registering here and unregistering in onPause keeps br active only while the activity is in
    // the foreground, so broadcasts sent while it is paused are not seen.
    super.onResume();
    // создаем фильтр для BroadcastReceiver
    IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
    // регистрируем (включаем) BroadcastReceiver
    registerReceiver(br, intentFilter);
  }

  @Override
  public void onBackPressed() {
    // The first back press only leaves checkable mode; the fragment's backPressed flag is set only
    // when the activity really goes back.
    if (currentOrdersListFragment.isCheckableMode()) {
      changeAppearanceMode();
    }
    else {
      currentOrdersListFragment.backPressed = true;
      super.onBackPressed();
    }
  }
  @Override
  public void onPause() {
    // при выходе из программы выходим из BroadcastReceiver
    unregisterReceiver(br);
    super.onPause();
  }

  @Override
  protected void onStop() {
    // showDetail shows the progress bar before starting another screen, and this hides it again
    // once this activity is no longer visible.
    if (progressBar != null && progressBar.isShown()) {
      progressBar.setVisibility(View.INVISIBLE);
    }

    super.onStop();
  }

  @Override
  public void onDestroy() {
    // Ends the latest reload subscription, so its result is not delivered to a destroyed activity.
    if (disposable != null) disposable.dispose();
    super.onDestroy();
  }

  private void setupViewPager(ViewPager viewPager, String page) {
    adapter.addFragment(currentOrdersListFragment, ADTD_Application.getResString(R.string.details_tab_title));
    adapter.addFragment(calendarViewFragment, ADTD_Application.getResString(R.string.calendat_tab_title));
    int activePage;
    // Example: page "Calendar" gives activePage 1, so the pager opens on the calendar tab.
    switch (page){
      case "Orders":
        activePage = 0;
        break;
      case "Calendar":
        activePage = 1;
        break;
      default:
        activePage = 0;
        break;
    }
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(activePage);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Moving to the calendar tab (position 1) leaves checkable mode, so a selection never
        // stays active while the list is off-screen.
        if (position == 1) {
          if (currentOrdersListFragment.isCheckableMode()) {
            changeAppearanceMode();
          }
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @Override
  public void processFinish() {
    onActionFinish();
  }



  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.search_menu, menu);
    // The menu items are kept in fields because changeAppearanceMode, onDoneButtonsVisible and the
    // click listeners change their visibility and icons later.
    searchMenuItem = menu.findItem(R.id.action_search);

    SearchView searchView = (SearchView) searchMenuItem.getActionView();
    // Search queries are order ids typed as digits.
    searchView.setInputType(InputType.TYPE_CLASS_NUMBER);

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // The query is an order id. A lookup whose _id is null means no match; visible == 0 means
        // a deleted order; a non-admin may open only orders whose technician equals the current
        // technician id.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        Detail searchedDetail = detailsDataSource.getDetailById(query);
        if (searchedDetail._id != null) {
          if (searchedDetail.visible == 0) {
            showMsgDetailNotExists(getString(R.string.detail_was_deleted_message));
          } else {
            String currentTechnician = SharedPreferenceHelper.getCurrentTechnicianID(ADTD_Application.getContext());
            if (!searchedDetail.technician.equals(currentTechnician) && !isAdmin) {
              showMsgDetailNotExists(getString(R.string.not_your_order));
            } else {
              showFoundedDetail(searchedDetail);
            }
          }
        } else {
          showMsgDetailNotExists(getString(R.string.detail_not_exists));
        }
        // The search view is emptied and collapsed whatever the outcome, and returning true marks
        // the submit as handled.
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setIconified(true);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Typing alone triggers nothing; only a submit searches.
        return true;
      }
    });

    combineMenuItem = menu.findItem(R.id.action_combine);
    actionMenuItem = menu.findItem(R.id.action_check_orders);
    // Combining is admin-only; returning false from the listener leaves the click unconsumed for
    // normal menu handling.
    if (isAdmin) {
      combineMenuItem.setOnMenuItemClickListener(item1 -> {
        Intent intentCombine = new Intent(DetailTabsParentActivity.this, ChooseDoctorActivity.class);
        startActivity(intentCombine);
        return false;
      });
    } else {
      combineMenuItem.setVisible(false);
    }

    // Same decision as the floating button, without the empty-doctors check: enter checkable mode,
    // leave it when nothing is selected, or open the action dialog.
    actionMenuItem.setOnMenuItemClickListener(item1 -> {
      if (currentOrdersListFragment.isCheckableMode()) {
        if (currentOrdersListFragment.listSelectedDetails.size() == 0) {
          changeAppearanceMode();
          return false;
        }
        showChooseActionsDialog();
      } else {
        changeAppearanceMode();
      }

      return false;
    });

    return true;
  }

  /**
   * Toggles the fragment first and then reads its new mode. Entering checkable mode hides the
   * button, action, search and combine items, sets the done icons and clears the application's
   * check marks; leaving it restores them, with combine shown only to admins.
   */
  protected void changeAppearanceMode() {
    currentOrdersListFragment.changeAppearanceMode();

    if (currentOrdersListFragment.isCheckableMode()) {
      floatingActionButton.setImageResource(R.drawable.ic_done_white_24dp);
      actionMenuItem.setIcon(R.drawable.ic_done_white_24dp);
      floatingActionButton.hide();
      actionMenuItem.setVisible(false);
      searchMenuItem.setVisible(false);
      combineMenuItem.setVisible(false);
      ADTD_Application.clearCheckMarks();
    } else {
      searchMenuItem.setVisible(true);
      combineMenuItem.setVisible(isAdmin);
      floatingActionButton.setImageResource(R.drawable.ic_add_white_24dp);
      actionMenuItem.setIcon(R.drawable.ic_check_white_24dp);
      actionMenuItem.setVisible(true);
      floatingActionButton.show();
    }
  }

  protected void showFoundedDetail(Detail detail) {
    showDetail(detail);
  }

  @Override
  public void onSelectedDate(long dateTimeMillis) {

  }


  @Override
  public void onDialogBtnOkPressed(long dateTimeMillis) {
  }

  @Override
  public void onDialogBtnCancelPressed() {
  }

  @Override
  public void onDetailClicked(Detail detail) {
    Log.d(TAG_DEBUG, "d=" + detail._id);
    showDetail(detail);
  }

  @Override
  public void onButtonAddDetailClicked() {
    Intent intent = new Intent(this, DetailAddActivity.class);
    intent.putExtra("not_launcher", "launcher");
    startActivity(intent);
  }

  @Override
  public void onDoneButtonsVisible(boolean visible) {
    if (visible) {
      floatingActionButton.show();
      actionMenuItem.setVisible(true);
    }
    else {
      floatingActionButton.hide();
      actionMenuItem.setVisible(false);
    }
  }

  @Override
  public void detailDoctorListFragmentDoctorListLoad(int hashCode) {
    setUpActualWorkRx();
  }

  @Override
  public void onDoctorItemClicked(Doctor doctor, int hashCode) {

    Intent intent = new Intent(this, DetailsByDoctorListActivity.class);
    intent.putExtra("selectedDoctor", doctor);
    startActivity(intent);

  }

  @Override
  public void onDetailItemClicked(Detail detail) {
    showDetail(detail);
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // Any downward scroll (dy > 0) hides the button, and an upward scroll hides it if shown; dy ==
    // 0 leaves it alone.
    if (dy > 0 || (dy < 0 && floatingActionButton.isShown())) {
      floatingActionButton.hide();
    }
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    // The button reappears once scrolling stops.
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      floatingActionButton.show();
    }
  }

  /**
   * The callable runs on an io thread and its result is delivered to actualWorkObserver on the
   * main thread, where the fragment can be updated.
   */
  private void setUpActualWorkRx() {
    Log.e("my_logs", "setUpActualWorkRx");
    actualWorkObservable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(actualWorkObserver);
  }

  /**
   * Spins on the calling io thread until ADTD_Application.isLoadedOrderCash becomes true, then
   * returns the application's own listItems list rather than a copy.
   */
  private ArrayList<ListItem> getActualWorkData() {
    while (!ADTD_Application.isLoadedOrderCash) {
      //waiting
    }

    return ADTD_Application.listItems;
  }

  private Single<ArrayList<ListItem>> getActualWorkObservable() {
    return Single.fromCallable(this::getActualWorkData);
  }

  private SingleObserver<ArrayList<ListItem>> getActualWorkObserver() {
    return new SingleObserver<ArrayList<ListItem>>() {

      @Override
      public void onSubscribe(Disposable d) {
        disposable = d;
      }

      @Override
      public void onSuccess(ArrayList<ListItem> listItems) {
        Log.e("my_logs", "onSuccess");

        if (disposable.isDisposed())
          return;

        isDoctorsListEmpty = listItems.size() == 0;
        currentOrdersListFragment.fillList(listItems);
      }

      @Override
      public void onError(Throwable e) {
        Log.e("my_logs", "onError: " + e.getMessage());
      }
    };
  }

  /**
   * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i
   * gives a fragment and its title.
   */
  private class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    ViewPagerAdapter(FragmentManager manager) {
      super(manager);
    }

    @Override
    public Fragment getItem(int position) {
      return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
      return mFragmentList.size();
    }

    void addFragment(Fragment fragment, String title) {
      mFragmentList.add(fragment);
      mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mFragmentTitleList.get(position);
    }
  }

  /**
   * Admins opening a combined order (isCombined == 1) load it with LoadCombinedDetails using
   * combinedDetailId and _id. Every other case opens DetailDetailsActivity with the order as the
   * "detail_data" extra.
   */
  protected void showDetail(Detail detail) {
    progressBar.setVisibility(View.VISIBLE);
    if (isAdmin) {
      if (detail.isCombined == 1) {
        new LoadCombinedDetails(DetailTabsParentActivity.this, detail.combinedDetailId, detail._id, false).execute();
      } else {
        Intent intent = new Intent(this, DetailDetailsActivity.class);
        intent.putExtra("detail_data", detail);
        startActivity(intent);
      }
    } else {
      Intent intent = new Intent(this, DetailDetailsActivity.class);
      intent.putExtra("detail_data", detail);
      startActivity(intent);
    }
  }

      /**
       * Reacts to intents with BROADCAST_ACTION by running the same reload as the fragment's load
       * callback.
       */
      BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          detailDoctorListFragmentDoctorListLoad(0);
        }
      };

  @Override
  protected void onActionFinish() {
    super.onActionFinish();
    if (currentOrdersListFragment.isCheckableMode()) {
      changeAppearanceMode();
    }
  }

  public void showChooseActionsDialog() {
    // Non-admins get 1 action (full payment); admins get 4 (payment, credit, PDF, delete) and 5
    // when the selection can be combined. Example: an admin with a combinable selection gets
    // length 5, so index 4 is combine.
    int length = isAdmin ? (checkDetailsIfCanCombine(currentOrdersListFragment.listSelectedDetails) ? 5 : 4 ) : 1;
    int[] images = new int[length];
    images[0] = R.drawable.ic_full_payment_gray;
    if (length > 1) {
      images[1] = R.drawable.ic_debt_gray;
      images[2] = R.drawable.ic_print;
      images[3] = R.drawable.ic_delete_gray;
    }

    String[] titles = new String[length];
    titles[0] = getString(R.string.details_btn_confirmPayment);
    if (length > 1) {
      titles[1] = getString(R.string.details_btn_creditPayment);
      titles[2] = getString(R.string.to_pdf);
      titles[3] = getString(R.string.item_delete);
    }

    if (images.length > 4) {
      images[4] = R.drawable.ic_combine_gray;
      titles[4] = getString(R.string.combine_orders);
    }

    ChooseOrdersActionDialog.showActionsList(this, titles, images, new ChooseOrdersActionDialog.ChooseOrdersActionListener() {
      @Override
      public void onNegativeButtonClicked() {
        changeAppearanceMode();
      }

      @Override
      public void onItemClicked(int which, Map<String, Object> mapItem) {
        Log.e("my_logs", "which =" + which);
        // Index 0 (full payment) runs at once after a permission check, while every other index
        // first asks for confirmation.
        if (which == 0) {
          boolean canCallback =
              checkDetailsIfCanBePayment(currentOrdersListFragment.listSelectedDetails);
          if (canCallback) showPaymentDetails(currentOrdersListFragment.listSelectedDetails);
          else showMsgHaveActionConflict(ACTION_PAYMENT);
        }
        else {
          AlertDialog.Builder builderInner = new AlertDialog.Builder(DetailTabsParentActivity.this);
          // The confirmation shows the chosen item's "text" entry and runs the action only on the
          // positive button; each `which` matches the array index set above.
          builderInner.setMessage((String) mapItem.get("text"));
          builderInner.setIcon(R.mipmap.ic_launcher);
          builderInner.setTitle(R.string.selected_action_message_title);
          builderInner.setPositiveButton(R.string.action_continue,
              (dialog, whichButton) -> {
                progressBar.setVisibility(View.VISIBLE);
                Log.e("my_logs", "which =" + which);
                switch (which) {
                  case 1:
                    boolean canCallback =
                        checkDetailsIfCanOnCredit(
                            currentOrdersListFragment.listSelectedDetails);
                    if (canCallback) onCredit(currentOrdersListFragment.listSelectedDetails);
                    else showMsgHaveActionConflict(ACTION_DEBT);
                    break;
                  case 2:
                    createPDF(currentOrdersListFragment.listSelectedDetails);
                    break;
                  case 3:
                    boolean canDelete =
                        checkDetailsIfCanDelete(
                            currentOrdersListFragment.listSelectedDetails);
                    if (canDelete) deleteDetails(currentOrdersListFragment.listSelectedDetails);
                    else showMsgHaveActionConflict(ACTION_DELETE);
                    break;
                  case 4:
                    ArrayList<String> listSelectedDetailsId = new ArrayList<>();
                    for (Detail detail : currentOrdersListFragment.listSelectedDetails) {
                      listSelectedDetailsId.add(detail._id);
                    }

                    // Combining starts only with more than one selected order, passing their ids
                    // to CombineOrdersTask.
                    if (currentOrdersListFragment.listSelectedDetails.size() > 1) {
                      String[] detailIds = listSelectedDetailsId.toArray(new String[listSelectedDetailsId.size()]);
                      CombineOrdersTask combinationTask = new CombineOrdersTask(DetailTabsParentActivity.this);
                      combinationTask.delegate = DetailTabsParentActivity.this;
                      combinationTask.execute(detailIds);
                    }
                    break;
                }
              });
          builderInner.show();
        }
      }
    });
  }


  public void showMsgHaveActionConflict(int action) {
    // The dialog can't be dismissed by touching outside it. Cancel calls the base onActionFinish
    // directly, not this class's override, so checkable mode is kept. Solve hands the action code
    // and the current selection to solveConflicts, and an unmatched action code leaves the message
    // empty.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(getString(R.string.app_name));
    alertDialogBuilder.setIcon(R.mipmap.ic_launcher);

    // 101 - full payment, 102 - on credit, 103 - delete
    String message = "";
    switch (action) {
      case ACTION_PAYMENT:
        message += getString(R.string.full_paid_conflict);
        break;
      case ACTION_DEBT:
        message += getString(R.string.debt_conflict);
        break;
      case ACTION_DELETE:
        message += getString(R.string.delete_conflict);
    }

    alertDialogBuilder.setMessage(message)
        .setCancelable(false)
        .setNegativeButton(getString(R.string.cancel),
            (dialog, id) -> {
              super.onActionFinish();
              dialog.cancel();
            })

        .setPositiveButton(getString(R.string.solve),
            (dialog, id) -> {
              dialog.cancel();
              solveConflicts(action, currentOrdersListFragment.listSelectedDetails);
            });

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  public void showMsgDetailNotExists(String text) {
    // Shows the given text with only a cancel button, and the dialog can't be dismissed by
    // touching outside it.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(getString(R.string.app_name));
    alertDialogBuilder.setIcon(R.mipmap.ic_launcher);

    alertDialogBuilder.setMessage(text)
        .setCancelable(false)
        .setNegativeButton(getString(R.string.cancel),
            (dialog, id) -> dialog.cancel());

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  public void showMsgNeedAddDoctorToContinue() {
    // Shown when the doctors list is empty; Add opens DoctorAddActivity so a doctor can be created
    // first.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(getString(R.string.sorry));
    alertDialogBuilder.setIcon(R.mipmap.ic_launcher);

    alertDialogBuilder.setMessage(R.string.empty_doctors_list_message)
        .setNegativeButton(getString(R.string.cancel),
            (dialog, id) -> dialog.cancel())
        .setPositiveButton(getString(R.string.add),
            (dialog, id) -> {
              dialog.cancel();
              Intent intent = new Intent(this, DoctorAddActivity.class);
              startActivity(intent);
            });

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  @Override
  public void showDialogGoToPDFFolder() {
    // Leaves checkable mode through onActionFinish before the base class shows its PDF-folder
    // dialog.
    onActionFinish();
    super.showDialogGoToPDFFolder();
  }
}
