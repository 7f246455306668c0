/*
 * Keeps a three-page in-memory window of RiseElement records read from RiseElementsDataSource, and
 * serves reads, inserts, updates and deletes for registered remote listeners, each on its own
 * background thread. Each public call starts a thread that runs one of the private core methods.
 * These poll the flags of a shared DataAccessControl, take its read/write lock, and answer from
 * the Prev, Now and Next maps or fall back to the data source. When a requested page is outside
 * the window or at its edge, sync starts a RiseElementsWorker that reloads or shifts the three
 * maps around the new start position. Results reach clients only through RemoteCallbackList
 * broadcasts, and the maps, offsets and access control are static, so every instance shares one
 * window.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.service.RiseElementListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Manager for operations with ElementRises
 */
public class RiseElementsManager{
    private static final String TAG_DEBUG = "AppCore.service.managers.RiseElementsManager";
    
    /**
     * Key under which get_RiseElements puts the copied page map into the Bundle it sends to
     * onRiseElementsLoaded.
     */
    public static final String GET_RISE_ELEMENTS = "AppCore.service.managers.RiseElementsManagerAllRiseElements";
    public static final String GET_RISE_ELEMENT = "AppCore.service.managers.RiseElementsManagerGetRiseElement";

    /**
     * Static, so any instance's constructor replaces it and close() on any instance clears it for
     * all; each public call copies it into a local before starting its thread.
     */
    private static RiseElementsDataSource riseElementsDataSource;

    /**
     * Shared gate consulted by every core method and by the worker; its flags decide whether a
     * thread waits, reads the window, writes, or starts a sync.
     */
    private static DataAccessControl dataAccessControl;
    /**
     * The three pages of the window, keyed by element id; the worker fills Prev with the count
     * records before Now and Next with the count records after it.
     */
    private static HashMap<String, RiseElement> mRiseElementsMapPrev = new HashMap<String, RiseElement>();
    private static HashMap<String, RiseElement> mRiseElementsMapNow = new HashMap<String, RiseElement>();
    private static HashMap<String, RiseElement> mRiseElementsMapNext = new HashMap<String, RiseElement>();
    /**
     * Total record count from the data source, set on each worker run; it is -1 until the first
     * run, so until then every startPos fails the startPos < count test in get_RiseElements.
     */
    private static long mRiseElementsCount = -1;
    /**
     * Start offsets of the Prev, Now and Next pages, with -1 meaning not loaded; after a first
     * sync from 0 with count 200 they are -1, 0 and 200.
     */
    private static long mRiseElementsPrevN = -1;
    private static long mRiseElementsNowN = -1;
    private static long mRiseElementsNextN = -1;
    /**
     * Per-instance clients; the synchronized blocks on this list keep two threads from opening
     * overlapping broadcasts, which RemoteCallbackList does not allow.
     */
    private final RemoteCallbackList<RiseElementListener> mRiseElementsListeners = new RemoteCallbackList<RiseElementListener>();

    /**
     * Binds the shared data source and a fresh DataAccessControl, then asks for a first window
     * from offset 0 with pages of 200; sync starts a worker only if the new control reports a
     * pending sync or refresh.
     */
    public RiseElementsManager(Context context){
        riseElementsDataSource = RiseElementsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        sync(riseElementsDataSource, 0, 200);
    }

    /**
     * Only the static data source is cleared; threads already running keep the reference they
     * captured, and registered listeners stay registered.
     */
    public void close(){
        riseElementsDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * Null listeners are ignored; RemoteCallbackList keeps one entry per binder, so registering
     * the same listener twice has no extra effect.
     */
    public void setRiseElementListener(RiseElementListener listener){
        if(listener!=null) {
            mRiseElementsListeners.register(listener);
            Log.d(TAG_DEBUG, "setRiseElementListener(//)2");
        }
    }

    /**
     * Unregistering a listener that is not registered only makes RemoteCallbackList.unregister
     * return false.
     */
    public void unsetRiseElementListener(RiseElementListener listener){
        if(listener!=null) {
            mRiseElementsListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetRiseElementListener(//)2");
        }
    }

    /**
     * Returns at once; the page starting at startPos arrives later as a map through
     * onRiseElementsLoaded and as a name-sorted list through onSortedRiseElementsLoaded, or as an
     * empty sorted list when the wait gives up.
     */
    public void getRiseElements(final long startPos, final long count){
        Log.d(TAG_DEBUG, "getRiseElements(startPos="+startPos+", count="+count + ")");
        // Captured in a final local, so the thread uses the source that was current at call time
        // even if close() runs meanwhile.
        final RiseElementsDataSource dataSource = riseElementsDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_RiseElements(dataSource, startPos,count);
            }
        });
        thread.start();
    }

    /**
     * The answer comes back through onRiseElementLoaded, from the window maps when the id is
     * cached and otherwise from the data source.
     */
    public void getRiseElement(final String id){
        Log.d(TAG_DEBUG, "getDoctorFromListById(" + id + ")");
        final RiseElementsDataSource dataSource = riseElementsDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_RiseElementFromListById(dataSource, id);
            }
        });
        thread.start();
    }

    /**
     * riseElement must be non-null, because its name is read for the log on the caller's thread
     * before the insert thread starts.
     */
    public void addRiseElement(final RiseElement riseElement){
        Log.d(TAG_DEBUG, "addRiseElement name="+riseElement.name);
        final RiseElementsDataSource dataSource = riseElementsDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                add_RiseElement(dataSource, riseElement);
            }
        });
        thread.start();
    }

    /**
     * As in addRiseElement, the element is dereferenced here on the caller's thread, and the write
     * itself runs on a new thread.
     */
    public void updateRiseElement(final RiseElement riseElement){
        Log.d(TAG_DEBUG, "updateRiseElement id="+riseElement._id + " name="+riseElement.name);
        final RiseElementsDataSource dataSource = riseElementsDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                update_RiseElement(dataSource, riseElement);
            }
        });
        thread.start();
    }

    /**
     * The delete runs on a new thread; the element's _id is used there both for the data source
     * and for the Now map.
     */
    public void deleteRiseElement(final RiseElement riseElement){
        Log.d(TAG_DEBUG, "deleteRiseElement id="+riseElement._id + " name="+riseElement.name);
        final RiseElementsDataSource dataSource = riseElementsDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                delete_RiseElement(dataSource, riseElement);
            }
        });
        thread.start();
    }

    /**
     * PRIVATE CORE METHODS
     */
    private void get_RiseElements(RiseElementsDataSource riseElementsDataSource, long startPos, long count){
        // Polls until it has answered once; isNeedWait ends the loop, and counter is one budget
        // shared by every wait branch, so passes in different branches add to the same total.
        boolean isNeedWait = true;
        int counter = 0;
        int index;
        while(isNeedWait) {
            // Reads are refused while a refresh or sync is pending; that case goes to the final
            // else branch, which sleeps 41 ms and calls sync again.
            if (!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
                if (dataAccessControl.isReadable) {
                    Log.d(TAG_DEBUG, "READABLE");
                    // Every branch below releases this lock: the three cache branches before they
                    // broadcast, and the invalid-position branch after its broadcast.
                    dataAccessControl.lockReadWrite();
                    // Example: with 450 records, startPos 400 passes and startPos 450 goes to the
                    // empty-list branch; before the first worker run the count is -1, so even 0
                    // fails.
                    if (startPos < mRiseElementsCount) {
                        Log.d(TAG_DEBUG, "startPos = OK");
                        boolean isReadyForSend = false;
                        // The chosen page is copied while the lock is held, so the broadcast below
                        // uses its own map even if a worker later replaces the shared ones.
                        HashMap<String, RiseElement> tempRiseElementsMap = new HashMap<String, RiseElement>();
                        // A hit on Prev or Next is served from cache at once, and refresh plus
                        // sync with this startPos also let a worker rebuild or shift the window
                        // around it; on the shift path, window -1/0/200 with count 200 and a
                        // request for 200 ends as 0/200/400.
                        if (startPos == mRiseElementsPrevN) { // prev
                            Log.d(TAG_DEBUG, "startPos == mRiseElementsPrevN");
                            tempRiseElementsMap.putAll(mRiseElementsMapPrev);
                            isReadyForSend = true;
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(riseElementsDataSource, startPos, count);
                        } else if (startPos == mRiseElementsNowN) { // now
                            Log.d(TAG_DEBUG, "startPos == mRiseElementsNowN");
                            tempRiseElementsMap.putAll(mRiseElementsMapNow);
                            isReadyForSend = true;
                            dataAccessControl.unlockReadWrite();
                        } else if (startPos == mRiseElementsNextN) { // next
                            Log.d(TAG_DEBUG, "startPos == mRiseElementsNextN");
                            tempRiseElementsMap.putAll(mRiseElementsMapNext);
                            isReadyForSend = true;
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(riseElementsDataSource, startPos, count);
                        } else {
                            // Not in the window: mark a refresh, start a sync for startPos, sleep
                            // 121 ms and loop with isReadyForSend false, so a later pass can find
                            // the page once the worker has loaded it.
                            Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(riseElementsDataSource, startPos, count);
                            try {
                                Thread.sleep(121);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            counter++;
                            // When the shared counter passes 100, listeners get an empty sorted
                            // list and the wait ends.
                            if (counter > 100) {
                                isNeedWait = false;
                                Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                synchronized (mRiseElementsListeners) {
                                // beginBroadcast returns the number of live callbacks, and the
                                // finishBroadcast in finally must run before any later
                                // beginBroadcast on this list.
                                int n = mRiseElementsListeners.beginBroadcast();
                                try {
                                    for (int i = 0; i < n; i++) {
                                        mRiseElementsListeners.getBroadcastItem(i).onSortedRiseElementsLoaded(new ArrayList<RiseElement>());
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } finally {
                                    mRiseElementsListeners.finishBroadcast();
                                }
                                }
                            }
                        }
                        // Each listener gets the page map in a Bundle, then the same records as a
                        // list sorted by name ignoring case.
                        if (isReadyForSend) {
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            synchronized (mRiseElementsListeners) {
                            try {
                                final int N = mRiseElementsListeners.beginBroadcast();
                                Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                                for(index = 0; index<N; index++){
                                    Log.d(TAG_DEBUG, "index="+index);
                                    Bundle bundle = new Bundle();
                                    // Setting the class loader lets the receiving side deserialize
                                    // the RiseElement values stored in the map.
                                    bundle.setClassLoader(RiseElement.class.getClassLoader());
                                    bundle.putSerializable(GET_RISE_ELEMENTS, tempRiseElementsMap);
                                    mRiseElementsListeners.getBroadcastItem(index).onRiseElementsLoaded(bundle);

                                    // The sort runs again for each listener on a fresh copy of the
                                    // values, so no two listeners receive the same list object.
                                    ArrayList<RiseElement> tempList = new ArrayList<RiseElement>(tempRiseElementsMap.values());
                                    IgnoreCaseComparator comparator = new IgnoreCaseComparator();
                                    Collections.sort(tempList, comparator);
                                    Log.e(TAG_DEBUG,"2"+"!"+tempList.size());
                                    mRiseElementsListeners.getBroadcastItem(index).onSortedRiseElementsLoaded(tempList);
                                }
                                mRiseElementsListeners.finishBroadcast();
                                isNeedWait = false;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mRiseElementsListeners.finishBroadcast();
                            }
                            }
                        }
                    } else {
                        // startPos is at or past the record count: every listener gets an empty
                        // list, and the lock is released on both the success and the exception
                        // path.
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        synchronized (mRiseElementsListeners) {
                        try {
                            final int N = mRiseElementsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                            for(index = 0; index<N; index++){
                                ArrayList<RiseElement> tempList = new ArrayList<RiseElement>();
                                mRiseElementsListeners.getBroadcastItem(index).onSortedRiseElementsLoaded(tempList);
                            }
                            mRiseElementsListeners.finishBroadcast();
                            isNeedWait = false;
                            dataAccessControl.unlockReadWrite();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mRiseElementsListeners.finishBroadcast();
                            isNeedWait = false;
                            dataAccessControl.unlockReadWrite();
                        }
                        }
                    }
                } else {
                    // Another thread holds the read side: each pass sleeps 31 ms, and once the
                    // shared counter passes 400 listeners get empty lists and the loop stops.
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    isNeedWait = true;
                    counter++;
                    try {
                        Thread.sleep(31);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter > 400) {
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                        isNeedWait = false;
                        synchronized (mRiseElementsListeners) {
                        try {
                            final int N = mRiseElementsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                            for(index = 0; index<N; index++){
                                Log.d(TAG_DEBUG, "index="+index);
                                ArrayList<RiseElement> tempList = new ArrayList<RiseElement>();
                                mRiseElementsListeners.getBroadcastItem(index).onSortedRiseElementsLoaded(tempList);
                            }
                            mRiseElementsListeners.finishBroadcast();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mRiseElementsListeners.finishBroadcast();
                        }
                        }
                    }
                }
            } else {
                // A refresh or sync is pending: each pass sleeps 41 ms and calls sync, which
                // checks the flags again and may start another worker; past 320 passes listeners
                // get an empty list.
                Log.d(TAG_DEBUG, "needRefresh or sync");
                isNeedWait = true;
                counter++;
                try {
                    Thread.sleep(41);
                    sync(riseElementsDataSource, startPos, count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter > 320) {
                    isNeedWait = false;
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
                    synchronized (mRiseElementsListeners) {
                    try {
                        final int N = mRiseElementsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                        for(index = 0; index<N; index++){
                            ArrayList<RiseElement> tempList = new ArrayList<RiseElement>();
                            mRiseElementsListeners.getBroadcastItem(index).onSortedRiseElementsLoaded(tempList);
                        }
                        mRiseElementsListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mRiseElementsListeners.finishBroadcast();
                    }
                    }
                }
            }
        }
    }

    private void get_RiseElementFromListById(RiseElementsDataSource riseElementsDataSource, String id){
        // Same wait pattern as get_RiseElements, except that running out of budget leads to a
        // direct data source lookup instead of an empty answer.
        boolean isNeedWait = true;
        int counter = 0;
        while(isNeedWait) {
            if (!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync) {
                if (dataAccessControl.isReadable) {
                    dataAccessControl.lockReadWrite();
                    RiseElement riseElement;
                    // Search order is Now, then Prev, then Next, so an id cached in more than one
                    // page is taken from the first of these that holds it.
                    if (mRiseElementsMapNow.get(id) != null)
                        riseElement = mRiseElementsMapNow.get(id);
                    else if (mRiseElementsMapPrev.get(id) != null)
                        riseElement = mRiseElementsMapPrev.get(id);
                    else if (mRiseElementsMapNext.get(id) != null)
                        riseElement = mRiseElementsMapNext.get(id);
                    else {
                        // Cache miss: the lock is released before the data source query, and break
                        // leaves the loop without reaching the broadcast below.
                        isNeedWait = false;
                        dataAccessControl.unlockReadWrite();
                        get_RiseElementByIdFromDB(riseElementsDataSource, id);
                        Log.d(TAG_DEBUG, "start search on DB");
                        break;
                    }
                    // The lock is still held during this broadcast and is released in finally,
                    // whether or not a listener throws.
                    synchronized (mRiseElementsListeners) {
                    try {
                        final int N = mRiseElementsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mRiseElementsListeners N = " + N);
                        for(int index = 0; index<N; index++){
                            Log.d(TAG_DEBUG, "index="+index);
                            mRiseElementsListeners.getBroadcastItem(index).onRiseElementLoaded(riseElement);
                        }
                        mRiseElementsListeners.finishBroadcast();
                        isNeedWait = false;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mRiseElementsListeners.finishBroadcast();
                        isNeedWait = false;
                    } finally {
                        dataAccessControl.unlockReadWrite();
                    }
                    }
                } else {
                    // Not readable: each pass sleeps 33 ms, and past 400 passes the data source is
                    // queried without the lock.
                    isNeedWait = true;
                    counter++;

                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter > 400) {
                        isNeedWait = false;
                        get_RiseElementByIdFromDB(riseElementsDataSource, id);
                    }
                }
            } else{
                // Pending refresh or sync: the current Now page is resynced with the gap from Now
                // to Next as page size, e.g. window 0/200/400 gives sync(200, 200); past 320
                // passes the data source is queried.
                isNeedWait = true;
                counter++;
                try{
                    Thread.sleep(43);
                    sync(riseElementsDataSource, mRiseElementsNowN, mRiseElementsNextN-mRiseElementsNowN);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                if(counter>320) {
                    isNeedWait = false;
                    get_RiseElementByIdFromDB(riseElementsDataSource, id);
                }
            }
        }
    }

    private void get_RiseElementByIdFromDB(RiseElementsDataSource riseElementsDataSource, String id){
        // No flags or lock are used here, and getRiseElementById runs once per listener inside the
        // loop, so N listeners mean N lookups.
        synchronized (mRiseElementsListeners) {
        try {
            final int N = mRiseElementsListeners.beginBroadcast();
            Log.d(TAG_DEBUG, "mRiseElementsListeners N = "+N);
            for(int index = 0; index<N; index++) {
                Log.d(TAG_DEBUG, "index=" + index);
                mRiseElementsListeners.getBroadcastItem(index).onRiseElementLoaded(riseElementsDataSource.getRiseElementById(id));
            }
            mRiseElementsListeners.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
            mRiseElementsListeners.finishBroadcast();
        }
        }
    }

    private void add_RiseElement(RiseElementsDataSource riseElementsDataSource, RiseElement riseElement){
        // Waits until the control is both readable and writable, inserts under the lock, and calls
        // refresh before unlocking, the same call get_RiseElements makes before it starts a sync.
        boolean isNeedWait = true;
        int counter = 0;
        while(isNeedWait) {
            if(dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                riseElementsDataSource.createRiseElement(riseElement);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
                Log.d(TAG_DEBUG,"added");
            } else {
                isNeedWait = true;
                counter++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After more than 300 waits of 118 ms each, the insert and refresh run without
                // taking the lock.
                if (counter > 300) {
                    isNeedWait = false;
                    riseElementsDataSource.createRiseElement(riseElement);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    private void update_RiseElement(RiseElementsDataSource riseElementsDataSource, RiseElement riseElement){
        // Same pattern as add_RiseElement with a 108 ms wait; the fallback after 300 waits also
        // updates without the lock.
        boolean isNeedWait = true;
        int counter = 0;
        while(isNeedWait){
            if(dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                riseElementsDataSource.updateRiseElement(riseElement);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
            } else{
                isNeedWait = true;
                counter++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(counter>300) {
                    isNeedWait = false;
                    riseElementsDataSource.updateRiseElement(riseElement);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    private void delete_RiseElement(RiseElementsDataSource riseElementsDataSource, RiseElement riseElement){
        // Same pattern as add_RiseElement with a 98 ms wait.
        boolean isNeedWait = true;
        int counter = 0;
        while(isNeedWait){
            if(dataAccessControl.isReadable && dataAccessControl.isWritable) {
                dataAccessControl.lockReadWrite();
                riseElementsDataSource.deleteRiseElement(riseElement);
                // Only the Now map drops the id here; any copy in Prev or Next stays until a
                // worker run replaces those maps.
                mRiseElementsMapNow.remove(riseElement._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
            } else{
                isNeedWait = true;
                counter++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The fallback path deletes from the data source and calls refresh but leaves the
                // Now map as it is.
                if(counter>300) {
                    isNeedWait = false;
                    riseElementsDataSource.deleteRiseElement(riseElement);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    /**
     * Start new sync thread
     */
    private void sync(RiseElementsDataSource riseElementsDataSource, long startPos, long count){
        // A worker is started only while the control reports a pending sync or refresh, so the
        // polling loops can call this on every pass; startSync runs on the calling thread before
        // the worker starts.
        if(dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh){
            dataAccessControl.startSync();
            Thread rOW = new Thread(new RiseElementsWorker(riseElementsDataSource, startPos, count));
            rOW.start();
            Log.d(TAG_DEBUG,"sync(startPos="+startPos+", count="+count + ") thread started");

        }
    }

    /**
     * Orders by name ignoring case; both names must be non-null, since strA.name is dereferenced
     * and compareToIgnoreCase rejects a null argument.
     */
    class IgnoreCaseComparator implements Comparator<RiseElement>{
        @Override
        public int compare(RiseElement strA, RiseElement strB) {
            return strA.name.compareToIgnoreCase(strB.name);
        }
    }

    /**
     * Inner class for sync of rise elements
     */
    private static final class RiseElementsWorker implements  Runnable{
        /**
         * The class is static nested, so it reaches the window only through the outer class's
         * static maps, offsets and dataAccessControl.
         */
        private final RiseElementsDataSource riseElementsDataSource;
        private long startPos;
        private long count;
        /**
         * One worker serves one sync call, with its page start and page size fixed for the whole
         * run.
         */
        public RiseElementsWorker(RiseElementsDataSource riseElementsDataSource, long startPos, long count){
            this.riseElementsDataSource = riseElementsDataSource;
            this.startPos = startPos;
            this.count = count;
        }
        @Override
        public void run() {
            // Polls for write access every 104 ms; after 91 failed passes it reports failedSync
            // and ends without touching the maps.
            boolean isNeedWait = true;
            int counter = 0;

            while(isNeedWait){
                if(!dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    counter++;
                    try {
                        Log.e(TAG_DEBUG, "RiseElementsWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(counter>90){
                        isNeedWait = false;
                        Log.e(TAG_DEBUG, "RiseElementsWorker RISE ELEMENTS LIST NOT CREATED");
                        dataAccessControl.failedSync();
                    }
                    // continue skips the load below; once isNeedWait is false the loop ends there.
                    continue;
                }
                Log.d(TAG_DEBUG, "isWritable");
                // The lock is held across all data source reads in this pass and is released on
                // each of its exits: the start-0 branch, after the shift or rebuild, and the
                // invalid-position branch.
                dataAccessControl.lockReadWrite();
                // The total is reread on every run, so get_RiseElements checks startPos against
                // the latest count.
                mRiseElementsCount = riseElementsDataSource.getRiseElementListSize();
                // Start 0 always rebuilds: Prev is left empty at offset -1, Now loads from 0 and
                // Next from count; with count 200, Now holds records 0 to 199 and Next 200 to 399.
                if(startPos == 0){ // if (startPos = 0) simple sync pos start point - mRiseElementsNowN
                    Log.d(TAG_DEBUG, "if1 START POS=0");
                    mRiseElementsMapPrev.clear();
                    mRiseElementsMapNow.clear();
                    mRiseElementsMapNext.clear();
                    mRiseElementsPrevN = -1;
                    mRiseElementsNowN = 0;
                    mRiseElementsNextN = mRiseElementsNowN + count;
                    mRiseElementsMapNow.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNowN, count));
                    mRiseElementsMapNext.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNextN, count));
                    dataAccessControl.refreshed();
                    dataAccessControl.unlockReadWrite();
                    dataAccessControl.finishSync();
                    Log.d(TAG_DEBUG, "RISE ELEMENTS LIST CREATED");
                    isNeedWait = false;
                    break;
                }
                Log.d(TAG_DEBUG, "else1 START POS>0");
                // A startPos equal to or past the total goes to the else branch and leaves the old
                // window in place.
                if(startPos<mRiseElementsCount) { // if start position is correct create lists
                    Log.d(TAG_DEBUG, "START_POS - OK");
                    // With a refresh pending, all three pages are reloaded around startPos:
                    // startPos 400 with count 200 gives offsets 200, 400 and 600, and startPos 100
                    // with count 200 gives a Prev offset of -100, passed to getPartRiseElements as
                    // is.
                    if (dataAccessControl.isNeedRefresh){
                        Log.d(TAG_DEBUG, "needRefresh");
                        mRiseElementsMapPrev.clear();
                        mRiseElementsMapNow.clear();
                        mRiseElementsMapNext.clear();
                        mRiseElementsPrevN = startPos - count;
                        mRiseElementsNowN = startPos;
                        mRiseElementsNextN = mRiseElementsNowN + count;
                        mRiseElementsMapPrev.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsPrevN, count));
                        mRiseElementsMapNow.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNowN, count));
                        mRiseElementsMapNext.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNextN, count));
                        dataAccessControl.refreshed();
                        Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> <S Prev>="+mRiseElementsPrevN+"<S Now>="+mRiseElementsNowN+"<S Next>="+mRiseElementsNextN);
                    } else{
                        Log.d(TAG_DEBUG, "noNeedRefresh");
                        // No refresh pending: a one-page move reuses two cached pages and loads
                        // only the new edge page; window 200/400/600 with count 200 and startPos
                        // 200 becomes 0/200/400, loading only the page at 0.
                        if(startPos == mRiseElementsPrevN){
                            Log.d(TAG_DEBUG, "move previous to now");
                            mRiseElementsMapNext.clear();
                            mRiseElementsNextN = mRiseElementsNowN;
                            mRiseElementsMapNext.putAll(mRiseElementsMapNow);
                            mRiseElementsMapNow.clear();
                            mRiseElementsNowN = mRiseElementsPrevN;
                            mRiseElementsMapNow.putAll(mRiseElementsMapPrev);
                            mRiseElementsMapPrev.clear();
                            mRiseElementsPrevN = startPos - count;
                            mRiseElementsMapPrev.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsPrevN, count));
                        } else if(startPos == mRiseElementsNextN){
                            Log.d(TAG_DEBUG, "move next to now");
                            mRiseElementsMapPrev.clear();
                            mRiseElementsPrevN = mRiseElementsNowN;
                            mRiseElementsMapPrev.putAll(mRiseElementsMapNow);
                            mRiseElementsMapNow.clear();
                            mRiseElementsNowN = mRiseElementsNextN;
                            mRiseElementsMapNow.putAll(mRiseElementsMapNext);
                            mRiseElementsMapNext.clear();
                            mRiseElementsNextN = startPos + count;
                            mRiseElementsMapNext.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNextN, count));
                        } else{
                            // Any other startPos drops the window and loads all three pages, as in
                            // the refresh case.
                            Log.d(TAG_DEBUG, "create new lists");
                            mRiseElementsMapPrev.clear();
                            mRiseElementsMapNow.clear();
                            mRiseElementsMapNext.clear();
                            mRiseElementsPrevN = startPos - count;
                            mRiseElementsNowN = startPos;
                            mRiseElementsNextN = mRiseElementsNowN + count;
                            mRiseElementsMapPrev.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsPrevN, count));
                            mRiseElementsMapNow.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNowN, count));
                            mRiseElementsMapNext.putAll(riseElementsDataSource.getPartRiseElements(mRiseElementsNextN, count));
                        }
                    }
                    // Same closing order as the start-0 branch: mark refreshed, release the lock,
                    // then finish the sync.
                    dataAccessControl.refreshed();
                    dataAccessControl.unlockReadWrite();
                    dataAccessControl.finishSync();
                    isNeedWait = false;
                } else{
                    // Out-of-range startPos: the lock is released and failedSync is reported
                    // without changing the maps.
                    Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                    dataAccessControl.unlockReadWrite();
                    dataAccessControl.failedSync();
                    isNeedWait = false;
                }
            }

            // Logged after every exit, including failed ones, so the sizes show the window as it
            // stands after this run.
            Log.e(TAG_DEBUG, "RiseElementsWorker RISE ELEMENTS Count=" + mRiseElementsCount);
            Log.e(TAG_DEBUG, "Prev = " + mRiseElementsMapPrev.size() + " Now = " + mRiseElementsMapNow.size() + " Next = " + mRiseElementsMapNext.size());
        }
    }
}
