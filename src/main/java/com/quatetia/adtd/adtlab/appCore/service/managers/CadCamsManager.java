/*
 * Keeps a three-page sliding cache of CAD_CAM records over a CAD_CAMsDataSource and answers list,
 * single-record, add, update and delete requests through registered CAD_CAMListener callbacks. The
 * cache holds previous, current and next windows keyed by id. Each public request starts its own
 * thread. That thread polls the shared DataAccessControl flags and takes its read/write lock, then
 * either serves from the cached maps or writes through the data source, giving up after a fixed
 * number of sleeps. Writes call refresh() on the control, and sync() starts a CAT_CAMsWorker that
 * rebuilds or shifts the windows around a requested offset when a sync or refresh is flagged. The
 * cache, counters, data source and control are static, so every manager instance and worker thread
 * shares them.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CadCamsManager {
    /**
     * Bundle key under which get_CAT_CAMs stores the unsorted id-to-record HashMap that it passes
     * to onCAD_CAMsLoaded.
     */
    public static final String GET_CAT_CAMS = "AppCore.service.managers.CAT_CAMsManagerAllCAT_CAMs";
    public static final String GET_CAT_CAM = "AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM";
    /**
     * Static, so each new manager replaces it for all instances. Every request copies it into a
     * local before starting its thread.
     */
    private static CAD_CAMsDataSource CAT_CAMsDataSource;
    /**
     * The same list object is also the monitor every broadcast synchronizes on, so only one thread
     * at a time runs a beginBroadcast/finishBroadcast pair.
     */
    private final RemoteCallbackList<CAD_CAMListener> mGET_CAT_CAMsListeners = new RemoteCallbackList<>();
    /**
     * Static and rebuilt by each constructor. Its flags and lock coordinate the request threads
     * with the CAT_CAMsWorker threads.
     */
    private static DataAccessControl dataAccessControl;

    private final static String TAG_DEBUG = "AppCore.service.managers.CAT_CAMsManager"; // for debug purpose
    /**
     * Three id-to-record windows of the list, each filled from one getPartCAD_CAMs(offset, count)
     * call. Most reads and writes of them happen between dataAccessControl.lockReadWrite() and
     * unlockReadWrite().
     */
    private static HashMap<String, CAD_CAM> mCAT_CAMsMapPrev = new HashMap<>();
    private static HashMap<String, CAD_CAM> mCAT_CAMsMapNow = new HashMap<>();
    private static HashMap<String, CAD_CAM> mCAT_CAMsMapNext = new HashMap<>();
    /**
     * Total size reported by the data source. It stays -1 until a worker has run, so before that
     * no non-negative startPos passes the startPos < mCAT_CAMsCount check in get_CAT_CAMs.
     */
    private static long mCAT_CAMsCount = -1L;
    /**
     * Start offsets of the previous, current and next windows. Requests are matched against these
     * exact values, and -1 marks a window that has no offset.
     */
    private static long mCAT_CAMsPrevN = -1L;
    private static long mCAT_CAMsNowN = -1L;
    private static long mCAT_CAMsNextN = -1L;

    public CadCamsManager(Context context){
        CAT_CAMsDataSource = CAD_CAMsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        // Asks for windows at offset 0 with a page size of 200. A worker starts only when the
        // control reports that a sync or refresh is needed.
        sync(CAT_CAMsDataSource, 0, 200);
    }

    /**
     * The shared data source is nulled. Workers and requests already started keep the one they
     * were started with. No new request should run after this until a new manager is built.
     */
    public void close(){
        CAT_CAMsDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * Null listeners are ignored. Registered listeners receive every broadcast from every request
     * thread, not only replies to their own requests.
     */
    public void setCAT_CAMListener(CAD_CAMListener listener){
        if (listener!=null){
            mGET_CAT_CAMsListeners.register(listener);
            Log.d(TAG_DEBUG, "setCAT_CAMListener(//)2");
        }
    }

    /**
     * Null is ignored. A broadcast already begun on another thread may still reach this listener.
     */
    public void unsetCAT_CAMListener(CAD_CAMListener listener){
        if (listener!=null){
            mGET_CAT_CAMsListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetCAT_CAMListener(//)2");
        }
    }

    /**
     * Returns at once. The result arrives only through the listener callbacks, and no ordering is
     * kept between threads started by separate calls.
     */
    public void getCAT_CAMs(final long startPos, final long count){
        Log.d(TAG_DEBUG, "getCAT_CAMs(startPos=" + startPos + ", count=" + count + ")");
        // Captured before the thread starts, so a later close() does not change the source this
        // request uses.
        final CAD_CAMsDataSource dataSource = CAT_CAMsDataSource;
        Thread thread;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_CAT_CAMs(dataSource, startPos,count);
            }
        });
        thread.start();
    }

    /**
     * The record arrives via onCAD_CAMLoaded on every listener. Requests from separate calls run
     * on separate threads with no ordering between them.
     */
    public void getCAT_CAM(final String id){
        Log.d(TAG_DEBUG, "getCAT_CAMFromListById(" + id + ")");
        final CAD_CAMsDataSource dataSource = CAT_CAMsDataSource;
        Thread thread;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_CAT_CAMFromListById(dataSource, id);
            }
        });
        thread.start();
    }

    /**
     * cat_cam.name is read on the caller's thread, so a null cat_cam throws there before any
     * thread is started.
     */
    public void addCAT_CAM(final CAD_CAM cat_cam){
        Log.d(TAG_DEBUG, "CAD_CAM name=" + cat_cam.name);
        final CAD_CAMsDataSource dataSource = CAT_CAMsDataSource;
        Thread thread;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                add_CAT_CAM(dataSource, cat_cam);
            }
        });
        thread.start();
    }

    /**
     * Dereferences cat_cam for logging on the caller's thread, then writes on a new thread.
     */
    public void updateCAT_CAM(final CAD_CAM cat_cam){
        Log.d(TAG_DEBUG, "updateCAD_CAM id=" + cat_cam._id + " name=" + cat_cam.name);
        final CAD_CAMsDataSource dataSource = CAT_CAMsDataSource;
        Thread thread;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                update_CAT_CAM(dataSource, cat_cam);
            }
        });
        thread.start();
    }

    /**
     * Dereferences cat_cam for logging on the caller's thread, then deletes on a new thread.
     */
    public void deleteCAT_CAM(final CAD_CAM cat_cam){
        Log.d(TAG_DEBUG, "deleteCAD_CAM id=" + cat_cam._id + " name=" + cat_cam.name);
        final CAD_CAMsDataSource dataSource = CAT_CAMsDataSource;
        Thread thread;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                delete_CAT_CAM(dataSource, cat_cam);
            }
        });
        thread.start();
    }


    /**
     * Serves one page request by polling until the cache is settled and readable. It then replies
     * with the window whose start offset equals startPos, or with an empty sorted list when it
     * gives up or startPos is out of range. A reply from the previous or next window also calls
     * refresh() and starts a sync around startPos.
     */
    private void get_CAT_CAMs(CAD_CAMsDataSource CAT_CAMsDataSource, long startPos, long count){

        boolean isNeedWait;
        HashMap<String,CAD_CAM> getCAT_CAMs;
        boolean isReadyForSend;
        // A single counter for every wait branch, so the thresholds of 320, 100 and 400 apply to
        // the total number of retries, not to each branch.
        int counter; // retry counter
        int N;
        int index;
        ArrayList<CAD_CAM> tempList;


        isNeedWait = true;

        counter = 0;

        while (isNeedWait){
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync){
                // check for change DB or sync needs
                Log.d(TAG_DEBUG,"needRefresh or sync");
                counter++;
                try {
                    Thread.sleep(41);
                    // Re-requests a sync with this call's startPos and count on each wait. sync()
                    // starts a new worker only while a sync or refresh flag is set.
                    sync(CAT_CAMsDataSource, startPos,count);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
                // About 320 × 41 ms, roughly 13 s, of waiting. The request is then answered with
                // an empty sorted list on every listener.
                if (counter>320){
                    isNeedWait = false;
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                    synchronized (mGET_CAT_CAMsListeners) {
                    try{
                        N = mGET_CAT_CAMsListeners.beginBroadcast();
                        for (index = 0; index<N; index++){
                            tempList = new ArrayList<>();
                            mGET_CAT_CAMsListeners.getBroadcastItem(index).onSortedCAD_CAMsLoaded(tempList);
                        }
                        mGET_CAT_CAMsListeners.finishBroadcast();
                    } catch (RemoteException e){
                        e.printStackTrace();
                        mGET_CAT_CAMsListeners.finishBroadcast();
                    }
                    }
                }
            } else {
                Log.d(TAG_DEBUG,"noNeedRefresh & sync");
                if (dataAccessControl.isReadable){
                    Log.d(TAG_DEBUG,"READABLE");
                    // The lock is held through the window comparison. Each branch below releases
                    // it before calling sync() or sleeping.
                    dataAccessControl.lockReadWrite();
                    // Example: with 350 rows, startPos 400 goes to the invalid branch and gets an
                    // empty reply.
                    if (startPos<mCAT_CAMsCount){
                        Log.d(TAG_DEBUG,"startPos = OK");
                        getCAT_CAMs = new HashMap<String, CAD_CAM>();
                        isReadyForSend = false;
                        // The reply is copied out of the previous window while the lock is still
                        // held. After that, refresh() and sync() can rebuild the windows around
                        // startPos without affecting the copy sent below.
                        if (startPos == mCAT_CAMsPrevN){
                            getCAT_CAMs.putAll(mCAT_CAMsMapPrev);
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(CAT_CAMsDataSource, startPos, count);
                            isReadyForSend = true;
                        } else {
                            // The current window needs no resync, so the reply is copied and the
                            // lock released.
                            if (startPos == mCAT_CAMsNowN){
                                getCAT_CAMs.putAll(mCAT_CAMsMapNow);
                                dataAccessControl.unlockReadWrite();
                                isReadyForSend = true;
                            } else {
                                // Handled like the previous-window case: copy, refresh, unlock,
                                // then sync around startPos.
                                if (startPos == mCAT_CAMsNextN){
                                    getCAT_CAMs.putAll(mCAT_CAMsMapNext);
                                    dataAccessControl.refresh();
                                    dataAccessControl.unlockReadWrite();
                                    sync(CAT_CAMsDataSource, startPos,count);
                                    isReadyForSend = true;
                                } else {
                                    // for start pos outdated
                                    Log.d(TAG_DEBUG,"startPOS NOT IN WORK LISTS - SYNC!");
                                    // Nothing is sent here. The loop sleeps 121 ms and retries,
                                    // expecting a worker to move mCAT_CAMsNowN to startPos so a
                                    // later pass takes the current-window branch.
                                    dataAccessControl.refresh();
                                    dataAccessControl.unlockReadWrite();
                                    sync(CAT_CAMsDataSource, startPos,count);
                                    try {
                                        Thread.sleep(121);
                                    } catch (InterruptedException e){
                                        e.printStackTrace();
                                    }
                                    counter++;
                                    // At 121 ms per retry, about 100 retries, roughly 12 s, before
                                    // the empty-list reply.
                                    if (counter>100){
                                        isNeedWait = false;
                                        Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                        synchronized (mGET_CAT_CAMsListeners) {
                                        try{
                                            N = mGET_CAT_CAMsListeners.beginBroadcast();
                                            for (index = 0; index<N; index++){
                                                tempList = new ArrayList<>();
                                                mGET_CAT_CAMsListeners.getBroadcastItem(index).onSortedCAD_CAMsLoaded(tempList);
                                            }
                                            mGET_CAT_CAMsListeners.finishBroadcast();
                                        } catch (RemoteException e){
                                            e.printStackTrace();
                                            mGET_CAT_CAMsListeners.finishBroadcast();
                                        }
                                        }
                                    }
                                }
                            }
                        }
                        if (isReadyForSend){
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            // RemoteCallbackList cannot run two broadcasts at once. The monitor
                            // keeps concurrent request threads from overlapping their
                            // beginBroadcast/finishBroadcast pairs.
                            synchronized (mGET_CAT_CAMsListeners) {
                            try{
                                N = mGET_CAT_CAMsListeners.beginBroadcast();
                                for (index = 0; index<N; index++){
                                    Log.d(TAG_DEBUG, "index=" + index);
                                    // A fresh Bundle per listener, carrying the unsorted map and
                                    // the CAD_CAM class loader for unparceling.
                                    Bundle bundle = new Bundle();
                                    bundle.setClassLoader(CAD_CAM.class.getClassLoader());
                                    bundle.putSerializable(GET_CAT_CAMS, getCAT_CAMs);
                                    mGET_CAT_CAMsListeners.getBroadcastItem(index).onCAD_CAMsLoaded(bundle);
                                    // Each listener also gets a new list of the same records,
                                    // sorted by name ignoring case.
                                    tempList = new ArrayList<>(getCAT_CAMs.values());
                                    IgnoreCaseComparator comparator = new IgnoreCaseComparator();
                                    Collections.sort(tempList, comparator);
                                    Log.e(TAG_DEBUG, "2!" + tempList.size());
                                    mGET_CAT_CAMsListeners.getBroadcastItem(index).onSortedCAD_CAMsLoaded(tempList);
                                }
                                mGET_CAT_CAMsListeners.finishBroadcast();
                                // The loop ends after one reply, whether it was sent or cut off by
                                // a RemoteException.
                                isNeedWait = false;
                            } catch (RemoteException e){
                                e.printStackTrace();
                                // finishBroadcast is still called, so the next beginBroadcast on
                                // this list is not refused.
                                mGET_CAT_CAMsListeners.finishBroadcast();
                                isNeedWait = false;
                            }
                            }
                        }
                    } else {
                        // startPos >= mCAT_CAMsCount, which includes every call made before any
                        // worker has stored a size.
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        synchronized (mGET_CAT_CAMsListeners) {
                        try{
                            N = mGET_CAT_CAMsListeners.beginBroadcast();
                            for (index = 0; index<N; index++){
                                tempList = new ArrayList<>();
                                mGET_CAT_CAMsListeners.getBroadcastItem(index).onSortedCAD_CAMsLoaded(tempList);
                            }
                            mGET_CAT_CAMsListeners.finishBroadcast();
                            // The lock taken at the READABLE check is released on both the normal
                            // path and the exception path.
                            dataAccessControl.unlockReadWrite();
                            isNeedWait = false;
                        } catch (RemoteException e){
                            e.printStackTrace();
                            mGET_CAT_CAMsListeners.finishBroadcast();
                            isNeedWait = false;
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                    }
                } else {
                    // Readable is false but no sync or refresh is flagged, so the loop only sleeps
                    // and checks again.
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    counter++;
                    try {
                        Thread.sleep(31);
                    } catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    // About 400 × 31 ms, roughly 12 s, of waiting before the empty-list reply.
                    if (counter>400){
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                        isNeedWait = false;
                        synchronized (mGET_CAT_CAMsListeners) {
                        try{
                            N = mGET_CAT_CAMsListeners.beginBroadcast();
                            for (index = 0; index<N; index++){
                                Log.d(TAG_DEBUG, "index=" + index);
                                tempList = new ArrayList<>();
                                mGET_CAT_CAMsListeners.getBroadcastItem(index).onSortedCAD_CAMsLoaded(tempList);
                            }
                            mGET_CAT_CAMsListeners.finishBroadcast();
                        } catch (RemoteException e){
                            e.printStackTrace();
                            mGET_CAT_CAMsListeners.finishBroadcast();
                        }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks the id up in the current, then previous, then next window, and reads the database only
     * on a miss. While a refresh or sync is pending, it resyncs around the current window with its
     * current page size. If a budget runs out (>320 tries at 43 ms, or >400 at 33 ms), it falls back
     * to the database.
     */
    private void get_CAT_CAMFromListById(CAD_CAMsDataSource CAT_CAMsDataSource, String id){
        int counter; // retry counter
        int N;
        int index;
        boolean isNeedWait;
        CAD_CAM cat_cam;
        counter = 0;
        isNeedWait = true;
        while (isNeedWait){
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync){
                counter++;
                try {
                    Thread.sleep(43);
                    // The page size is taken from the current windows. Example: Now = 200 and Next
                    // = 400 resyncs at 200 with count 200. Before any worker has run, both are -1,
                    // giving count 0.
                    sync(CAT_CAMsDataSource, mCAT_CAMsNowN, mCAT_CAMsNextN-mCAT_CAMsNowN);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
                if (counter>320){
                    isNeedWait = false;
                    get_CAT_CAMByIdFromDB(CAT_CAMsDataSource, id);
                }
            } else {
                if (dataAccessControl.isReadable) {
                    dataAccessControl.lockReadWrite();
                    // The lock stays held until the broadcast below finishes, in the finally
                    // block.
                    if (mCAT_CAMsMapNow.get(id)!=null){
                        cat_cam = mCAT_CAMsMapNow.get(id);
                    } else {
                        if (mCAT_CAMsMapPrev.get(id)!=null){
                            cat_cam = mCAT_CAMsMapPrev.get(id);
                        } else {
                            if (mCAT_CAMsMapNext.get(id)!=null){
                                cat_cam = mCAT_CAMsMapNext.get(id);
                            } else {
                                // Released before the database path, which does not take the lock.
                                dataAccessControl.unlockReadWrite();
                                get_CAT_CAMByIdFromDB(CAT_CAMsDataSource, id);
                                Log.d(TAG_DEBUG,"start search on DB");
                                return;
                            }
                        }
                    }
                    // Sends the cached record object itself to every listener.
                    synchronized (mGET_CAT_CAMsListeners) {
                    try{
                        N = mGET_CAT_CAMsListeners.beginBroadcast();
                        for (index = 0; index<N; index++){
                            Log.d(TAG_DEBUG, "index=" + index);
                            mGET_CAT_CAMsListeners.getBroadcastItem(index).onCAD_CAMLoaded(cat_cam);
                        }
                        mGET_CAT_CAMsListeners.finishBroadcast();

                    } catch (RemoteException e){
                        e.printStackTrace();
                        mGET_CAT_CAMsListeners.finishBroadcast();
                        isNeedWait = false;
                    } finally {
                        // Releases the lock whether or not a listener threw RemoteException.
                        dataAccessControl.unlockReadWrite();
                    }
                    }
                    // Every readable pass ends the loop after a single broadcast.
                    isNeedWait = false;
                } else {
                    counter++;
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    if (counter>400){
                        isNeedWait = false;
                        get_CAT_CAMByIdFromDB(CAT_CAMsDataSource, id);
                    }
                }
            }
        }
    }

    /**
     * Reads without the dataAccessControl lock. getCAD_CAMById is called once per listener, so N
     * listeners cause N data source reads for one request.
     */
    private void get_CAT_CAMByIdFromDB(CAD_CAMsDataSource CAT_CAMsDataSource, String id){
        int N;
        int index;
        synchronized (mGET_CAT_CAMsListeners) {
        try{
            N = mGET_CAT_CAMsListeners.beginBroadcast();
            for (index = 0; index<N; index++){
                Log.d(TAG_DEBUG, "index=" + index);
                mGET_CAT_CAMsListeners.getBroadcastItem(index).onCAD_CAMLoaded(
                        CAT_CAMsDataSource.getCAD_CAMById(id));
            }
            mGET_CAT_CAMsListeners.finishBroadcast();

        } catch (RemoteException e){
            e.printStackTrace();
            mGET_CAT_CAMsListeners.finishBroadcast();
        }
        }
    }

    /**
     * Waits until the control is both readable and writable, then creates the row under the lock
     * and flags a refresh. The cached windows are not edited here.
     */
    private void add_CAT_CAM(CAD_CAMsDataSource CAT_CAMsDataSource, CAD_CAM cat_cam){
        boolean isNeedWait;
        int counter; // retry counter
        isNeedWait = true;
        counter = 0;
        while (isNeedWait){
            // Both operands are plain boolean fields, so the non-short-circuit & gives the same
            // result as &&.
            if (dataAccessControl.isReadable & dataAccessControl.isWritable){
                dataAccessControl.lockReadWrite();
                CAT_CAMsDataSource.createCAD_CAM(cat_cam);
                // refresh() runs before unlock, so the change is flagged before any waiting reader
                // sees the lock released.
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
                Log.d(TAG_DEBUG, "added");
            } else {
                counter++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
                // After about 300 × 118 ms, roughly 35 s, the row is created without taking the
                // lock, and a refresh is still flagged.
                if (counter>300){
                    isNeedWait = false;
                    CAT_CAMsDataSource.createCAD_CAM(cat_cam);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    /**
     * Same wait, lock, write and refresh sequence as add_CAT_CAM, but it updates the existing row.
     */
    private void update_CAT_CAM(CAD_CAMsDataSource CAT_CAMsDataSource, CAD_CAM cat_cam){
        boolean isNeedWait;
        int counter; // retry counter
        isNeedWait = true;
        counter = 0;
        while (isNeedWait){
            if (dataAccessControl.isReadable & dataAccessControl.isWritable){
                dataAccessControl.lockReadWrite();
                CAT_CAMsDataSource.updateCAD_CAM(cat_cam);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
            } else {
                counter++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
                // After about 300 × 108 ms, roughly 32 s, the update runs without the lock.
                if (counter>300){
                    isNeedWait = false;
                    CAT_CAMsDataSource.updateCAD_CAM(cat_cam);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    /**
     * Deletes under the lock. Unlike add and update, it also edits the cache directly.
     */
    private void delete_CAT_CAM(CAD_CAMsDataSource CAT_CAMsDataSource, CAD_CAM cat_cam){
        boolean isNeedWait;
        int counter; // retry counter
        isNeedWait = true;
        counter = 0;
        while (isNeedWait){
            if (dataAccessControl.isReadable && dataAccessControl.isWritable){
                dataAccessControl.lockReadWrite();
                CAT_CAMsDataSource.deleteCAD_CAM(cat_cam);
                // Only the current window drops the id here. The previous and next windows keep
                // the record until a worker reloads them.
                mCAT_CAMsMapNow.remove(cat_cam._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
            } else {
                counter++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
                // After about 300 × 98 ms, roughly 29 s, the delete runs without the lock and
                // leaves mCAT_CAMsMapNow unchanged.
                if (counter>300){
                    isNeedWait = false;
                    CAT_CAMsDataSource.deleteCAD_CAM(cat_cam);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    /**
     * Does nothing unless a sync or refresh is flagged. Otherwise it marks the sync as started and
     * builds the windows on a new thread, returning before they are ready.
     */
    private void sync(CAD_CAMsDataSource CAT_CAMsDataSource, long startPos, long count){
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            // startSync() is called on the caller's thread before the worker starts.
            dataAccessControl.startSync();
            Thread thread;
            // The worker gets the data source passed in, not the current static field.
            thread = new Thread(new CAT_CAMsWorker(CAT_CAMsDataSource, startPos, count));
            thread.start();
            Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
        }
    }

    // Loads the previous, current and next pages of CAD/CAMs into the cache maps
    private static final class CAT_CAMsWorker implements Runnable{
        /**
         * The worker's own reference, unaffected by a later close() or a new manager.
         */
        private final CAD_CAMsDataSource CAT_CAMsDataSource;

        /**
         * startPos is the offset the current window must start at, and count is the page size used
         * for every window the worker loads.
         */
        private long startPos;
        private long count;


        public CAT_CAMsWorker(CAD_CAMsDataSource CAT_CAMsDataSource, long startPos, long count){
            this.CAT_CAMsDataSource = CAT_CAMsDataSource;
            this.startPos = startPos;
            this.count = count;
        }

        @Override
        public void run() {
            boolean isNeedWait;

            int counter;

            isNeedWait = true;
            counter = 0;
            while (isNeedWait){
                // The worker waits only on isWritable, then holds the read/write lock for the
                // whole reload.
                if (dataAccessControl.isWritable){
                    Log.d(TAG_DEBUG,"isWritable");
                    dataAccessControl.lockReadWrite();
                    // Re-read on every run, so deletions and additions change the range check
                    // below.
                    mCAT_CAMsCount = CAT_CAMsDataSource.getCAD_CAMsListSize();
                    // Offset 0 always rebuilds all three windows, whatever the refresh flag says
                    // and without the range check.
                    if (startPos == 0){

                        Log.d(TAG_DEBUG, "if1 START POS=0");

                        mCAT_CAMsMapPrev.clear();
                        mCAT_CAMsMapNow.clear();
                        mCAT_CAMsMapNext.clear();
                        // Example with count 200: Prev gets offset -1 and stays empty, Now loads
                        // offset 0, and Next loads offset 200.
                        mCAT_CAMsPrevN = -1;
                        mCAT_CAMsNowN = 0;
                        mCAT_CAMsNextN = count;
                        mCAT_CAMsMapNow.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNowN, count));
                        mCAT_CAMsMapNext.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNextN, count));
                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                        Log.d(TAG_DEBUG, "CAD_CAM LIST CREATED");
                        // Leaves the loop with break, after the same refreshed, unlock and
                        // finishSync sequence as the other success path.
                        break;
                    } else {
                        Log.d(TAG_DEBUG,"else1 START POS>0");
                        // Example: with 350 rows, startPos 400 fails the check, and the windows
                        // are left unchanged.
                        if (startPos<mCAT_CAMsCount){
                            Log.d(TAG_DEBUG,"START_POS - OK");
                            // A pending refresh discards all cached rows. Example: startPos 400
                            // and count 200 load offsets 200, 400 and 600.
                            if (dataAccessControl.isNeedRefresh){
                                Log.d(TAG_DEBUG,"needRefresh");
                                mCAT_CAMsMapPrev.clear();
                                mCAT_CAMsMapNow.clear();
                                mCAT_CAMsMapNext.clear();
                                mCAT_CAMsPrevN = startPos - count;
                                mCAT_CAMsNowN = startPos;
                                mCAT_CAMsNextN = startPos + count;
                                mCAT_CAMsMapPrev.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsPrevN,count));
                                mCAT_CAMsMapNow.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNowN,count));
                                mCAT_CAMsMapNext.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNextN,count));
                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> <S Prev>=" + mCAT_CAMsPrevN +
                                                 "<S Now>=" + mCAT_CAMsNowN + "<S Next>=" + mCAT_CAMsNextN);
                            } else {
                                Log.d(TAG_DEBUG,"noNeedRefresh");
                                // Stepping back reuses two windows and reads one page. Example
                                // with count 200: Prev 200, Now 400 and Next 600 become Prev 0
                                // (loaded), Now 200 and Next 400.
                                if (startPos == mCAT_CAMsPrevN){
                                    Log.d(TAG_DEBUG,"move previous to now");
                                    mCAT_CAMsMapNext.clear();
                                    mCAT_CAMsNextN = mCAT_CAMsNowN;
                                    mCAT_CAMsMapNext.putAll(mCAT_CAMsMapNow);
                                    mCAT_CAMsMapNow.clear();
                                    mCAT_CAMsNowN = mCAT_CAMsPrevN;
                                    mCAT_CAMsMapNow.putAll(mCAT_CAMsMapPrev);
                                    mCAT_CAMsMapPrev.clear();
                                    mCAT_CAMsPrevN = startPos - count;
                                    mCAT_CAMsMapPrev.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsPrevN,count));
                                } else {
                                    // Stepping forward reuses two windows and reads one page.
                                    // Example: Prev 0, Now 200 and Next 400 become Prev 200, Now
                                    // 400 and Next 600 (loaded).
                                    if (startPos == mCAT_CAMsNextN){
                                        Log.d(TAG_DEBUG,"move next to now");
                                        mCAT_CAMsMapPrev.clear();
                                        mCAT_CAMsPrevN = mCAT_CAMsNowN;
                                        mCAT_CAMsMapPrev.putAll(mCAT_CAMsMapNow);
                                        mCAT_CAMsMapNow.clear();
                                        mCAT_CAMsNowN = mCAT_CAMsNextN;
                                        mCAT_CAMsMapNow.putAll(mCAT_CAMsMapNext);
                                        mCAT_CAMsMapNext.clear();
                                        mCAT_CAMsNextN = startPos + count;
                                        mCAT_CAMsMapNext.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNextN,count));
                                    } else {
                                        // A jump to any other offset reloads all three windows
                                        // around startPos, the same as a refresh.
                                        Log.d(TAG_DEBUG,"create new lists");
                                        mCAT_CAMsMapPrev.clear();
                                        mCAT_CAMsMapNow.clear();
                                        mCAT_CAMsMapNext.clear();
                                        mCAT_CAMsPrevN = startPos - count;
                                        mCAT_CAMsNowN = startPos;
                                        mCAT_CAMsNextN = startPos + count;
                                        mCAT_CAMsMapPrev.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsPrevN,count));
                                        mCAT_CAMsMapNow.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNowN,count));
                                        mCAT_CAMsMapNext.putAll(CAT_CAMsDataSource.getPartCAD_CAMs(mCAT_CAMsNextN,count));
                                    }
                                }
                            }
                            // Both non-zero branches end the same way, so readers waiting on the
                            // flags can continue.
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                            isNeedWait = false;
                        } else {
                            Log.d(TAG_DEBUG,"INCORRECT START_POS>COUNT!!");
                            // The lock is released and failedSync() is reported, so a failed range
                            // check does not leave the lock held.
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                            isNeedWait = false;
                        }
                    }
                } else {
                    Log.d(TAG_DEBUG,"isNOTWritable");
                    counter++;
                    try {
                        Log.e(TAG_DEBUG, "CAT_CAMWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    // About 90 × 104 ms, roughly 9 s, before the worker reports failedSync()
                    // without touching the cache.
                    if (counter>90){
                        isNeedWait = false;
                        Log.e(TAG_DEBUG, "CAT_CAMWorker CAD_CAM LIST NOT CREATED");
                        dataAccessControl.failedSync();
                    }
                }
            }
            // Logged after the loop without the lock, whether the run succeeded or failed.
            Log.e(TAG_DEBUG, "CAT_CAMWorker CAD_CAM Count=" + mCAT_CAMsCount);
            Log.e(TAG_DEBUG, "Prev = " + mCAT_CAMsMapPrev.size() + " Now = " + mCAT_CAMsMapNow.size() + " Next = " +
                    mCAT_CAMsMapNext.size());
        }
    }
    /**
     * Orders records by name ignoring case. It is used only for the sorted list in get_CAT_CAMs.
     */
    class IgnoreCaseComparator implements Comparator<CAD_CAM> {

        @Override
        public int compare(CAD_CAM strA, CAD_CAM strB) {
            // A record with a null name throws NullPointerException here, inside the sort on the
            // request thread.
            return strA.name.compareToIgnoreCase(strB.name);
        }
    }
}
