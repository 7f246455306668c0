/*
 * Serves a technician's prices from a data source to registered listeners, and runs add, update
 * and delete on background threads. Each public request copies the current data source into a
 * local and hands it to a new thread. That thread either broadcasts results through the
 * RemoteCallbackList or writes through the shared DataAccessControl gate. Construction calls sync,
 * which starts a PricesWorker to fill three static windows (previous, current, next) of prices
 * around a start position, but only when the access control asks for a sync or refresh. The
 * windows and their offsets are static, so every instance shares them.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PricesForTechniciansManager {
  /**
   * The three maps hold consecutive pages of prices as getPartPrices returns them. With count 200
   * and start 400, Prev begins at 200, Now at 400 and Next at 600.
   */
  private static HashMap<String, PriceForTechnician> mPricesMapPrev = new HashMap<>();
  private static HashMap<String, PriceForTechnician> mPricesMapNow = new HashMap<>();
  private static HashMap<String, PriceForTechnician> mPricesMapNext = new HashMap<>();
  /**
   * -1 marks a value not yet loaded. The worker fills mPricesCount from getPricesListSize, and
   * each N field holds its window's start offset. mPricesPrevN stays -1 when the current window
   * starts at 0.
   */
  private static long mPricesCount = -1;
  private static long mPricesPrevN = -1;
  private static long mPricesNowN = -1;
  private static long mPricesNextN = -1;
  public static final String GET_PRICES = "AppCore.service.managers.PricesForTechniciansManagerAllPrices";
  public static final String GET_PRICE = "AppCore.service.managers.PricesForTechniciansManagerGetPrice";
  public static final String TYPE_NONE = "NONE:";
  public static final String TYPE_RISE_ELEMENTS = "riseElements:";
  public static final String TYPE_ELEMENTS_PROSTHESIS = "elementProsthesis:";
  public static final String TYPE_TYPE_PROSTHESIS = "typeProsthesis:";

  /**
   * This list is per instance, so a manager broadcasts only to listeners registered on it. The
   * list is also the monitor that keeps the two broadcast methods from overlapping.
   */
  private final RemoteCallbackList<PricesForTechniciansListener> mPricesListeners = new RemoteCallbackList<>();
  private static final String TAG_DEBUG = "AppCore.service.managers.PricesForTechniciansManager";
  private PricesForTechniciansDataSource pricesDataSource;
  private static DataAccessControl dataAccessControl;

  /**
   * These are set by the constructor and used for its sync only; the public request methods take
   * their own technician id and type.
   */
  private String technicianId;
  private String type;

  /*
   * Constructor and close
   */
  public PricesForTechniciansManager(final Context context, final String technicianId, final String type) {
    // The access control is static and shared by every instance and every PricesWorker. It is
    // created once and kept for later instances. Each worker keeps this instance's data source.
    pricesDataSource = PricesForTechniciansDataSource.getInstance();
    if (dataAccessControl == null) {
      dataAccessControl = new DataAccessControl();
    }
    this.technicianId = technicianId;
    this.type = type;
    // Starting at position 0 with page size 200 gives, when a sync runs, Now at 0 to 199 and Next
    // at 200 to 399.
    sync(pricesDataSource, 0, 200, technicianId, type);
  }

  public void close() {
    // Only this instance's data source reference is cleared. Registered listeners stay registered,
    // and calls of this instance made after this point have no data source to use. Other
    // instances, and calls and workers already started, keep theirs.
    pricesDataSource = null;
    Log.d(TAG_DEBUG, "CLOSE");
  }

  /*
   * Set-Unset Listeners
   */
  public void setPricesForTechniciansListener(PricesForTechniciansListener l) {
    // Null is ignored. RemoteCallbackList keeps one entry per listener binder, so registering the
    // same listener again adds no second callback.
    if (l != null) {
      mPricesListeners.register(l);
      Log.d(TAG_DEBUG, "setPriceListener(//)2");
    }
  }

  public void unsetPricesForTechniciansListener(PricesForTechniciansListener l) {
    if (l != null) {
      mPricesListeners.unregister(l);
      Log.d(TAG_DEBUG, "unsetPriceListener(//)2");
    }
  }

  /*
   * MAIN
   */
  public void getPricesForTechnician(final long startPos,
                       final long count,
                       final String technicianId,
                       final String type) {
    Log.d(TAG_DEBUG, "getPrices(startPos=" + startPos + ", count=" + count + ", technicianId=" + technicianId + ", type=" + type + ")");
    // The field is copied into a final local so the thread keeps the data source that was current
    // at call time, even if close() clears the field before the thread runs. The add, update and
    // delete methods below capture it the same way.
    final PricesForTechniciansDataSource dataSource = pricesDataSource;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        get_Prices(dataSource, startPos, count, technicianId, type);
      }
    });
    thread.start();
  }

  public void getPriceForTechnician(final String id) {
    Log.d(TAG_DEBUG, "getPriceFromListById(" + id + ")");
    final PricesForTechniciansDataSource dataSource = pricesDataSource;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        get_PriceFromListById(dataSource, id);
      }
    });
    thread.start();
  }

  public void addPriceForTechnician(final PriceForTechnician price) {
    Log.d(TAG_DEBUG, "addPrice technicianId=" + price.technicianId);
    final PricesForTechniciansDataSource dataSource = pricesDataSource;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        add_Price(dataSource, price);
      }
    });
    thread.start();
  }

  public void updatePriceForTechnician(final PriceForTechnician price) {
    Log.d(TAG_DEBUG, "updatePrice id=" + price._id + " technicianId=" + price.technicianId);
    final PricesForTechniciansDataSource dataSource = pricesDataSource;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        update_Price(dataSource, price);
      }
    });
    thread.start();
  }

  public void deletePriceForTechnician(final PriceForTechnician price) {
    Log.d(TAG_DEBUG, "deletePrice id=" + price._id + " technicianId=" + price.technicianId);
    final PricesForTechniciansDataSource dataSource = pricesDataSource;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        delete_Price(dataSource, price);
      }
    });
    thread.start();
  }

  /**
   * Each listener gets its own call to getPartPrices for the page from startPos of length count,
   * sorted by IgnoreCaseComparator, through onSortedPricesLoaded. The broadcast runs inside the
   * lock on mPricesListeners because RemoteCallbackList allows only one open broadcast at a time.
   */
  private void get_Prices(PricesForTechniciansDataSource pricesDataSource, final long startPos, final long count, final String technicianId, final String type) {
    synchronized (mPricesListeners) {
    try {
      final int N = mPricesListeners.beginBroadcast();
      try {
      Log.d(TAG_DEBUG, "mPricesListeners N = " + N);
      for (int i = 0; i < N; i++) {
        Log.d(TAG_DEBUG, "index=" + i);
        ArrayList<PriceForTechnician> listPrices = new ArrayList<>(pricesDataSource.getPartPrices(startPos, count, technicianId, type).values());
        IgnoreCaseComparator comp = new IgnoreCaseComparator();
        Collections.sort(listPrices, comp);
        Log.e(TAG_DEBUG, "2!" + listPrices.size());
        mPricesListeners.getBroadcastItem(i).onSortedPricesLoaded(listPrices);
      }
      } finally {
        // finishBroadcast sits in finally so the broadcast is closed even when a callback throws.
        mPricesListeners.finishBroadcast();
      }
    } catch (RemoteException ignored) {
      ignored.printStackTrace();
    }
    }
  }

  private void get_PriceFromListById(PricesForTechniciansDataSource pricesDataSource, final String id) {
    get_PriceByIdFromDB(pricesDataSource, id);
  }

  /**
   * Each listener triggers its own getPriceById lookup, so N listeners mean N reads of the same
   * id.
   */
  private void get_PriceByIdFromDB(PricesForTechniciansDataSource pricesDataSource, final String id) {
    synchronized (mPricesListeners) {
    try {
      final int N = mPricesListeners.beginBroadcast();
      try {
      Log.d(TAG_DEBUG, "mPricesListeners N = " + N);
      for (int i = 0; i < N; i++) {
        Log.d(TAG_DEBUG, "index=" + i);
        mPricesListeners.getBroadcastItem(i).onPriceLoaded(pricesDataSource.getPriceById(id));
      }
      } finally {
        mPricesListeners.finishBroadcast();
      }
    } catch (RemoteException ignored) {
      ignored.printStackTrace();
    }
    }
  }

  /**
   * Polls every 118 ms until the gate is both readable and writable, then creates the price
   * between lockReadWrite and unlockReadWrite and calls refresh.
   */
  private void add_Price(PricesForTechniciansDataSource pricesDataSource, final PriceForTechnician price) {
    int stepsCount = 0;
    boolean isNeedWait = true;
    while (isNeedWait) {
      if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
        dataAccessControl.lockReadWrite();
        pricesDataSource.createPrice(price);
        dataAccessControl.refresh();
        dataAccessControl.unlockReadWrite();
        isNeedWait = false;
        Log.d(TAG_DEBUG, "added");
      } else {
        ++stepsCount;
        try {
          Thread.sleep(118);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // After more than 300 waits, about 301 × 118 ms ≈ 35.5 s, the price is created without
        // taking the lock, and the loop ends.
        if (stepsCount > 300) {
          isNeedWait = false;
          pricesDataSource.createPrice(price);
          dataAccessControl.refresh();
        }
      }
    }
  }

  /**
   * Works like add_Price, polling every 108 ms. The fallback without the lock comes after about
   * 301 × 108 ms ≈ 32.5 s.
   */
  private void update_Price(PricesForTechniciansDataSource pricesDataSource, final PriceForTechnician price) {
    int stepsCount = 0;
    boolean isNeedWait = true;
    while (isNeedWait) {
      if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
        dataAccessControl.lockReadWrite();
        pricesDataSource.updatePrice(price);
        dataAccessControl.refresh();
        dataAccessControl.unlockReadWrite();
        isNeedWait = false;
      } else {
        ++stepsCount;
        try {
          Thread.sleep(108);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (stepsCount > 300) {
          isNeedWait = false;
          pricesDataSource.updatePrice(price);
          dataAccessControl.refresh();
        }
      }
    }
  }

  /**
   * Works like add_Price, polling every 98 ms. The fallback without the lock comes after about 301
   * × 98 ms ≈ 29.5 s.
   */
  private void delete_Price(PricesForTechniciansDataSource pricesDataSource, final PriceForTechnician price) {
    int stepsCount = 0;
    boolean isNeedWait = true;
    while (isNeedWait) {
      if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
        dataAccessControl.lockReadWrite();
        pricesDataSource.deletePrice(price);
        // Only the current window drops the deleted id; Prev and Next keep whatever they hold.
        mPricesMapNow.remove(price._id);
        dataAccessControl.refresh();
        dataAccessControl.unlockReadWrite();
        isNeedWait = false;
      } else {
        ++stepsCount;
        try {
          Thread.sleep(98);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (stepsCount > 300) {
          isNeedWait = false;
          pricesDataSource.deletePrice(price);
          dataAccessControl.refresh();
        }
      }
    }
  }

  private void sync(PricesForTechniciansDataSource pricesDataSource, long startPos,
                    long count,
                    String technicianId,
                    String type) {
    // startSync is called before the worker starts, so the access control is already in its
    // syncing state when the worker first checks isWritable.
    if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
      dataAccessControl.startSync();
      Thread thread = new Thread(new PricesWorker(pricesDataSource, startPos, count, technicianId, type));
      thread.start();
      Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ", technicianId=" + technicianId + ", type=" + type + ") thread started");
    }
  }

  /**
   * The class is static, so it holds no reference to a manager. It works only on the static
   * windows and the static access control, with the data source it was given.
   */
  private static final class PricesWorker implements Runnable {
    private final PricesForTechniciansDataSource pricesDataSource;
    private long startPos;
    private long count;
    private String technicianId;
    private String type;

    public PricesWorker(PricesForTechniciansDataSource pricesDataSource,
                       long startPos,
                       long count,
                       String technicianId,
                       String type) {
      this.pricesDataSource = pricesDataSource;
      this.startPos = startPos;
      this.count = count;
      this.technicianId = technicianId;
      this.type = type;
    }

    public void run() {
      int stepsCount = 0;
      boolean isNeedWait = true;
      while (isNeedWait) {
        // Unlike the write methods, which need both flags, the worker waits only for isWritable.
        if (dataAccessControl.isWritable) {
          Log.d(TAG_DEBUG, "isWritable");
          dataAccessControl.lockReadWrite();
          // The total is counted per technician only; type is not passed to getPricesListSize.
          mPricesCount = pricesDataSource.getPricesListSize(technicianId);
          if (startPos != 0) {
            Log.d(TAG_DEBUG, "else1 START POS>0");
            // A non-zero start must fall inside the list. With 250 prices, startPos 400 fails and
            // the sync is reported as failed.
            if (startPos < mPricesCount) {
              Log.d(TAG_DEBUG, "START_POS - OK");
              // A pending refresh discards all cached windows and reloads all three around
              // startPos.
              if (dataAccessControl.isNeedRefresh) {
                Log.d(TAG_DEBUG, "needRefresh");
                mPricesMapPrev.clear();
                mPricesMapNow.clear();
                mPricesMapNext.clear();

                // startPos 400 with count 200 gives Prev 200, Now 400 and Next 600.
                mPricesPrevN = (startPos - count);
                mPricesNowN = startPos;
                mPricesNextN = (startPos + count);

                mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, technicianId, type));
                mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, technicianId, type));
                mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, technicianId, type));

                dataAccessControl.refreshed();
                Log.d(TAG_DEBUG, "LIST CREATED!!!" + "<SYNC needRefresh> " + "<S Prev>=" + mPricesPrevN + "<S Now>=" + mPricesNowN + "<S Next>=" + mPricesNextN);
              } else {
                Log.d(TAG_DEBUG, "noNeedRefresh");
                // Backward shift: with windows at 200/400/600 and startPos 200, Next takes Now's
                // data (400), Now takes Prev's (200), and only a new Prev at 0 is fetched. The
                // order matters: each map is refilled from its neighbour before that neighbour is
                // cleared.
                if (startPos == mPricesPrevN) {
                  Log.d(TAG_DEBUG, "move previous to now");
                  mPricesMapNext.clear();
                  mPricesNextN = mPricesNowN;
                  mPricesMapNext.putAll(mPricesMapNow);

                  mPricesMapNow.clear();
                  mPricesNowN = mPricesPrevN;
                  mPricesMapNow.putAll(mPricesMapPrev);

                  mPricesMapPrev.clear();
                  mPricesPrevN = (startPos - count);
                  mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, technicianId, type));
                } else if (startPos == mPricesNextN) {
                  Log.d(TAG_DEBUG, "move next to now");
                  mPricesMapPrev.clear();
                  mPricesPrevN = mPricesNowN;
                  mPricesMapPrev.putAll(mPricesMapNow);

                  mPricesMapNow.clear();
                  mPricesNowN = mPricesNextN;
                  mPricesMapNow.putAll(mPricesMapNext);

                  mPricesMapNext.clear();
                  mPricesNextN = (startPos + count);
                  mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, technicianId, type));
                } else {
                  Log.d(TAG_DEBUG, "create new lists");
                  mPricesMapPrev.clear();
                  mPricesMapNow.clear();
                  mPricesMapNext.clear();

                  mPricesPrevN = (startPos - count);
                  mPricesNowN = startPos;
                  mPricesNextN = (startPos + count);

                  mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, technicianId, type));
                  mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, technicianId, type));
                  mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, technicianId, type));
                }
              }
              // Every path through a valid non-zero start ends here: the gate is marked refreshed,
              // the lock is released, and the sync is finished.
              dataAccessControl.refreshed();
              dataAccessControl.unlockReadWrite();
              dataAccessControl.finishSync();
              isNeedWait = false;
            } else {
              Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
              dataAccessControl.failedSync();
              isNeedWait = false;
            }
          } else {
            // At position 0 there is no earlier page, so Prev stays empty with offset -1. With
            // count 200, Now holds 0 to 199 and Next starts at 200.
            Log.d(TAG_DEBUG, "if1 START POS=0");
            mPricesMapPrev.clear();
            mPricesMapNow.clear();
            mPricesMapNext.clear();
            mPricesPrevN = -1;
            mPricesNowN = 0;
            mPricesNextN = count;
            mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, technicianId, type));
            mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, technicianId, type));
            dataAccessControl.refreshed();
            dataAccessControl.unlockReadWrite();
            dataAccessControl.finishSync();
            Log.d(TAG_DEBUG, "PRICES LIST CREATED");
            // isNeedWait is not cleared on this path, so break is what leaves the loop.
            break;
          }
        } else {
          Log.d(TAG_DEBUG, "isNOTWritable");
          ++stepsCount;
          try {
            Log.e(TAG_DEBUG, "PricesWorker WAITED");
            Thread.sleep(104);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          // The worker gives up after more than 90 waits, about 91 × 104 ms ≈ 9.5 s, and reports
          // failedSync.
          if (stepsCount > 90) {
            isNeedWait = false;
            Log.e(TAG_DEBUG, "PricesWorker PRICES LIST NOT CREATED");
            dataAccessControl.failedSync();
          }
        }
      }
      Log.e(TAG_DEBUG, "PricesWorker PRICES Count=" + mPricesCount);
      Log.e(TAG_DEBUG, "Prev = " + mPricesMapPrev.size() + " Now = " + mPricesMapNow.size() + " Next = " + mPricesMapNext.size());
    }
  }

  /**
   * Orders prices by elementId, ignoring case. Collections.sort is stable, so "Crown" and "crown"
   * keep the order in which they were loaded.
   */
  private class IgnoreCaseComparator implements Comparator<PriceForTechnician> {
    public int compare(PriceForTechnician obj1, PriceForTechnician obj2) {
      return obj1.elementId.compareToIgnoreCase(obj2.elementId);
    }
  }
}
