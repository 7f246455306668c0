/*
 * Keeps a sliding window of three pages of Cast records (previous, current and next) read from
 * CastsDataSource, and answers page, single-record and write requests from remote listeners on
 * background threads. Each public call starts its own thread, which polls the shared
 * DataAccessControl flags, sleeps between rounds and gives up after a fixed number of rounds.
 * Writes go to the data source and then call refresh(). Reads that see a pending refresh or sync
 * call sync(), which starts a CastsWorker to rebuild or shift the window under lockReadWrite.
 * Results reach listeners through RemoteCallbackList broadcasts, as a map in a Bundle and as a
 * list sorted by soname plus name. The window maps, their start positions, the total count, the
 * data source and the access control are static, so every instance and every thread shares them.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.service.CastListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Instances share all state except the listener list, because every other field is static.
 */
public class CastsManager {

    //TAGS FOR CALLBACKS
    public static final String GET_CASTS = "AppCore.service.managers.CastsManagerAllCasts";
    public static final String GET_CAST = "AppCore.service.managers.CastsManagerGetCast";

    //DEBUG INFO
    private static final String TAG_DEBUG = "AppCore.service.managers.CastsManager";      //custom TAG

    //DATABASE
    private static CastsDataSource castsDataSource;                                   //data source for list
    /**
     * Shared by every request thread and by each CastsWorker; its flags (isNeedRefresh,
     * isNeedSync, isReadable, isWritable) decide whether a thread waits, reads, writes or starts a
     * sync.
     */
    private static DataAccessControl dataAccessControl;

    //LOCAL CASTS MANAGER (FRAMEWORK ONLY)
    private final RemoteCallbackList<CastListener> mCastsListeners = new RemoteCallbackList<>();
    /**
     * Set only by CastsWorker from getCastsListSize(). While it is still -1, any non-negative
     * startPos fails the startPos < mCastsCount check in get_Casts, so that request gets an empty
     * sorted list.
     */
    private static long mCastsCount = -1;    //total casts in DB
    //Sync Stream:  -mCastsPrevN -mCastsNowN--EXIST-VIEW-POINT-#####-----mCastsNextN-
    private static HashMap<String, Cast> mCastsMapPrev = new HashMap<>(); //PREVIOUS CASTS LIST
    /**
     * Keys are the map keys returned by getPartCasts; get_CastFromListById looks ids up in these
     * maps, and delete_Cast removes by cast._id from the current map.
     */
    private static HashMap<String, Cast> mCastsMapNow = new HashMap<>();   //CURRENT CASTS LIST
    private static HashMap<String, Cast> mCastsMapNext = new HashMap<>();   //NEXT CASTS LIST
    /**
     * The three starts are spaced by the page count; for example startPos 400 and count 200 give
     * prev 200, now 400, next 600. After a sync at startPos 0, prev is -1 and its map is empty.
     */
    private static long mCastsPrevN = -1;  //START POS FOR PREVIOUS CASTS LIST
    private static long mCastsNowN = -1;   //START POS FOR CURRENT CASTS LIST
    private static long mCastsNextN = -1;  //START POS FOR NEXT CASTS LIST



    //============MANAGER CONSTRUCTOR/DESTRUCTOR/INIT=========

    public CastsManager(Context context) {  //constructor

        // Because these fields are static, building a second manager replaces the data source and
        // DataAccessControl seen by every existing instance and its running threads.
        castsDataSource = CastsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();

        // sync starts a worker only when the DataAccessControl flags ask for a refresh or sync;
        // otherwise this call does nothing and the window stays as it was.
        sync(castsDataSource, 0, 200);  //sync casts on base with start = 0, count = 200 - OR UPDATE
    }

    public void close() {  //destructor
        // Only the data source is cleared; registered listeners and the cached window maps stay in
        // place. Threads started before this call keep the reference they captured.
        castsDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }




    //====================MANAGER INTERFACE===================
    public void setCastListener(CastListener listener) {
        // A null listener is ignored rather than passed to RemoteCallbackList.
        if (listener != null) {
            mCastsListeners.register(listener);
            Log.d(TAG_DEBUG, "setCastListener(//)2");
        }
    }

    public void unsetCastListener(CastListener listener) {
        if (listener != null) {
            mCastsListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetCastListener(//)2");
        }
    }

    /**
     * Returns at once; the page arrives later through onCastsLoaded and onSortedCastsLoaded, or as
     * an empty sorted list on failure. Each call starts a separate thread, so replies to
     * overlapping calls can arrive in any order.
     */
    public void getCasts(final long startPos, final long count) {

        Log.d(TAG_DEBUG, "getCasts(startPos=" + startPos + ", count=" + count + ")");
        // The data source is read into a local before the thread starts, so the worker uses the
        // value current at call time even if close() later nulls the field.
        final CastsDataSource dataSource = castsDataSource;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                get_Casts(dataSource, startPos, count);
            }
        });
        t.start();
    }

    /**
     * The result is delivered through onCastLoaded, from the cached window if the id is there,
     * else from a direct data source lookup.
     */
    public void getCast(final String id) {
        Log.d(TAG_DEBUG, "getCastFromListById(" + id + ")");
        final CastsDataSource dataSource = castsDataSource;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                get_CastFromListById(dataSource, id);
            }
        });
        t.start();
    }

    /**
     * cast is dereferenced for logging on the caller's thread, so a null cast throws here before
     * any thread starts.
     */
    public void addCast(final Cast cast) {
        Log.d(TAG_DEBUG, "addCast soname=" + cast.soname);

        final CastsDataSource dataSource = castsDataSource;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                add_Cast(dataSource, cast);
            }
        });
        t.start();
    }

    public void updateCast(final Cast cast) {
        Log.d(TAG_DEBUG, "updateCast id=" + cast._id + " soname=" + cast.soname);

        final CastsDataSource dataSource = castsDataSource;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                update_Cast(dataSource, cast);
            }
        });
        t.start();
    }

    /**
     * Besides deleting from the data source, the worker removes the id from the current page map
     * when it runs under the lock.
     */
    public void deleteCast(final Cast cast) {
        Log.d(TAG_DEBUG, "deleteCast id=" + cast._id + " soname=" + cast.soname);

        final CastsDataSource dataSource = castsDataSource;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                delete_Cast(dataSource, cast);
            }
        });
        t.start();
    }




    //=================MANAGER PRIVATE FUNCTIONS==============

    private void get_Casts(CastsDataSource castsDataSource, long startPos, long count) {   //----CAST SYNC! //check READABLE!!!
        // iter is shared by the refresh wait, the not-readable wait and the out-of-window retries,
        // so rounds of different kinds add up toward each limit.
        boolean mNeedWait = true;
        int iter = 0;
        while (mNeedWait) {       //CHECK FLAGS NEEDREFRESH AND SYNC
            // While a refresh or sync is pending, each round sleeps 41 ms and calls sync with this
            // request's start and count. After 320 rounds (about 13.1 s of sleep alone) listeners
            // get an empty sorted list and the loop ends.
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {  //if writing
                Log.d(TAG_DEBUG, "needRefresh or sync");
                iter++;
                try {
                    Thread.sleep(41);
                    sync(castsDataSource, startPos, count);
                } catch (InterruptedException e) {e.printStackTrace();}
                if (iter > 320) {   //if needRefresh > 13.2 sec ->
                    mNeedWait = false;
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                    synchronized (mCastsListeners) {
                    try {
                        int n = mCastsListeners.beginBroadcast();
                        for (int i = 0; i < n; i++) {
                            ArrayList<Cast> emptyCastsList = new ArrayList<>();
                            mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(emptyCastsList);
                        }
                        mCastsListeners.finishBroadcast();
                    }catch (RemoteException e) {e.printStackTrace(); mCastsListeners.finishBroadcast();}
                    }
                }
            } else {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
                if (dataAccessControl.isReadable) {
                    Log.d(TAG_DEBUG, "READABLE");
                    // The lock is held while the window maps are copied; each branch below
                    // releases it before any sync or broadcast.
                    dataAccessControl.lockReadWrite();

                    boolean mReadyForSend = false;
                    // Requests at or past the last record, and any request before the first count
                    // is known, go to the invalid branch further down.
                    if (startPos < mCastsCount) {
                        Log.d(TAG_DEBUG, "startPos = OK");
                        final HashMap<String, Cast> mTempCastsMap = new HashMap<>();

                        // A hit on the previous page is served from a copy at once, then refresh
                        // and a sync at the same startPos let the worker move the window so that
                        // this page becomes the current one.
                        if (startPos == mCastsPrevN) {
                            mTempCastsMap.putAll(mCastsMapPrev);
                            mReadyForSend = true;
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(castsDataSource, startPos, count);
                        } else if (startPos == mCastsNowN) {
                            mTempCastsMap.putAll(mCastsMapNow);
                            mReadyForSend = true;
                            dataAccessControl.unlockReadWrite();
                        } else if (startPos == mCastsNextN) {
                            mTempCastsMap.putAll(mCastsMapNext);
                            mReadyForSend = true;
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(castsDataSource, startPos, count);
                        } else {
                            // A start outside all three pages sends nothing this round; the loop
                            // keeps running until a later round finds the page in the window or
                            // the retry limit is hit.
                            Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(castsDataSource, startPos, count);
                            try {
                                Thread.sleep(121);
                            } catch (InterruptedException e) {e.printStackTrace();}
                            // Out-of-window requests retry with a fresh sync each round; at 121 ms
                            // per round, about 100 rounds (roughly 12 s) before giving up with
                            // an empty list.
                            if(++iter>100){
                                mNeedWait = false;
                                Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                synchronized (mCastsListeners) {
                                int n = mCastsListeners.beginBroadcast();
                                try {
                                    for (int i = 0; i < n; i++) {
                                        mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(new ArrayList<Cast>());
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } finally {
                                    mCastsListeners.finishBroadcast();
                                }
                                }
                            }
                        }
                        // mTempCastsMap is a copy made under the lock, so clearing or refilling
                        // the shared maps by a worker cannot change what is sent.
                        if (mReadyForSend) {
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            // Every beginBroadcast must be matched by finishBroadcast before the
                            // list can be broadcast again.
                            //TODO do sorted at server side
                            synchronized (mCastsListeners) {
                            int n = mCastsListeners.beginBroadcast();
                            try {
                                for (int i = 0; i < n; i++) {
                                    Log.d(TAG_DEBUG, "index=" + i);
                                    // A new Bundle is built for each listener. Setting the Cast
                                    // class loader lets the serialized map be read back into Cast
                                    // objects when the bundle is unparcelled.
                                    Bundle mCastsBundle = new Bundle();
                                    mCastsBundle.setClassLoader(Cast.class.getClassLoader());
                                    mCastsBundle.putSerializable(GET_CASTS, mTempCastsMap);
                                    mCastsListeners.getBroadcastItem(i).onCastsLoaded(mCastsBundle);

                                    // Sorting is done per listener by IgnoreCaseComparator, so a
                                    // page of 200 casts is sorted once for each registered
                                    // listener.
                                    ArrayList<Cast> mCastsSortedList = new ArrayList<>(mTempCastsMap.values());
                                    Comparator comparator = new IgnoreCaseComparator();
                                    Collections.sort(mCastsSortedList, comparator);
                                    mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(mCastsSortedList);

                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } finally {
                                mCastsListeners.finishBroadcast();
                                // Set in finally so the loop ends after this broadcast even if a
                                // listener call throws RemoteException.
                                mNeedWait = false;
                            }
                            }
                        }
                    } else {
                        // Only onSortedCastsLoaded is called here, with an empty list;
                        // onCastsLoaded is not called. The lock is released on both the normal and
                        // the exception path.
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        synchronized (mCastsListeners) {
                        try {
                            int n = mCastsListeners.beginBroadcast();
                            for (int i = 0; i < n; i++) {
                                ArrayList<Cast> emptyCastsList = new ArrayList<>();
                                mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(emptyCastsList);

                            }
                            mCastsListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                            mNeedWait = false;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mCastsListeners.finishBroadcast();
                            mNeedWait = false;
                            dataAccessControl.unlockReadWrite();
                        }
                        }


                    }
                } else {
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    // Not readable: each round sleeps 31 ms; after 400 rounds (about 12.4 s)
                    // listeners get an empty sorted list.
                    iter++;
                    try {
                        Thread.sleep(31);
                    } catch (InterruptedException e) {e.printStackTrace();}
                    if (iter > 400) {   //if not readable > 12 sec ->
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                        mNeedWait = false;
                        synchronized (mCastsListeners) {
                        try {
                            int n = mCastsListeners.beginBroadcast();
                            for (int i = 0; i < n; i++) {
                                Log.d(TAG_DEBUG, "index=" + i);
                                ArrayList<Cast> emptyCastsList = new ArrayList<>();
                                mCastsListeners.getBroadcastItem(i).onSortedCastsLoaded(emptyCastsList);
                            }
                            mCastsListeners.finishBroadcast();
                        }catch (RemoteException e) {e.printStackTrace(); mCastsListeners.finishBroadcast();}
                        }
                    }
                }
            }
        }
    }


    /**
     * Searches the current page, then previous, then next, and falls back to a direct data source
     * lookup when the id is in none of them or a wait runs too long.
     */
    private void get_CastFromListById(CastsDataSource castsDataSource, final String id) {
        boolean mNeedWait = true;
        int iter = 0;
        while (mNeedWait) {
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                iter++;
                try {
                    Thread.sleep(43);
                    // While waiting, the window is re-synced around the current start with its
                    // current page size, once a window has been loaded.
                    long nowN = mCastsNowN;
                    // The page size is taken as the distance from the current start to the next
                    // start; for example now 400 and next 600 give sync(400, 200). Before any
                    // window exists nowN is -1, so no sync is started.
                    long pageSize = mCastsNextN - nowN;
                    if (nowN >= 0 && pageSize > 0) {
                        sync(castsDataSource, nowN, pageSize);
                    }
                } catch (InterruptedException e) {e.printStackTrace();}
                // The limit of 320 rounds at 43 ms ends in a direct data source lookup instead of
                // an empty reply.
                if (iter > 320) {   //if needRefresh > 13.8 sec ->
                    mNeedWait = false;
                    get_CastByIdFromDB(castsDataSource, id);
                }
            } else {
                if (dataAccessControl.isReadable) {
                    dataAccessControl.lockReadWrite();
                    final Cast mCast;
                    // A key mapped to null counts as missing, the same as an absent key.
                    if (mCastsMapNow.get(id) != null){
                        mCast =  mCastsMapNow.get(id);
                    } else if (mCastsMapPrev.get(id) != null){
                        mCast =  mCastsMapPrev.get(id);
                    } else if (mCastsMapNext.get(id) != null) {
                        mCast  = mCastsMapNext.get(id);
                    } else {
                        // The lock is released before the lookup because get_CastByIdFromDB does
                        // not use DataAccessControl; break then leaves the loop at once.
                        dataAccessControl.unlockReadWrite();
                        get_CastByIdFromDB(castsDataSource, id);
                        Log.d(TAG_DEBUG, "start search on DB");
                        break;
                    }
                    synchronized (mCastsListeners) {
                    try {
                        int n = mCastsListeners.beginBroadcast();
                        for (int i = 0; i < n; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            mCastsListeners.getBroadcastItem(i).onCastLoaded(mCast);
                        }
                        mCastsListeners.finishBroadcast();
                    } catch (RemoteException e) {e.printStackTrace(); mCastsListeners.finishBroadcast();} finally {dataAccessControl.unlockReadWrite();}
                    }
                    mNeedWait = false;
                } else {
                    iter++;
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {e.printStackTrace();}
                    // Not readable for more than 400 rounds of 33 ms also ends in a direct data
                    // source lookup.
                    if (iter > 400) {   //if not readable > 13.2 sec ->
                        mNeedWait = false;
                        get_CastByIdFromDB(castsDataSource, id);
                    }
                }
            }
        }
    }

    /**
     * getCastById is called once for each listener inside the broadcast, while the listener-list
     * monitor is held and without DataAccessControl locking.
     */
    private void get_CastByIdFromDB(CastsDataSource castsDataSource, final String id) {
        synchronized (mCastsListeners) {
        try {
            int n = mCastsListeners.beginBroadcast();
            for (int i = 0; i < n; i++) {
                Log.d(TAG_DEBUG, "index=" + i);
                // A RemoteException from one listener ends the loop, so later listeners in this
                // broadcast are not called.
                mCastsListeners.getBroadcastItem(i).onCastLoaded(castsDataSource.getCastById(id));
            }
            mCastsListeners.finishBroadcast();
        } catch (RemoteException e) {e.printStackTrace(); mCastsListeners.finishBroadcast();}
        }
    }

    private void add_Cast(CastsDataSource castsDataSource, final Cast cast) {
        boolean mNeedWait = true;
        int iter = 0;
        while (mNeedWait) {
            // Writes need both isReadable and isWritable; refresh() after the write is what makes
            // a later read call sync on its next round.
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                castsDataSource.createCast(cast);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                mNeedWait = false;
                Log.d(TAG_DEBUG, "added");
            } else {
                iter++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {e.printStackTrace();}
                // After 300 rounds of 118 ms (about 35 s) the cast is written anyway, without
                // lockReadWrite, and refresh() is still called.
                if (iter > 300) {
                    mNeedWait = false;
                    castsDataSource.createCast(cast);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    private void update_Cast(CastsDataSource castsDataSource, final Cast cast) {
        boolean mNeedWait = true;
        int iter = 0;
        while (mNeedWait) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                castsDataSource.updateCast(cast);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                mNeedWait = false;
            } else {
                iter++;
                try{Thread.sleep(108);}
                catch (InterruptedException e) {e.printStackTrace();}
                // After 300 rounds of 108 ms (about 32 s) the update goes ahead without
                // lockReadWrite.
                if (iter > 300) {
                    mNeedWait = false;
                    castsDataSource.updateCast(cast);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    private void delete_Cast(CastsDataSource castsDataSource, final Cast cast) {
        boolean mNeedWait = true;
        int iter = 0;
        while (mNeedWait) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                castsDataSource.deleteCast(cast);
                // Only the current page map is changed here; a copy of the same id in the previous
                // or next page stays until the window is rebuilt or shifted.
                mCastsMapNow.remove(cast._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                mNeedWait = false;
            } else {
                iter++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {e.printStackTrace();}
                // After 300 rounds of 98 ms (about 29 s) the delete goes ahead without
                // lockReadWrite and without removing the id from the current page map.
                if (iter > 300) {
                    mNeedWait = false;
                    castsDataSource.deleteCast(cast);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    private void sync(CastsDataSource castsDataSource, long startPos, long count) {
        // Starts a worker only when a sync or refresh is flagged. startSync is called on the
        // caller's thread before the worker thread starts.
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            Thread syncCastThread = new Thread(new CastsWorker(castsDataSource, startPos, count));
            syncCastThread.start();
            Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
        }
    }

    /**
     * Compares soname followed by name with no separator, ignoring case. A null soname or name is
     * joined as the text null, and a null Cast throws.
     */
    class IgnoreCaseComparator implements Comparator<Cast> {
        public int compare(Cast obj1, Cast obj2) {
            String fullname1 = obj1.soname + obj1.name;
            String fullname2 = obj2.soname + obj2.name;
            return fullname1.compareToIgnoreCase(fullname2);
        }
    }




    //===============CASTS WORKER THREAD FOR SYNC============
    private static final class CastsWorker implements Runnable {
        private final CastsDataSource castsDataSource;

        private long startPos;
        private long count;

        public CastsWorker(CastsDataSource castsDataSource, long startPos, long count) {   //Constructor
            this.castsDataSource = castsDataSource;
            this.startPos = startPos;
            this.count = count;

        }

        public void run() {
            boolean mNeedWait = true;
            int iter = 0;
            while (mNeedWait) {
                // The worker needs only isWritable, then holds lockReadWrite while it reads the
                // total and rewrites the maps.
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isWritable");
                    dataAccessControl.lockReadWrite();
                    // The total is read fresh on every sync, so the range check below uses the
                    // current record count.
                    mCastsCount = castsDataSource.getCastsListSize();
                    if (startPos != 0) {    //if position not in top of last list
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        if (startPos < mCastsCount) {
                            Log.d(TAG_DEBUG, "START_POS - OK");

                            // With a refresh pending the whole window is rebuilt around startPos.
                            // A start smaller than count gives a negative previous start; for
                            // example startPos 100 with count 200 gives prev -100.
                            if (dataAccessControl.isNeedRefresh) { //old list no valid!create new for current
                                Log.d(TAG_DEBUG, "needRefresh");
                                mCastsMapPrev.clear();
                                mCastsMapNow.clear();
                                mCastsMapNext.clear();

                                mCastsPrevN = startPos - count;
                                mCastsNowN = startPos;
                                mCastsNextN = startPos + count;

                                mCastsMapPrev.putAll(castsDataSource.getPartCasts(mCastsPrevN, count));
                                mCastsMapNow.putAll(castsDataSource.getPartCasts(mCastsNowN, count));
                                mCastsMapNext.putAll(castsDataSource.getPartCasts(mCastsNextN, count));

                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG, "LIST CREATED!!!" +

                                        "<SYNC needRefresh>"+
                                        " <S Prev>=" + mCastsPrevN +
                                        "<S Now>=" + mCastsNowN +
                                        "<S Next>=" + mCastsNextN
                                );

                            } else {
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // Moving back one page reuses two cached pages and reads only the
                                // new previous page; for example with prev 200, now 400 and count
                                // 200, a request at 200 gives next 400, now 200 and prev 0.
                                if (startPos == mCastsPrevN) { //if on d-second prev screen
                                    Log.d(TAG_DEBUG, "move previous to now");

                                    mCastsMapNext.clear();  //forget next
                                    mCastsNextN = mCastsNowN;
                                    mCastsMapNext.putAll(mCastsMapNow);

                                    mCastsMapNow.clear();  //previous to now
                                    mCastsNowN = mCastsPrevN;
                                    mCastsMapNow.putAll(mCastsMapPrev);

                                    mCastsMapPrev.clear();
                                    mCastsPrevN = startPos - count;  //count new previous
                                    mCastsMapPrev.putAll(castsDataSource.getPartCasts(mCastsPrevN, count));

                                } else if (startPos == mCastsNextN) { //if on d-second next screen
                                    Log.d(TAG_DEBUG, "move next to now");

                                    mCastsMapPrev.clear();  //forget previous
                                    mCastsPrevN = mCastsNowN;
                                    mCastsMapPrev.putAll(mCastsMapNow);

                                    mCastsMapNow.clear();  //next to now
                                    mCastsNowN = mCastsNextN;
                                    mCastsMapNow.putAll(mCastsMapNext);

                                    mCastsMapNext.clear();
                                    mCastsNextN = startPos + count;  //count new next
                                    mCastsMapNext.putAll(castsDataSource.getPartCasts(mCastsNextN, count));

                                } else {   //if big navigation screens distance
                                    // Any other start means a jump, so all three pages are read
                                    // again from the data source.
                                    Log.d(TAG_DEBUG, "create new lists");
                                    mCastsMapPrev.clear();
                                    mCastsMapNow.clear();
                                    mCastsMapNext.clear();
                                    mCastsPrevN = startPos - count;
                                    mCastsNowN = startPos;
                                    mCastsNextN = startPos + count;
                                    mCastsMapPrev.putAll(castsDataSource.getPartCasts(mCastsPrevN, count));
                                    mCastsMapNow.putAll(castsDataSource.getPartCasts(mCastsNowN, count));
                                    mCastsMapNext.putAll(castsDataSource.getPartCasts(mCastsNextN, count));
                                }

                            }
                            // refreshed and unlock come before finishSync, so the maps are
                            // complete and the lock is free by the time finishSync is called.
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                            mNeedWait = false;
                        } else {
                            // A start at or past the total leaves the maps and positions unchanged
                            // and reports failedSync.
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                            mNeedWait = false;
                        }
                    } else {    //if position in top of last list
                        // At the top there is no previous page, so prev is left empty with start
                        // -1, which no non-negative request can match.
                        Log.d(TAG_DEBUG, "if1 START POS=0");
                        mCastsMapPrev.clear();
                        mCastsMapNow.clear();
                        mCastsMapNext.clear();
                        mCastsPrevN = -1;
                        mCastsNowN = 0;
                        mCastsNextN = count;

                        mCastsMapNow.putAll(castsDataSource.getPartCasts(mCastsNowN, count));
                        mCastsMapNext.putAll(castsDataSource.getPartCasts(mCastsNextN, count));

                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                        Log.d(TAG_DEBUG, "CASTS LIST CREATED");
                        mNeedWait = false;
                    }
                } else {
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    // Each round waits 104 ms; after 90 rounds (about 9.4 s) the worker gives up
                    // with failedSync and leaves the window as it was.
                    iter++;
                    try {Log.e(TAG_DEBUG, "CastsWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {e.printStackTrace();}
                    if(iter > 90) {
                        mNeedWait = false;
                        Log.e(TAG_DEBUG, "CastsWorker CASTS LIST NOT CREATED");
                        dataAccessControl.failedSync();
                    }
                }
            }
            // Logged on every exit path, whether the window was rebuilt, shifted or left
            // unchanged.
            Log.e(TAG_DEBUG, "CastsWorker CASTS Count="+mCastsCount);
            Log.e(TAG_DEBUG, "Prev = "+mCastsMapPrev.size()+
                    " Now = "+mCastsMapNow.size()+
                    " Next = "+mCastsMapNext.size()
            );
        }
    }
}
