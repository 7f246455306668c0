/*
 * Keeps a three-window cache of Detail records (the previous, current and next slice of the
 * database list) and serves list, single-record, create, update and delete requests to remote
 * DetailListener callbacks. Each public request method starts its own thread. That thread polls
 * the shared DataAccessControl flags until the data can be read or written, takes its lock, works
 * on the static maps or the DetailsDataSource, and broadcasts any result through the
 * RemoteCallbackList. The windows are rebuilt or shifted by DoctorsWorker threads, which sync()
 * starts only while a sync or refresh flag is set. The maps, their start positions, the data
 * source and the access control are all static, so every instance shares one cache, and a
 * constructor must run before any request because it creates the access control.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.service.DetailListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * No public method returns data: every read answers later through listener callbacks, and writes
 * send no answer at all.
 */
public class DetailsManager {

    // Tag for logging information
    private static final String TAG_DEBUG = "AppCore.service.managers.DetailsManager";
    /**
     * Bundle key under which onDetailsLoaded receives the unsorted map of one cache window.
     */
    public static final String GET_DOCTORS = "AppCore.service.managers.DetailsManagerAllDetails";
    public static final String GET_DOCTOR = "AppCore.service.managers.DetailsManagerGetDetail";

    // Data source - interface between local database and service,
    private static DetailsDataSource doctorsDataSource;
    // Data access control for shared resources
    private static DataAccessControl dataAccessControl;
    // Cached details: previous, current and next part of the list
    private static HashMap<String, Detail> mDoctorsMapPrev = new HashMap<String, Detail>();
    /**
     * The three maps are keyed by String id as returned by getPartDoctors. get_DoctorFromListById
     * looks an id up in them in the order now, prev, next.
     */
    private static HashMap<String, Detail> mDoctorsMapNow = new HashMap<String, Detail>();
    private static HashMap<String, Detail> mDoctorsMapNext = new HashMap<String, Detail>();
    // Count of all details
    private static long mDoctorsCount = -1;
    // Start position of the prev Map
    private static long mDoctorsPrevN = -1;
    // Start position of the now Map
    private static long mDoctorsNowN = -1;
    // Start position of the next Map
    private static long mDoctorsNextN = -1;
    // RemoteCallbackList for broadcasting details to all listeners
    private final RemoteCallbackList<DetailListener> mDoctorsListeners = new RemoteCallbackList<DetailListener>();

    // Constructor
    public DetailsManager(Context ctx) {
        // These are static fields, so a second instance replaces the data source and access
        // control for every existing instance. Threads already started keep their data source, but
        // they read dataAccessControl afresh on each check.
        doctorsDataSource = DetailsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        // Requests the first windows: now at 0..199 and next at 200..399, with prev marked -1.
        // This happens only if the new access control reports a pending sync or refresh. Otherwise
        // no worker starts and mDoctorsCount stays -1, so get_Doctors rejects every non-negative
        // startPos until some worker has run.
        sync(doctorsDataSource, 0, 200);
    }

    // Close controller
    public void close() {
        // The data source field is static, so every instance sees null after this. Threads already
        // running keep the data source they were started with.
        doctorsDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * A null listener is ignored. RemoteCallbackList keeps a registered callback until it is
     * unregistered or its hosting process dies.
     */
    public void setDoctorListener(DetailListener doctorsListener) {
        if (doctorsListener != null) {
            mDoctorsListeners.register(doctorsListener);
            Log.d(TAG_DEBUG, "setDoctorListener(//)2");
        }
    }

    /**
     * A null listener is ignored. Unregistering a callback that was never registered just makes
     * RemoteCallbackList.unregister return false.
     */
    public void unsetDoctorListener(DetailListener doctorsListener) {
        if (doctorsListener != null) {
            mDoctorsListeners.unregister(doctorsListener);
            Log.d(TAG_DEBUG, "unsetDoctorListener(//)2");
        }
    }

    /*
    Request to get a part of all details
    */
    public void getDoctors(final long startPos, final long count) {
        Log.d(TAG_DEBUG, "getDoctors(startPos=" + startPos + ", count=" + count + ")");
        // The data source is copied into a final local so the anonymous Runnable can use it. The
        // thread then works with the source that was current at call time.
        final DetailsDataSource dataSource = doctorsDataSource;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Results arrive through onDetailsLoaded and onSortedDetailsLoaded. On a timeout
                // or an invalid startPos, only an empty sorted list is sent.
                get_Doctors(dataSource, startPos, count);
            }
        });
        thread.start();
    }

    public void getDoctor(final String id) {
        Log.d(TAG_DEBUG, "getDoctorFromListById(" + id + ")");
        final DetailsDataSource dataSource = doctorsDataSource;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Answers with onDetailLoaded, taken from the cache if the id is in any window,
                // otherwise from the database.
                get_DoctorFromListById(dataSource, id);
            }
        });
        thread.start();
    }

    /*
    Request to create new detail in database
    */
    public void addDoctor(final Detail doctor) {
        Log.d(TAG_DEBUG, "addDoctor");
        final DetailsDataSource dataSource = doctorsDataSource;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // No listener is notified of the outcome of the insert.
                add_Doctor(dataSource, doctor);
            }
        });
        thread.start();
    }

    /*
    Request to update existing detail in database
    */
    public void updateDoctor(final Detail doctor) {
        // doctor must be non-null: its _id is read here, on the caller's thread, before the worker
        // thread starts.
        Log.d(TAG_DEBUG, "updateDoctor id=" + doctor._id);
        final DetailsDataSource dataSource = doctorsDataSource;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                update_Doctor(dataSource, doctor);
            }
        });
        thread.start();
    }

    /*
    Request to delete detail from database
    */
    public void deleteDoctor(final Detail doctor) {
        // As in updateDoctor, a null doctor fails here on the caller's thread because _id is read
        // for the log.
        Log.d(TAG_DEBUG, "deleteTechnician id=" + doctor._id);
        final DetailsDataSource dataSource = doctorsDataSource;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                delete_Doctor(dataSource, doctor);
            }
        });
        thread.start();
    }

    /**
     * Polls until the cache can serve the window that starts at startPos, then sends that window.
     * Each path that gives up broadcasts an empty sorted list instead. There are three retry
     * paths: a pending refresh or sync, data not readable, and a startPos in no window. They share
     * one counter, so passes spent in one path count toward the limit of the others.
     */
    private void get_Doctors(DetailsDataSource doctorsDataSource, long startPos, long count){
        boolean isNeedWait = true;
        int counter = 0;
        // Wait until the data is accessible
        while (isNeedWait) {
            // Reading waits for any pending refresh or sync to clear first. While either flag is
            // set, the final else branch keeps re-requesting a sync for this startPos.
            if (!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
                if (dataAccessControl.isReadable) {
                    Log.d(TAG_DEBUG, "READABLE");
                    // Set lock
                    dataAccessControl.lockReadWrite();
                    // Check for correct startPOS
                    if (startPos < mDoctorsCount) {
                        Log.d(TAG_DEBUG, "startPos = OK");

                        HashMap<String, Detail> tempDoctorMap = new HashMap<String, Detail>();
                        boolean readyForSend = false;
                        // Hit on the previous window. Its contents are copied out under the lock,
                        // then sync() is asked for this same startPos. DoctorsWorker either shifts
                        // the windows back or rebuilds them around it, depending on the refresh
                        // flag. The copy in tempDoctorMap keeps the reply independent of that
                        // later change.
                        if (startPos == mDoctorsPrevN) {
                            Log.d(TAG_DEBUG, "startPos == mDoctorsPrevN");
                            tempDoctorMap.putAll(mDoctorsMapPrev);
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(doctorsDataSource, startPos, count);
                            readyForSend = true;
                        } else if (startPos == mDoctorsNowN) {
                            Log.d(TAG_DEBUG, "startPos == mDoctorsNowN");
                            tempDoctorMap.putAll(mDoctorsMapNow);
                            dataAccessControl.unlockReadWrite();
                            readyForSend = true;
                        } else if (startPos == mDoctorsNextN) {
                            Log.d(TAG_DEBUG, "startPos == mDoctorsNextN");
                            tempDoctorMap.putAll(mDoctorsMapNext);
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(doctorsDataSource, startPos, count);
                            readyForSend = true;
                        } else {
                            Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(doctorsDataSource, startPos, count);
                            try {
                                Thread.sleep(121);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            counter++;
                            // After more than 100 counted passes (over 12 seconds at 121 ms each
                            // if all of them are spent here), the request ends with an empty
                            // sorted list.
                            if (counter > 100) {
                                isNeedWait = false;
                                Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                // Broadcasts are synchronized on the list because
                                // RemoteCallbackList allows only one active broadcast at a time,
                                // and several request threads can reach this point together.
                                synchronized (mDoctorsListeners) {
                                int n = mDoctorsListeners.beginBroadcast();
                                try {
                                    for (int i = 0; i < n; i++) {
                                        mDoctorsListeners.getBroadcastItem(i).onSortedDetailsLoaded(new ArrayList<Detail>());
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } finally {
                                    mDoctorsListeners.finishBroadcast();
                                }
                                }
                            }
                        }
                        // readyForSend stays false only on the miss path above, which either loops
                        // again or has already given up.
                        if (readyForSend) {
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            // After that, notify everybody with received message
                            synchronized (mDoctorsListeners) {
                            try {
                                // Each listener gets two calls: the raw map in a Bundle, then a
                                // list sorted by id ignoring case.
                                final int DOCTORS = mDoctorsListeners.beginBroadcast();
                                Log.d(TAG_DEBUG, "mDoctorsListeners N = " + DOCTORS);
                                for (int i = 0; i < DOCTORS; i++) {
                                    Log.d(TAG_DEBUG, "index=" + i);
                                    // A new Bundle is made for each listener. setClassLoader sets
                                    // the loader used when the serialized map of Detail values is
                                    // read back out of the Bundle.
                                    Bundle bundle = new Bundle();
                                    bundle.setClassLoader(Detail.class.getClassLoader());
                                    bundle.putSerializable(DetailsManager.GET_DOCTORS, tempDoctorMap);
                                    mDoctorsListeners.getBroadcastItem(i).onDetailsLoaded(bundle);
                                    // The list is rebuilt and sorted once per listener from the
                                    // same map. With 200 entries and 3 listeners, three identical
                                    // sorts run.
                                    ArrayList<Detail> doctorList = new ArrayList<Detail>(tempDoctorMap.values());
                                    IgnoreCaseComparator comparator = new IgnoreCaseComparator();
                                    Collections.sort(doctorList, comparator);
                                    Log.e(TAG_DEBUG, "2!" + doctorList.size());
                                    mDoctorsListeners.getBroadcastItem(i).onSortedDetailsLoaded(doctorList);
                                }
                                mDoctorsListeners.finishBroadcast();
                                isNeedWait = false;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mDoctorsListeners.finishBroadcast();
                                isNeedWait = false;
                            }
                            }
                        }
                    } else {
                        // startPos is at or beyond mDoctorsCount: every listener gets an empty
                        // sorted list, and the lock taken above is released on both outcomes.
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        synchronized (mDoctorsListeners) {
                        try {
                            final int DOCTORS = mDoctorsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mDoctorsListeners N = " + DOCTORS);
                            for (int i = 0; i < DOCTORS; i++) {
                                ArrayList<Detail> doctorList = new ArrayList<Detail>();
                                mDoctorsListeners.getBroadcastItem(i).onSortedDetailsLoaded(doctorList);
                            }
                            mDoctorsListeners.finishBroadcast();
                            // unlock
                            dataAccessControl.unlockReadWrite();
                            isNeedWait = false;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mDoctorsListeners.finishBroadcast();
                            isNeedWait = false;
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                    }
                } else {
                    // The flags are clear but the data is not readable. The loop sleeps 31 ms and
                    // retries, and past 400 counted passes (about 12.4 seconds) it gives up with
                    // empty lists.
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    counter++;
                    try {
                        Thread.sleep(31);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter > 400) {
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                        isNeedWait = false;
                        synchronized (mDoctorsListeners) {
                        try {
                            final int DOCTORS = mDoctorsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mDoctorsListeners N = " + DOCTORS);
                            for (int i = 0; i < DOCTORS; i++) {
                                Log.d(TAG_DEBUG, "index=" + i);
                                ArrayList<Detail> doctorList = new ArrayList<Detail>();
                                mDoctorsListeners.getBroadcastItem(i).onSortedDetailsLoaded(doctorList);
                            }
                            mDoctorsListeners.finishBroadcast();
                            // unlock
                            dataAccessControl.unlockReadWrite();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mDoctorsListeners.finishBroadcast();
                        }
                        }
                    }
                }
            } else {
                // A refresh or sync is pending. Each pass sleeps 41 ms and then repeats the sync()
                // request for this startPos. An interrupt skips that pass's sync() call but still
                // counts the pass.
                Log.d(TAG_DEBUG, "needRefresh or sync");
                counter++;
                try {
                    Thread.sleep(41);
                    sync(doctorsDataSource, startPos, count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Past 320 counted passes (about 13 seconds at 41 ms each) the request ends with
                // empty sorted lists.
                if (counter > 320) {
                    isNeedWait = false;
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                    synchronized (mDoctorsListeners) {
                    try {
                        final int DOCTORS = mDoctorsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mDoctorsListeners N = " + DOCTORS);
                        for (int i = 0; i < DOCTORS; i++) {
                            ArrayList<Detail> doctorList = new ArrayList<Detail>();
                            mDoctorsListeners.getBroadcastItem(i).onSortedDetailsLoaded(doctorList);
                        }
                        mDoctorsListeners.finishBroadcast();
                        // unlock
                        dataAccessControl.unlockReadWrite();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mDoctorsListeners.finishBroadcast();
                    }
                    }
                }
            }
        }
    }

    /**
     * Looks up one record by id in the three windows while holding the lock. It falls back to the
     * database when the id is in none of them, or when waiting on the flags or on readability
     * times out.
     */
    private void get_DoctorFromListById(DetailsDataSource doctorsDataSource, String id) {
        boolean isNeedWait = true;
        int counter = 0;
        // Wait until the data is accessible
        while (isNeedWait) {
            if (!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                if (dataAccessControl.isReadable) {
                    // Set lock
                    dataAccessControl.lockReadWrite();
                    // search in cached lists
                    Detail doctor = null;
                    // A window whose value for the id is null counts as not containing it, and the
                    // search moves on to the next window.
                    if (mDoctorsMapNow.get(id) != null) {
                        doctor = mDoctorsMapNow.get(id);
                    } else if (mDoctorsMapPrev.get(id) != null) {
                        doctor = mDoctorsMapPrev.get(id);
                    } else if (mDoctorsMapNext.get(id) != null) {
                        doctor = mDoctorsMapNext.get(id);
                    } else {
                        // The lock is released before the database query. break leaves the loop
                        // directly, because isNeedWait is still true at this point.
                        dataAccessControl.unlockReadWrite();
                        get_DoctorByIdFromDB(doctorsDataSource, id);
                        Log.d(TAG_DEBUG, "start search on DB");
                        break;
                    }
                    // After that, notify everybody with received message
                    synchronized (mDoctorsListeners) {
                    // The finally block releases the lock on both the success path and the
                    // RemoteException path.
                    try {
                        final int DOCTORS = mDoctorsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mDoctorsListeners N = " + DOCTORS);
                        for (int i = 0; i < DOCTORS; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            mDoctorsListeners.getBroadcastItem(i).onDetailLoaded(doctor);
                        }
                        mDoctorsListeners.finishBroadcast();
                        isNeedWait = false;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mDoctorsListeners.finishBroadcast();
                        isNeedWait = false;
                    } finally {
                        // unlock
                        dataAccessControl.unlockReadWrite();
                    }
                    }
                } else {
                    // Not readable: the loop sleeps 33 ms per pass. Past 400 passes (about 13.2
                    // seconds) the cache is skipped and the database is queried without the lock.
                    counter++;
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter > 400) {
                        isNeedWait = false;
                        get_DoctorByIdFromDB(doctorsDataSource, id);
                    }
                }
            } else {
                counter++;
                try {
                    Thread.sleep(43);
                    // This method has no position of its own, so it re-requests a sync of the
                    // current window with a fixed count of 200. Past 320 passes (about 13.8
                    // seconds) it goes to the database.
                    sync(doctorsDataSource, mDoctorsNowN, 200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter > 320) {
                    isNeedWait = false;
                    get_DoctorByIdFromDB(doctorsDataSource, id);
                }
            }
        }
    }

    /**
     * Calls getDetailById once per listener inside the loop, so N listeners cause N database
     * reads. It runs without the access-control lock and uses the data source passed in by the
     * caller.
     */
    private void get_DoctorByIdFromDB(DetailsDataSource doctorsDataSource, String id) {
        synchronized (mDoctorsListeners) {
        try {
            final int DOCTORS = mDoctorsListeners.beginBroadcast();
            Log.d(TAG_DEBUG, "mDoctorsListeners N = " + DOCTORS);
            for (int i = 0; i < DOCTORS; i++) {
                Log.d(TAG_DEBUG, "index=" + i);
                // One RemoteException stops the loop, and listeners after it receive nothing.
                mDoctorsListeners.getBroadcastItem(i).onDetailLoaded(doctorsDataSource.getDetailById(id));
            }
            mDoctorsListeners.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
            mDoctorsListeners.finishBroadcast();
        }
        }
    }

    /**
     * Needs the data to be both readable and writable, polling every 118 ms. After more than 300
     * passes (about 35 seconds) the insert is done anyway, without taking the lock. The cached
     * windows are not edited here; only refresh() is called afterwards.
     */
    private void add_Doctor(DetailsDataSource doctorsDataSource, Detail newDoctor){
        boolean isNeedWait = true;
        int counter = 0;
        // Wait until the data is accessible
        while (isNeedWait) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                // Set lock
                dataAccessControl.lockReadWrite();
                doctorsDataSource.createOrderWithUpdateCache(newDoctor);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
                Log.d(TAG_DEBUG, "added");
            } else {
                counter++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter > 300) {
                    isNeedWait = false;
                    doctorsDataSource.createOrderWithUpdateCache(newDoctor);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    /**
     * Uses the same scheme as add_Doctor, with 108 ms polls (about 32 seconds before the unlocked
     * fallback). updateDetail gets true as its second argument on both paths.
     */
    private void update_Doctor(DetailsDataSource doctorsDataSource, Detail newDoctor){
        boolean isNeedWait = true;
        int counter = 0;
        // Wait until the data is accessible
        while (isNeedWait) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                // Set lock
                dataAccessControl.lockReadWrite();
                doctorsDataSource.updateDetail(newDoctor, true);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
            } else {
                counter++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter > 300) {
                    isNeedWait = false;
                    doctorsDataSource.updateDetail(newDoctor, true);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    /**
     * Uses 98 ms polls, about 29 seconds before the unlocked fallback. On the locked path the
     * record is also removed from the now window by _id. Prev and next keep it, and the fallback
     * path removes it from no window.
     */
    private void delete_Doctor(DetailsDataSource doctorsDataSource, Detail oldDoctor){
        boolean isNeedWait = true;
        int counter = 0;
        // Wait until the data is accessible
        while (isNeedWait) {
            if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
                // Set lock
                dataAccessControl.lockReadWrite();
                doctorsDataSource.deleteDetail(oldDoctor);
                // Only mDoctorsMapNow is edited, so a later list request that hits prev or next
                // can still send this record.
                mDoctorsMapNow.remove(oldDoctor._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
            } else {
                counter++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter > 300) {
                    isNeedWait = false;
                    doctorsDataSource.deleteDetail(oldDoctor);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    /**
     * Calls startSync() and starts a DoctorsWorker only while a sync or refresh is pending;
     * otherwise the call does nothing. The worker runs on its own thread, so the caller returns
     * before the windows change.
     */
    private void sync(DetailsDataSource doctorsDataSource, long startPos, long count){
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            Thread thread = new Thread(new DoctorsWorker(doctorsDataSource, startPos, count));
            thread.start();
            Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
        }
    }

    /*
    Worker-thread that refreshes the cached lists of details
    */
    private static final class DoctorsWorker implements Runnable{
        /**
         * A static nested class: it holds no manager reference and works only on the static maps,
         * count and access control.
         */
        private final DetailsDataSource doctorsDataSource;
        private long startPos;
        private long count;

        public DoctorsWorker(DetailsDataSource doctorsDataSource, long startPos, long count){
            this.doctorsDataSource = doctorsDataSource;
            this.startPos = startPos;
            this.count = count;
        }

        @Override
        public void run() {
            boolean isNeedWait = true;
            int counter = 0;
            // Wait while the data is not writable
            while (isNeedWait) {
                // Waits for writability, sleeping 104 ms per pass. After more than 90 passes
                // (about 9.4 seconds) it reports failedSync and leaves the windows unchanged,
                // without having taken the lock.
                if (!dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    counter++;
                    try {
                        Log.e(TAG_DEBUG, "DoctorsWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter > 90) {
                        isNeedWait = false;
                        Log.e(TAG_DEBUG, "DoctorsWorker DOCTOR LIST NOT CREATED");
                        // Synchronization condition failed
                        dataAccessControl.failedSync();
                    }
                } else {
                    Log.d(TAG_DEBUG, "isWritable");
                    // Data is writable, set lock
                    dataAccessControl.lockReadWrite();
                    // The record count is reread on every successful wait. get_Doctors checks each
                    // startPos against this value.
                    mDoctorsCount = doctorsDataSource.getDetailsListSize();
                    // Start position 0 builds the lists from the beginning
                    if (startPos != 0) {
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        // Start position must be less than list size - in other case error
                        if (startPos <  mDoctorsCount) {
                            Log.d(TAG_DEBUG, "START_POS - OK");
                            // With a refresh pending, all three windows are reread from the
                            // database instead of being shifted.
                            if (dataAccessControl.isNeedRefresh) {
                                Log.d(TAG_DEBUG, "needRefresh");
                                // Clear all containers
                                mDoctorsMapPrev.clear();
                                mDoctorsMapNow.clear();
                                mDoctorsMapNext.clear();
                                // Save current start pos
                                mDoctorsPrevN = startPos - count;
                                mDoctorsNowN = startPos;
                                mDoctorsNextN = startPos + count;
                                // Fill in detail containers
                                mDoctorsMapPrev.putAll(doctorsDataSource.getPartDoctors(mDoctorsPrevN, count));
                                mDoctorsMapNow.putAll(doctorsDataSource.getPartDoctors(mDoctorsNowN, count));
                                mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
                                // Change database status to REFRESHED
                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG, "LIST CREATED!!!" + "<SYNC needRefresh> " + "<S Prev>=" + mDoctorsPrevN + "<S Now>=" + mDoctorsNowN + "<S Next>=" + mDoctorsNextN);
                            } else {
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // Stepping back one window: now is copied into next and prev into
                                // now, so only one new window is read. Example: windows
                                // 200/400/600 with startPos 200 become 0/200/400, and only 0..199
                                // is read.
                                if (startPos == mDoctorsPrevN) {
                                    Log.d(TAG_DEBUG, "move previous to now");
                                    // Clear next container
                                    mDoctorsMapNext.clear();
                                    // move NOW to next
                                    mDoctorsNextN = mDoctorsNowN;
                                    mDoctorsMapNext.putAll(mDoctorsMapNow);
                                    // move PREV to now
                                    mDoctorsMapNow.clear();
                                    mDoctorsNowN = mDoctorsPrevN;
                                    mDoctorsMapNow.putAll(mDoctorsMapPrev);
                                    // renew PREV
                                    mDoctorsMapPrev.clear();
                                    mDoctorsPrevN = startPos - count;
                                    mDoctorsMapPrev.putAll(doctorsDataSource.getPartDoctors(mDoctorsPrevN, count));
                                } else if (startPos == mDoctorsNextN) {
                                    Log.d(TAG_DEBUG, "move next to now");
                                    // Clear prev container
                                    mDoctorsMapPrev.clear();
                                    // move NOW to PREV
                                    mDoctorsPrevN = mDoctorsNowN;
                                    mDoctorsMapPrev.putAll(mDoctorsMapNow);
                                    // move NEXT to NOW
                                    mDoctorsMapNow.clear();
                                    mDoctorsNowN = mDoctorsNextN;
                                    mDoctorsMapNow.putAll(mDoctorsMapNext);
                                    // renew NEXT
                                    mDoctorsMapNext.clear();
                                    mDoctorsNextN = startPos + count;
                                    mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
                                } else {
                                    Log.d(TAG_DEBUG, "create new lists");
                                    // Clear all containers
                                    mDoctorsMapPrev.clear();
                                    mDoctorsMapNow.clear();
                                    mDoctorsMapNext.clear();
                                    // Save current start pos
                                    mDoctorsPrevN = startPos - count;
                                    mDoctorsNowN = startPos;
                                    mDoctorsNextN = startPos + count;
                                    // Fill in detail containers
                                    mDoctorsMapPrev.putAll(doctorsDataSource.getPartDoctors(mDoctorsPrevN, count));
                                    mDoctorsMapNow.putAll(doctorsDataSource.getPartDoctors(mDoctorsNowN, count));
                                    mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
                                }
                            }
                            // On every successful non-zero start, the data is marked refreshed,
                            // the lock is released and the sync flag is cleared, in that order.
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            // free SYNC flag
                            dataAccessControl.finishSync();
                            isNeedWait = false;
                        } else {
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            // The lock is released before failedSync reports the failure, so later
                            // readers and writers are not blocked by this run.
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                            isNeedWait = false;
                        }
                    } else {
                        // Start 0 has nothing before it, so prev is marked -1 and left empty; a
                        // non-negative startPos never matches it. Now and next cover 0..count-1
                        // and count..2*count-1, i.e. 0..199 and 200..399 for the constructor's
                        // count of 200. This path does not compare startPos with mDoctorsCount, so
                        // it also succeeds when the count is 0.
                        Log.d(TAG_DEBUG, "if1 START POS=0");
                        // Clear all containers
                        mDoctorsMapPrev.clear();
                        mDoctorsMapNow.clear();
                        mDoctorsMapNext.clear();
                        // Save current start pos
                        mDoctorsPrevN = -1L;
                        mDoctorsNowN = 0L;
                        mDoctorsNextN = count;
                        // Fill in detail containers
                        mDoctorsMapNow.putAll(doctorsDataSource.getPartDoctors(mDoctorsNowN, count));
                        mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                        isNeedWait = false;
                        Log.d(TAG_DEBUG, "DOCTOR LIST CREATED");
                    }
                }
            }
            // Runs after both success and failure, so the logged sizes may be those of windows
            // this run did not change.
            Log.e(TAG_DEBUG, "DoctorsWorker DOCTORS Count=" + mDoctorsCount);
            Log.e(TAG_DEBUG, "Prev = " + mDoctorsMapPrev.size() + " Now = " + mDoctorsMapNow.size() + " Next = " + mDoctorsMapNext.size());
        }
    }

    /**
     * An inner (non-static) class, so each comparator holds a reference to its manager. Both
     * details must have a non-null _id.
     */
    private class IgnoreCaseComparator implements Comparator<Detail> {
        @Override
        public int compare(Detail strA, Detail strB) {
            // Orders by _id ignoring case, e.g. "abc" before "ABD", while "Abc" and "aBC" compare
            // as equal.
            return strA._id.compareToIgnoreCase(strB._id);
        }
    }
}
