/*
 * Keeps a sliding cache of prosthesis types in three adjacent pages (Prev, Now and Next) and
 * answers read and write requests on background threads, reporting results to registered
 * TypeProsthesisListener callbacks. Each public get, add, update or delete call captures the
 * current data source and starts a thread. That thread polls the shared DataAccessControl flags
 * with short sleeps until the cache can be read or written, and gives up after a fixed number of
 * passes. Reads are served from the page whose start offset matches the request. sync() starts a
 * TypesProsthesisWorker thread that rebuilds or shifts the pages while holding lockReadWrite.
 * Writes go to the data source and then call refresh(); the cache fields and the access control
 * are static, so every manager instance shares them.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TypesProsthesisManager {

    /**
     * Bundle key under which get_TypesProsthesis stores the unsorted String-keyed page map it
     * passes to onTypesProsthesisLoaded.
     */
    public final static String GET_TYPES_PROSTHESIS = "AppCore.service.managers.TypesProsthesisManagerAllTypesProsthesis";
    public final static String GET_TYPE_PROSTHESIS = "AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis";

    private static final String TAG_DEBUG = "AppCore.service.managers.TypesProsthesisManager";

    /**
     * Static, so each new manager replaces the data source seen by every other instance, and
     * close() clears it for all of them.
     */
    private static TypesProsthesisDataSource typesProsthesisDataSource;
    /**
     * Its flags (isReadable, isWritable, isNeedSync, isNeedRefresh) and its
     * lockReadWrite/unlockReadWrite calls are how the reader, writer and worker threads coordinate
     * access to the cached pages.
     */
    private static DataAccessControl dataAccessControl;

    // cached pages before, at and after the current start position
    private static HashMap<String, TypeProsthesis> mTypesProsthesisMapPrev = new HashMap<>();
    private static HashMap<String, TypeProsthesis> mTypesProsthesisMapNow = new HashMap<>();
    private static HashMap<String, TypeProsthesis> mTypesProsthesisMapNext = new HashMap<>();
    /**
     * Total row count as last read by a worker, and the bound get_TypesProsthesis checks startPos
     * against; it stays -1 until the first worker reads it.
     */
    private static long mTypesProsthesisCount = -1;
    /**
     * Start offsets of the three pages. A worker sets Prev = start - count, Now = start and Next =
     * start + count, so start 400 with count 200 gives 200, 400 and 600. PrevN is -1 when Now
     * starts at 0, and all three are -1 before the first sync.
     */
    private static long mTypesProsthesisPrevN = -1;
    private static long mTypesProsthesisNowN = -1;
    private static long mTypeProsthesisNextN = -1;

    /**
     * One list per instance, unlike the cache. Each broadcast below is wrapped in synchronized on
     * this list because RemoteCallbackList rejects a beginBroadcast while another broadcast is
     * still open.
     */
    private final RemoteCallbackList<TypeProsthesisListener> mTypesProsthesisListeners = new RemoteCallbackList<>();

    /**
     * Loads the first two pages of 200 rows (offsets 0 and 200) in the background, provided sync()
     * finds isNeedSync or isNeedRefresh set.
     */
    public TypesProsthesisManager(Context context) {

        typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
        // Replaces the access control that threads started by any earlier manager are still
        // polling, because they read the static field on every pass.
        dataAccessControl = new DataAccessControl();

        sync(typesProsthesisDataSource, 0,200);
    }

    public void close() {
        // After close, a new read or write that reaches the data source throws
        // NullPointerException until a new manager is constructed. Those already started keep the
        // data source they were started with.
        typesProsthesisDataSource = null;
        Log.d(TAG_DEBUG,"CLOSE");
    }

    /**
     * A null listener is ignored. Every registered callback receives the results of every request
     * started on this manager, not only the requests it made itself.
     */
    public void setTypeProsthesisListener(TypeProsthesisListener typeProsthesisListener) {

        if(typeProsthesisListener!=null) {
            mTypesProsthesisListeners.register(typeProsthesisListener);
            Log.d(TAG_DEBUG,"setTypeProsthesisListener(//)2");
        }

    }

    /**
     * Null is ignored, and unregistering a listener that was never registered leaves the list
     * unchanged.
     */
    public void unsetTypeProsthesisListener(TypeProsthesisListener typeProsthesisListener) {

        if(typeProsthesisListener!=null) {
            mTypesProsthesisListeners.unregister(typeProsthesisListener);
            Log.d(TAG_DEBUG,"unsetTypeProsthesisListener(//)2");
        }

    }

    /**
     * Returns at once. The results arrive later on every listener through onTypesProsthesisLoaded
     * and onSortedTypesProsthesisLoaded, or as an empty sorted list on failure. The request is
     * served from cache only when startPos equals a current page offset; any other value forces
     * the pages to be rebuilt around it.
     */
    public void getTypesProsthesis(final long startPos, final long count) {

        Log.d(TAG_DEBUG, "getTypesProsthesis(startPos=" + startPos +", count=" + count +")");

        // Read on the calling thread. The background read and every sync() it starts use this
        // reference for their whole run.
        final TypesProsthesisDataSource dataSource = typesProsthesisDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_TypesProsthesis(dataSource, startPos, count);
            }
        });

        thread.start();
    }

    /**
     * The result comes back through onTypeProsthesisLoaded on every listener. It is taken from the
     * cached pages when the id is there, and otherwise from a direct data source lookup.
     */
    public void getTypeProsthesis(final String id) {

        Log.d(TAG_DEBUG, "getTypeProsthesisFromListById("+ id + ")");

        final TypesProsthesisDataSource dataSource = typesProsthesisDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_TypeProsthesisFromListById(dataSource, id);
            }
        });

        thread.start();

    }

    /**
     * typeProsthesis is dereferenced for logging on the calling thread, so a null argument throws
     * here before any thread starts.
     */
    public void addTypeProsthesis(final TypeProsthesis typeProsthesis) {

        Log.d(TAG_DEBUG, "addTypeProsthesis name=" + typeProsthesis.name);

        final TypesProsthesisDataSource dataSource = typesProsthesisDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                add_TypeProsthesis(dataSource, typeProsthesis);
            }
        });

        thread.start();
    }

    public void updateTypeProsthesis(final TypeProsthesis typeProsthesis) {

        Log.d(TAG_DEBUG, "updateTypeProsthesis id=" + typeProsthesis._id + " name=" + typeProsthesis.name);

        final TypesProsthesisDataSource dataSource = typesProsthesisDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                update_TypeProsthesis(dataSource, typeProsthesis);
            }
        });

        thread.start();
    }

    /**
     * Besides the database delete, the background thread also removes the item from the Now page
     * by _id.
     */
    public void deleteTypeProsthesis(final TypeProsthesis typeProsthesis) {

        Log.d(TAG_DEBUG, "deleteTypeProsthesis id=" + typeProsthesis._id + " name=" + typeProsthesis.name);

        final TypesProsthesisDataSource dataSource = typesProsthesisDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                delete_TypeProsthesis(dataSource, typeProsthesis);
            }
        });

        thread.start();
    }

    /**
     * Polling loop that serves one page request. Each pass takes one of three paths: wait while a
     * sync or refresh is pending, serve from the cache when readable, or wait while not readable.
     * The counter is shared by all paths, so the limits 320, 100 and 400 bound the total number of
     * passes rather than each path separately.
     */
    private void get_TypesProsthesis(TypesProsthesisDataSource typesProsthesisDataSource, final long startPos, final long count) {

        boolean isNeedWait = true;

        int counter = 0;

        while (isNeedWait) {

            // A sync is pending, so the loop sleeps 41 ms and calls sync() again, which starts a
            // worker only if the flags are still set. Once counter exceeds 320 (about 13 s of
            // sleeping if every pass came through here), the request ends with an empty sorted
            // list.
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                Log.d(TAG_DEBUG, "needRefresh or sync");
                counter++;
                try {
                    Thread.sleep(41);
                    // sync() sits inside the try, so an interrupted sleep skips the sync for that
                    // pass.
                    sync(typesProsthesisDataSource, startPos,count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(counter<=320) {
                    continue;
                }
                isNeedWait = false;
                Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                // On this failure only onSortedTypesProsthesisLoaded is sent, and
                // onTypesProsthesisLoaded is not called.
                synchronized (mTypesProsthesisListeners) {
                try {
                    int N = mTypesProsthesisListeners.beginBroadcast();
                    Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
                    for (int index=0;index<N;index++) {
                        ArrayList<TypeProsthesis> tempList = new ArrayList<>();
                        mTypesProsthesisListeners.getBroadcastItem(index).onSortedTypesProsthesisLoaded(tempList);
                    }
                    mTypesProsthesisListeners.finishBroadcast();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mTypesProsthesisListeners.finishBroadcast();
                }
                }
            } else {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
                if(dataAccessControl.isReadable){
                    Log.d(TAG_DEBUG, "READABLE");
                    // Every branch below releases this lock, and each one does so before calling
                    // sync(), since the worker takes lockReadWrite itself.
                    dataAccessControl.lockReadWrite();
                    // While mTypesProsthesisCount still holds -1, every non-negative startPos
                    // fails this check and gets an empty list.
                    if(startPos<mTypesProsthesisCount) {
                        Log.d(TAG_DEBUG, "startPos = OK");
                        boolean isReadyForSend = false;
                        HashMap<String, TypeProsthesis> tempTypeProsthesisMap = new HashMap<>();

                        // A hit on Prev or Next is answered from the copy made here, and then
                        // refresh() and sync() start a worker centred on startPos. With pages at
                        // 0, 200 and 400 and count 200, a request for 400 returns the Next copy,
                        // and the pages then move to 200, 400 and 600.
                        if(startPos == mTypesProsthesisPrevN) {
                            Log.d(TAG_DEBUG, "startPos == mTypesProsthesisPrevN");
                            isReadyForSend = true;
                            // Copied while the lock is held, so the broadcast below, which runs
                            // after unlocking, does not see a worker clearing or refilling the
                            // page.
                            tempTypeProsthesisMap.putAll(mTypesProsthesisMapPrev);
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(typesProsthesisDataSource, startPos,count);
                        } else if(startPos == mTypesProsthesisNowN) {
                            Log.d(TAG_DEBUG, "startPos == mTypesProsthesisNowN");
                            isReadyForSend = true;
                            tempTypeProsthesisMap.putAll(mTypesProsthesisMapNow);
                            dataAccessControl.unlockReadWrite();
                        } else if(startPos == mTypeProsthesisNextN) {
                            Log.d(TAG_DEBUG, "startPos == mTypeProsthesisNextN");
                            isReadyForSend = true;
                            tempTypeProsthesisMap.putAll(mTypesProsthesisMapNext);
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(typesProsthesisDataSource, startPos,count);
                        } else {
                            Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(typesProsthesisDataSource, startPos,count);
                            try {
                                Thread.sleep(121);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if(++counter>100){
                                isNeedWait = false;
                                Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                synchronized (mTypesProsthesisListeners) {
                                int n = mTypesProsthesisListeners.beginBroadcast();
                                try {
                                    for (int i = 0; i < n; i++) {
                                        mTypesProsthesisListeners.getBroadcastItem(i).onSortedTypesProsthesisLoaded(new ArrayList<TypeProsthesis>());
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } finally {
                                    mTypesProsthesisListeners.finishBroadcast();
                                }
                                }
                            }
                            continue;
                        }
                        if(isReadyForSend) {
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            synchronized (mTypesProsthesisListeners) {
                            try {
                                int N = mTypesProsthesisListeners.beginBroadcast();
                                Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
                                for (int index=0;index<N;index++) {
                                    Log.d(TAG_DEBUG,"index=" + index);
                                    // Each listener gets its own Bundle holding the unsorted map,
                                    // followed by a separate list of the same items sorted by name
                                    // without regard to case. The class loader is set so the
                                    // TypeProsthesis values can be unmarshalled.
                                    Bundle bundle = new Bundle();
                                    bundle.setClassLoader(TypeProsthesis.class.getClassLoader());
                                    bundle.putSerializable(GET_TYPES_PROSTHESIS,tempTypeProsthesisMap);
                                    mTypesProsthesisListeners.getBroadcastItem(index).onTypesProsthesisLoaded(bundle);
                                    ArrayList<TypeProsthesis> tempList = new ArrayList<>(tempTypeProsthesisMap.values());
                                    IgnoreCaseComparator comparator = new IgnoreCaseComparator();
                                    Collections.sort(tempList,comparator);
                                    Log.e(TAG_DEBUG, "2!" + tempList.size());
                                    mTypesProsthesisListeners.getBroadcastItem(index).onSortedTypesProsthesisLoaded(tempList);
                                }
                                mTypesProsthesisListeners.finishBroadcast();
                                // Set only after a complete broadcast. A RemoteException leaves
                                // isNeedWait true, so the loop makes another pass over the whole
                                // request.
                                isNeedWait = false;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mTypesProsthesisListeners.finishBroadcast();
                            }
                            }
                        }
                    } else {
                        // startPos is at or beyond the row count. Every listener gets an empty
                        // sorted list, and the lock taken above is released here in both the
                        // normal and the exception path.
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        synchronized (mTypesProsthesisListeners) {
                        try {
                            int N = mTypesProsthesisListeners.beginBroadcast();
                            Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
                            for (int index=0;index<N;index++) {
                                ArrayList<TypeProsthesis> tempList = new ArrayList<>();
                                mTypesProsthesisListeners.getBroadcastItem(index).onSortedTypesProsthesisLoaded(tempList);
                            }
                            mTypesProsthesisListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                            isNeedWait = false;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mTypesProsthesisListeners.finishBroadcast();
                            isNeedWait = false;
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                    }
                } else {
                    // The cache is not readable, so the loop retries every 31 ms and gives up with
                    // an empty list once counter exceeds 400.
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
                        synchronized (mTypesProsthesisListeners) {
                        try {
                            int N = mTypesProsthesisListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mTypesProsthesisListeners N = " + N);
                            for (int index = 0; index < N; index++) {
                                Log.d(TAG_DEBUG, "index=" + index);
                                ArrayList<TypeProsthesis> tempList = new ArrayList<>();
                                mTypesProsthesisListeners.getBroadcastItem(index).onSortedTypesProsthesisLoaded(tempList);
                            }
                            mTypesProsthesisListeners.finishBroadcast();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mTypesProsthesisListeners.finishBroadcast();
                        }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up one item by id, preferring the cached pages and falling back to
     * get_TypeProsthesisByIdFromDB. Unlike the page read, every timeout path here ends in that
     * database lookup instead of an empty result.
     */
    private void get_TypeProsthesisFromListById(TypesProsthesisDataSource typesProsthesisDataSource, String id) {

        boolean isNeedWait = true;

        int counter = 0;

        while (isNeedWait) {

            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {

                counter++;
                try {
                    // With pages at 0, 200 and 400, the resync call below is sync(200, 200).
                    Thread.sleep(43);
                    // Resyncs around the current Now position with the width of the current
                    // windows.
                    sync(typesProsthesisDataSource, mTypesProsthesisNowN,mTypeProsthesisNextN-mTypesProsthesisNowN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(counter>320) {
                    isNeedWait = false;
                    get_TypeProsthesisByIdFromDB(typesProsthesisDataSource, id);
                }

            } else {

                if(dataAccessControl.isReadable){
                    dataAccessControl.lockReadWrite();
                    TypeProsthesis typeProsthesis;

                    // The pages are searched in the order Now, Prev, Next, so an id present in
                    // more than one page is taken from the first match.
                    if(mTypesProsthesisMapNow.get(id)!=null) {
                        typeProsthesis = mTypesProsthesisMapNow.get(id);
                    } else if(mTypesProsthesisMapPrev.get(id)!=null) {
                        typeProsthesis = mTypesProsthesisMapPrev.get(id);
                    } else if(mTypesProsthesisMapNext.get(id)!=null) {
                        typeProsthesis = mTypesProsthesisMapNext.get(id);
                    } else {
                        // The lock is released before the database lookup, which does not use
                        // lockReadWrite.
                        dataAccessControl.unlockReadWrite();
                        get_TypeProsthesisByIdFromDB(typesProsthesisDataSource, id);
                        Log.d(TAG_DEBUG, "start search on DB");
                        return;
                    }
                    synchronized (mTypesProsthesisListeners) {
                    try {
                        int N = mTypesProsthesisListeners.beginBroadcast();
                        Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
                        for (int index=0;index<N;index++) {
                            Log.d(TAG_DEBUG,"index=" + index);
                            mTypesProsthesisListeners.getBroadcastItem(index).onTypeProsthesisLoaded(typeProsthesis);
                        }
                        mTypesProsthesisListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mTypesProsthesisListeners.finishBroadcast();
                    } finally {
                        // The finally block releases the lock and ends the loop even when a
                        // listener throws RemoteException, so unlike the page read there is no
                        // retry.
                        dataAccessControl.unlockReadWrite();
                        isNeedWait = false;
                    }
                    }

                } else {

                    counter++;
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter > 400) {
                        isNeedWait = false;
                        get_TypeProsthesisByIdFromDB(typesProsthesisDataSource, id);
                    }
                }
            }
        }
    }

    /**
     * Calls getTypeProsthesisById once per listener inside the broadcast, so N listeners cause N
     * lookups, all made without lockReadWrite. A RemoteException from one listener skips the
     * listeners after it.
     */
    private void get_TypeProsthesisByIdFromDB(TypesProsthesisDataSource typesProsthesisDataSource, String id) {

        synchronized (mTypesProsthesisListeners) {
        try {
            int N = mTypesProsthesisListeners.beginBroadcast();
            Log.d(TAG_DEBUG,"mTypesProsthesisListeners N = " + N);
            for (int index=0;index<N;index++) {
                Log.d(TAG_DEBUG,"index=" + index);
                mTypesProsthesisListeners.getBroadcastItem(index).onTypeProsthesisLoaded(typesProsthesisDataSource.getTypeProsthesisById(id));
            }
            mTypesProsthesisListeners.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
            mTypesProsthesisListeners.finishBroadcast();
        }
        }

    }

    /**
     * Orders items by name as String.compareToIgnoreCase defines, so both names must be non-null.
     * As an inner class, each instance holds a reference to the manager.
     */
    class IgnoreCaseComparator implements Comparator<TypeProsthesis> {
        @Override
        public int compare(TypeProsthesis strA, TypeProsthesis strB) {
            return strA.name.compareToIgnoreCase(strB.name);
        }
    }

    /**
     * Waits for the cache to be both readable and writable, polling every 118 ms. After 301 failed
     * checks (about 35.5 s of sleeping) it writes anyway, without taking lockReadWrite, and still
     * calls refresh().
     */
    private void add_TypeProsthesis(TypesProsthesisDataSource typesProsthesisDataSource, final TypeProsthesis typeProsthesis) {

        boolean isNeedWait = true;

        int counter = 0;

        while(isNeedWait) {

            if(dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                typesProsthesisDataSource.createTypeProsthesis(typeProsthesis);
                // The cached pages are not edited here; the only step taken on the cache side is
                // refresh() on the access control.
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
                if(counter>300) {
                    isNeedWait = false;
                    typesProsthesisDataSource.createTypeProsthesis(typeProsthesis);
                    dataAccessControl.refresh();
                }
            }

        }

    }

    /**
     * Follows the same wait-then-write pattern as add_TypeProsthesis but polls every 108 ms, so
     * the forced write after 301 checks comes after about 32.5 s of sleeping.
     */
    private void update_TypeProsthesis(TypesProsthesisDataSource typesProsthesisDataSource, final TypeProsthesis typeProsthesis) {

        boolean isNeedWait = true;

        int counter = 0;

        while(isNeedWait) {

            if(dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                typesProsthesisDataSource.updateTypeProsthesis(typeProsthesis);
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
                if(counter>300) {
                    isNeedWait = false;
                    typesProsthesisDataSource.updateTypeProsthesis(typeProsthesis);
                    dataAccessControl.refresh();
                }
            }

        }

    }

    /**
     * Follows the same wait-then-write pattern, polling every 98 ms, so the forced delete comes
     * after about 29.5 s of sleeping.
     */
    private void delete_TypeProsthesis(TypesProsthesisDataSource typesProsthesisDataSource, final TypeProsthesis typeProsthesis) {

        boolean isNeedWait = true;

        int counter = 0;

        while(isNeedWait) {

            if(dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                typesProsthesisDataSource.deleteTypeProsthesis(typeProsthesis);
                // Only the Now page drops the item here. Prev and Next still hold it until the
                // pages are rebuilt, and the forced path below removes it from no page.
                mTypesProsthesisMapNow.remove(typeProsthesis._id);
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
                if(counter>300) {
                    isNeedWait = false;
                    typesProsthesisDataSource.deleteTypeProsthesis(typeProsthesis);
                    dataAccessControl.refresh();
                }
            }

        }

    }

    /**
     * Starts a worker only while isNeedSync or isNeedRefresh is set. startSync() is called on the
     * calling thread before the worker thread starts.
     */
    private void sync(TypesProsthesisDataSource typesProsthesisDataSource, long startPos, long count) {

        if(dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {

            dataAccessControl.startSync();
            Thread thread = new Thread(new TypesProsthesisWorker(typesProsthesisDataSource, startPos, count));
            thread.start();
            Log.d(TAG_DEBUG, "sync(startPos=" +startPos + ", count=" + count + ") thread started");

        }

    }

    /**
     * Runs one rebuild or shift of the pages for a given start offset and page size. It checks
     * isWritable up to 91 times, 104 ms apart (about 9.5 s), before reporting failedSync(). Once
     * writable, it holds lockReadWrite for the whole update. It ends with refreshed(),
     * unlockReadWrite() and finishSync(), or with an unlock and failedSync() when startPos is not
     * below the row count. Being static, it works only on the static cache fields.
     */
    private static final class TypesProsthesisWorker implements Runnable {
        private final TypesProsthesisDataSource typesProsthesisDataSource;

        private long startPos;
        private long count;

        public TypesProsthesisWorker(TypesProsthesisDataSource typesProsthesisDataSource, long startPos, long count) {
            this.typesProsthesisDataSource = typesProsthesisDataSource;
            this.startPos = startPos;
            this.count = count;
        }

        @Override
        public void run() {

            boolean isNeedWait = true;

            int counter = 0;

            while (isNeedWait) {

                if (!dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    counter++;
                    try {
                        Log.e(TAG_DEBUG, "TypesProsthesisWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter > 90) {
                        isNeedWait = false;
                        Log.e(TAG_DEBUG, "TypesProsthesisWorker typeProsthesis LIST NOT CREATED");
                        dataAccessControl.failedSync();
                    }
                } else {
                    Log.d(TAG_DEBUG, "isWritable");
                    dataAccessControl.lockReadWrite();
                    // The row count is re-read on every successful pass, under the lock.
                    mTypesProsthesisCount = typesProsthesisDataSource.getTypesProsthesisListSize();
                    // A startPos of 0 takes the else branch further down, which skips the
                    // row-count check.
                    if(startPos!=0) {
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        if(startPos<mTypesProsthesisCount) {
                            Log.d(TAG_DEBUG, "START_POS - OK");

                            // A pending refresh rebuilds every page from the data source, even
                            // when startPos matches a cached page.
                            if (dataAccessControl.isNeedRefresh) {

                                Log.d(TAG_DEBUG, "needRefresh");
                                mTypesProsthesisMapPrev.clear();
                                mTypesProsthesisMapNow.clear();
                                mTypesProsthesisMapNext.clear();
                                // This offset is negative when startPos is below count; for
                                // example, startPos 100 with count 200 asks the data source for
                                // rows from -100.
                                mTypesProsthesisPrevN = startPos - count;
                                mTypesProsthesisNowN = startPos;
                                mTypeProsthesisNextN = startPos + count;
                                mTypesProsthesisMapPrev.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisPrevN,count));
                                mTypesProsthesisMapNow.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisNowN,count));
                                mTypesProsthesisMapNext.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypeProsthesisNextN,count));
                                dataAccessControl.refreshed();
                                Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> <S Prev>=" + mTypesProsthesisPrevN + "<S Now>=" + mTypesProsthesisNowN + "<S Next>=" + mTypeProsthesisNextN);

                            } else {
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // Moving back by one page: Now becomes Next and Prev becomes Now,
                                // so only the new Prev at startPos - count is read. With pages at
                                // 200, 400 and 600, startPos 200 and count 200, the result is 0,
                                // 200 and 400.
                                if(startPos == mTypesProsthesisPrevN) {
                                    Log.d(TAG_DEBUG, "move previous to now");
                                    mTypesProsthesisMapNext.clear();
                                    mTypeProsthesisNextN = mTypesProsthesisNowN;
                                    mTypesProsthesisMapNext.putAll(mTypesProsthesisMapNow);
                                    mTypesProsthesisMapNow.clear();
                                    mTypesProsthesisNowN = mTypesProsthesisPrevN;
                                    mTypesProsthesisMapNow.putAll(mTypesProsthesisMapPrev);
                                    mTypesProsthesisMapPrev.clear();
                                    mTypesProsthesisPrevN = startPos - count;
                                    mTypesProsthesisMapPrev.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisPrevN, count));
                                } else if(startPos == mTypeProsthesisNextN) {
                                    Log.d(TAG_DEBUG, "move next to now");
                                    mTypesProsthesisMapPrev.clear();
                                    mTypesProsthesisPrevN = mTypesProsthesisNowN;
                                    mTypesProsthesisMapPrev.putAll(mTypesProsthesisMapNow);
                                    mTypesProsthesisMapNow.clear();
                                    mTypesProsthesisNowN = mTypeProsthesisNextN;
                                    mTypesProsthesisMapNow.putAll(mTypesProsthesisMapNext);
                                    mTypesProsthesisMapNext.clear();
                                    // The new offset uses this worker's count, so the pages stay
                                    // contiguous only while every request uses the same page size.
                                    mTypeProsthesisNextN = startPos + count;
                                    mTypesProsthesisMapNext.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypeProsthesisNextN, count));
                                } else {
                                    Log.d(TAG_DEBUG, "create new lists");
                                    mTypesProsthesisMapPrev.clear();
                                    mTypesProsthesisMapNow.clear();
                                    mTypesProsthesisMapNext.clear();
                                    mTypesProsthesisPrevN = startPos - count;
                                    mTypesProsthesisNowN = startPos;
                                    mTypeProsthesisNextN = startPos + count;
                                    mTypesProsthesisMapPrev.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisPrevN,count));
                                    mTypesProsthesisMapNow.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisNowN,count));
                                    mTypesProsthesisMapNext.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypeProsthesisNextN,count));
                                }
                            }
                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                            isNeedWait = false;

                        } else {
                            // The pages are left as they were; only mTypesProsthesisCount has
                            // changed on this pass.
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                            isNeedWait = false;

                        }
                    } else {
                        // At start 0 there are no rows before Now, so Prev stays empty with offset
                        // -1 and only Now (0) and Next (count) are read. The row-count check is
                        // skipped, so an empty table still ends in finishSync().
                        Log.d(TAG_DEBUG, "if1 START POS=0");
                        mTypesProsthesisMapPrev.clear();
                        mTypesProsthesisMapNow.clear();
                        mTypesProsthesisMapNext.clear();
                        mTypesProsthesisPrevN = -1;
                        mTypesProsthesisNowN = 0;
                        mTypeProsthesisNextN = count;
                        mTypesProsthesisMapNow.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypesProsthesisNowN,count));
                        mTypesProsthesisMapNext.putAll(typesProsthesisDataSource.getPartTypesProsthesis(mTypeProsthesisNextN,count));
                        // refreshed() is called here whether or not a refresh was requested.
                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                        isNeedWait = false;
                        Log.d(TAG_DEBUG, "typeProsthesis LIST CREATED");
                    }
                }

            }
            Log.e(TAG_DEBUG, "TypesProsthesisWorker typeProsthesis Count=" + mTypesProsthesisCount);
            Log.e(TAG_DEBUG, "Prev = " + mTypesProsthesisMapPrev.size() + " Now = " + mTypesProsthesisMapNow.size() + " Next = " + mTypesProsthesisMapNext.size());

        }
    }

}
