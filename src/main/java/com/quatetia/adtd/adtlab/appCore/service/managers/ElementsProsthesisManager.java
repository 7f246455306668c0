/*
 * Keeps a cache of prosthesis elements in three windows (Prev, Now, Next), read from a data
 * source, and answers list and single-element requests to remote listeners without blocking the
 * caller. Each public request starts its own thread. That thread polls flags on a shared
 * DataAccessControl, sleeping and retrying, until it can read the maps under lockReadWrite. If it
 * waits too long it sends an empty list or falls back to a direct DB lookup. Writes go to the data
 * source and are followed by refresh(), and list requests call sync(), which starts a worker
 * thread that refills the windows. The maps, their start positions, the DB size, the data source
 * and the access control are static and shared by every instance and thread, while the listener
 * list belongs to each instance.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Outer class
 * Manager of async operations for Prosthesis Elements List - DB and UI communication
 */
public class ElementsProsthesisManager {

    /**
     * Key under which the unsorted element map is put into the Bundle passed to
     * onElementsProsthesisLoaded.
     */
    public static final String GET_ELEMENTS_PROSTHESIS = "AppCore.service.managers.ElementsProsthesisManagerAllElementsProsthesis";
    public static final String GET_ELEMENT_PROSTHESIS = "AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis";

    private static final String TAG_DEBUG = "AppCore.service.managers.ElementsProsthesisManager";

    // Hash tables of rise elements for client which listening changes on element prosthesis
    private static HashMap<String, ElementProsthesis> mElementsProsthesisMapPrev = new HashMap<String, ElementProsthesis>();
    /**
     * Lookups by id read these maps with the same String the client passes, and delete removes
     * from the Now map by _id.
     */
    private static HashMap<String, ElementProsthesis> mElementsProsthesisMapNow = new HashMap<String, ElementProsthesis>();
    /**
     * The Next window starts at the Now position plus the requested count, so the three windows
     * are contiguous when the worker builds them together.
     */
    private static HashMap<String, ElementProsthesis> mElementsProsthesisMapNext = new HashMap<String, ElementProsthesis>();

    // DB size of RiseElements List
    private static long mElementsProsthesisCount = -1;
    // Current start position of required elements (N1) for thread synchronization between UI and worker threads
    private static long mElementsProsthesisPrevN = -1;
    /**
     * A value of -1 means no window starts here. After a sync from 0, PrevN stays -1 and Prev is
     * empty. With count 200 and startPos 400 the worker sets Prev=200, Now=400 and Next=600.
     */
    private static long mElementsProsthesisNowN = -1;
    private static long mElementsProsthesisNextN = -1;

    /**
     * Every broadcast on this list is wrapped in synchronized on the list itself.
     * RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair to be active at a
     * time, and several request threads may broadcast at once.
     */
    private final RemoteCallbackList<ElementProsthesisListener> mElementsProsthesisListeners
            = new RemoteCallbackList<ElementProsthesisListener>();

    // Link to inner object of DB for direct async work with Elements Prosthesis List
    private static ElementsProsthesisDataSource elementsProsthesisDataSource;
    // Access control for multi Thread work with Rise ELement List
    private static DataAccessControl dataAccessControl;

    //
    // CONSTRUCTORS
    //
    public ElementsProsthesisManager(Context context) {
        // The data source and the access control are static, so constructing a new manager
        // replaces them for every existing instance and for threads that read the fields later.
        elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
        // This must be created before sync runs, because sync reads its flags.
        dataAccessControl = new DataAccessControl();
        // A worker starts here only if the new control reports isNeedSync or isNeedRefresh. If it
        // does, the worker loads Now from position 0 and Next from 200, each with a count of 200.
        sync(elementsProsthesisDataSource, 0, 200);
    }

    public void close() {
        // The data source field is static, so this clears it for all instances. Threads already
        // started are not stopped and keep the data source they were started with.
        elementsProsthesisDataSource = null;
        Log.d(TAG_DEBUG, "CLOSE");
    }

    //
    // LISTENERS actions
    //
    public void setElementProsthesisListener(ElementProsthesisListener listener) {
        // Null listeners are ignored rather than registered. Unregister follows the same rule.
        if (listener != null) {
            mElementsProsthesisListeners.register(listener);
            Log.d(TAG_DEBUG, "setElementProsthesisListener(//)2");
        }
    }

    public void unsetElementProsthesisListener(ElementProsthesisListener listener) {
        if (listener != null) {
            mElementsProsthesisListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetElementProsthesisListener(//)2");
        }
    }

    //
    // PUBLIC ASYNC METHODS FOR REMOTE INVOKING
    //
    public void getElementsProsthesis(final long startPos, final long count) {
        Log.d(TAG_DEBUG, "getElementsProsthesis(startPos=" + startPos + ", count=" + count + ")");

        // The field is read once into a local, so the worker thread uses the data source that was
        // current at the time of the call.
        final ElementsProsthesisDataSource dataSource = elementsProsthesisDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_ElementsProsthesis(dataSource, startPos, count);
            }
        });

        thread.start();
    }

    public void getElementProsthesis(final String id) {
        Log.d(TAG_DEBUG, "getElementProsthesisFromListById(" + id + ")");

        final ElementsProsthesisDataSource dataSource = elementsProsthesisDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                get_ElementProsthesisFromListById(dataSource, id);
            }
        });

        thread.start();
    }

    public void addElementProsthesis(final ElementProsthesis elementProsthesis) {
        // elementProsthesis is dereferenced here on the caller's thread, so a null argument fails
        // before any thread is started. The update and delete requests behave the same way.
        Log.d(TAG_DEBUG, "addElementProsthesis name=" + elementProsthesis.name);
            final ElementsProsthesisDataSource dataSource = elementsProsthesisDataSource;
            Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                add_RiseElement(dataSource, elementProsthesis);
            }
        });

        thread.start();
    }

    public void updateElementProsthesis(final ElementProsthesis elementProsthesis) {
        Log.d(TAG_DEBUG, "updateElementProsthesis id=" + elementProsthesis._id
                + " name=" + elementProsthesis.name);

        final ElementsProsthesisDataSource dataSource = elementsProsthesisDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                update_ElementProsthesis(dataSource, elementProsthesis);
            }
        });

        thread.start();
    }

    public void deleteElementProsthesis(final ElementProsthesis elementProsthesis) {
        Log.d(TAG_DEBUG, "deleteElementProsthesis id=" + elementProsthesis._id
                + " name=" + elementProsthesis.name);
        final ElementsProsthesisDataSource dataSource = elementsProsthesisDataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                delete_ElementsProsthesis(dataSource, elementProsthesis);
            }
        });

        thread.start();
    }

    //
    // Private methods for async work with Elements Prosthesis List
    //

    /**
     * Private async implementation of get Elements Prosthesis from local lists <Prev/Now/Next>
     * Local updates lists logic (performed by ElementsProsthesisWorker):
     * 1. If start_pos is 0 - create lists <-1/0/count>
     * 2. Else if lists need refresh - create lists <(m-count)/m/(m+count)>
     * 3. Else if start_pos m is in Prev or Next list - shift lists:
     * m in Prev: make Now to Next; Prev to Now; load new Prev list
     * m in Next: make Now to Prev; Next to Now; load new Next list
     * 4. Else create new lists <(m-count)/m/(m+count)>
     * If lists stay inaccessible too long - an empty list is sent to clients
     *
     * @param startPos
     * @param count
     */
    private void get_ElementsProsthesis(ElementsProsthesisDataSource elementsProsthesisDataSource, long startPos, long count) {
        // One counter is shared by all the waiting branches, so sleeps taken in different branches
        // add up toward each give-up limit.
        boolean isNeedWait = true;
        int counter = 0;

        while (isNeedWait) {
            // While a sync or refresh is pending the maps may be mid-rebuild, so they are not
            // read. The thread sleeps, then asks for a sync with its own startPos and count. sync
            // starts a worker only if one of these flags is still set.
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                Log.d(TAG_DEBUG, "needRefresh or sync");
                // not accessible - repeat locked elements thread
                counter++;

                try {
                    Thread.sleep(41);
                    sync(elementsProsthesisDataSource, startPos, count);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // After 321 rounds of this branch alone, about 13 s at 41 ms each, the thread
                // stops waiting and every listener gets an empty sorted list.
                if (counter > 320) {
                    isNeedWait = false;
                    Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");

                    // send empty model list - if client available
                    synchronized (mElementsProsthesisListeners) {
                    try {
                        // beginBroadcast returns the number of callbacks currently registered.
                        // When it is 0 the loop is skipped and nothing is sent.
                        int N = mElementsProsthesisListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                        for (int i = 0; i < N; i++) {
                            ArrayList<ElementProsthesis> tempList = new ArrayList<ElementProsthesis>();
                            mElementsProsthesisListeners.getBroadcastItem(i)
                                    .onSortedElementsProsthesisLoaded(tempList);
                        }
                        mElementsProsthesisListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mElementsProsthesisListeners.finishBroadcast();
                    }
                    }

                }

                // main logic if there are no refreshing or sync now- deliver elements
                //
            } else {
                Log.d(TAG_DEBUG, "noNeedRefresh & sync");
                // The lock is taken only after isReadable is seen. Each branch below must release
                // it exactly once.
                if (dataAccessControl.isReadable) {
                    Log.d(TAG_DEBUG, "READABLE");
                    dataAccessControl.lockReadWrite();

                    // sending list of elements if startPos is valid
                    if (startPos < mElementsProsthesisCount) {
                        Log.d(TAG_DEBUG, "startPos = OK");
                        HashMap<String, ElementProsthesis> tempElementsProsthesisMap
                                = new HashMap<String, ElementProsthesis>();

                        boolean isReadyForSend = false;

                        // The window maps are checked in the order Prev, Now, Next. The hit map is
                        // copied into a local map before unlocking, so the broadcast below is not
                        // affected when a worker later clears or refills the shared maps.
                        if (startPos == mElementsProsthesisPrevN) {
                            Log.d(TAG_DEBUG, "startPos == mElementsProsthesisPrevN");
                            tempElementsProsthesisMap.putAll(mElementsProsthesisMapPrev);
                            // composing elements list create logic for next request
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(elementsProsthesisDataSource, startPos, count);
                            isReadyForSend = true;

                        } else if (startPos == mElementsProsthesisNowN) {
                            Log.d(TAG_DEBUG, "startPos == mElementsProsthesisNowN");
                            tempElementsProsthesisMap.putAll(mElementsProsthesisMapNow);
                            dataAccessControl.unlockReadWrite();
                            isReadyForSend = true;

                        } else if (startPos == mElementsProsthesisNextN) {
                            Log.d(TAG_DEBUG, "startPos == mElementsProsthesisNextN");
                            tempElementsProsthesisMap.putAll(mElementsProsthesisMapNext);
                            // composing elements list create logic for next request
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(elementsProsthesisDataSource, startPos, count);
                            isReadyForSend = true;

                        } else {
                            Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
                            dataAccessControl.refresh();
                            dataAccessControl.unlockReadWrite();
                            sync(elementsProsthesisDataSource, startPos, count);
                            try {
                                Thread.sleep(121);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            counter++;
                            // After 101 rounds in total, about 12 s if all were spent here, the
                            // thread gives up and sends an empty sorted list. Here finishBroadcast
                            // runs in finally, so the broadcast is closed on every path.
                            if (counter > 100) {
                                isNeedWait = false;
                                Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
                                synchronized (mElementsProsthesisListeners) {
                                int n = mElementsProsthesisListeners.beginBroadcast();
                                try {
                                    for (int i = 0; i < n; i++) {
                                        mElementsProsthesisListeners.getBroadcastItem(i).onSortedElementsProsthesisLoaded(new ArrayList<ElementProsthesis>());
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } finally {
                                    mElementsProsthesisListeners.finishBroadcast();
                                }
                                }
                            }
                        }

                        // Each listener gets two callbacks: first the unsorted map in a Bundle,
                        // then the same elements as a list sorted by name. The class loader is set
                        // on the Bundle so that the receiving side can unmarshal ElementProsthesis
                        // objects from it.
                        if (isReadyForSend) {
                            Log.d(TAG_DEBUG, "READY FOR SEND");
                            // send list - if client available
                            synchronized (mElementsProsthesisListeners) {
                            try {
                                int N = mElementsProsthesisListeners.beginBroadcast();
                                Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                                for (int i = 0; i < N; i++) {
                                    Log.d(TAG_DEBUG, "index=" + i);
                                    Bundle bundle = new Bundle();
                                    bundle.setClassLoader(ElementProsthesis.class.getClassLoader());
                                    bundle.putSerializable(GET_ELEMENTS_PROSTHESIS, tempElementsProsthesisMap);
                                    mElementsProsthesisListeners.getBroadcastItem(i).onElementsProsthesisLoaded(bundle);
                                    // The list is rebuilt and re-sorted for each listener, always
                                    // from the same local copy, so every listener sees identical
                                    // contents.
                                    ArrayList<ElementProsthesis> tempList
                                            = new ArrayList<ElementProsthesis>(tempElementsProsthesisMap.values());
                                    IgnoreCaseComparator comparator = new IgnoreCaseComparator();
                                    Collections.sort(tempList, comparator);
                                    Log.e(TAG_DEBUG, "2!" + tempList.size());
                                    mElementsProsthesisListeners.getBroadcastItem(i).
                                            onSortedElementsProsthesisLoaded(tempList);
                                }
                                mElementsProsthesisListeners.finishBroadcast();
                                // break leaves the polling loop after a successful broadcast.
                                // After a RemoteException there is no break and isNeedWait is
                                // still true, so the loop runs again.
                                break;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                mElementsProsthesisListeners.finishBroadcast();
                            }
                            }
                        }

                    } else {
                        Log.d(TAG_DEBUG, "startPos INVALID!");
                        synchronized (mElementsProsthesisListeners) {
                        try {
                            int N = mElementsProsthesisListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                            for (int i = 0; i < N; i++) {
                                ArrayList<ElementProsthesis> tempList = new ArrayList<ElementProsthesis>();
                                mElementsProsthesisListeners.getBroadcastItem(i)
                                        .onSortedElementsProsthesisLoaded(tempList);
                            }
                            mElementsProsthesisListeners.finishBroadcast();
                            dataAccessControl.unlockReadWrite();
                            break;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mElementsProsthesisListeners.finishBroadcast();
                            isNeedWait = false;
                            dataAccessControl.unlockReadWrite();
                        }
                        }

                    }
                } else {
                    Log.d(TAG_DEBUG, "NOT READABLE");
                    // not accessible - repeat locked elements thread
                    counter++;

                    try {
                        Thread.sleep(31);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (counter > 400) {
                        Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
                        isNeedWait = false;
                        // send empty model list - if client available
                        synchronized (mElementsProsthesisListeners) {
                        try {
                            int N = mElementsProsthesisListeners.beginBroadcast();
                            Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                            for (int i = 0; i < N; i++) {
                                Log.d(TAG_DEBUG, "index=" + i);
                                ArrayList<ElementProsthesis> tempList = new ArrayList<ElementProsthesis>();
                                mElementsProsthesisListeners.getBroadcastItem(i)
                                        .onSortedElementsProsthesisLoaded(tempList);
                            }
                            mElementsProsthesisListeners.finishBroadcast();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mElementsProsthesisListeners.finishBroadcast();
                        }
                        }
                    }
                }
                // end of accessible worker actions for get list
            }
            // cycle of wait until list is local accessible (ends with 'break' internal command)
        }
    }

    /**
     * Finds one element by id, first in the cached windows and otherwise by a direct DB lookup,
     * and broadcasts it through onElementProsthesisLoaded. It polls the same access flags as the
     * list request.
     */
    private void get_ElementProsthesisFromListById(ElementsProsthesisDataSource elementsProsthesisDataSource, String id) {
        boolean isNeedWait = true;
        int counter = 0;

        while (isNeedWait) {
            if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
                // not accessible - repeat locked elements thread
                counter++;

                try {
                    Thread.sleep(43);
                    // This refills windows around the current Now position with the width of the
                    // current windows.
                    sync(elementsProsthesisDataSource, mElementsProsthesisNowN, mElementsProsthesisNextN-mElementsProsthesisNowN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // After 321 waiting rounds, about 14 s at 43 ms each, the thread stops waiting for
                // the cache and queries the DB directly instead of sending an empty result.
                if (counter > 320) {
                    isNeedWait = false;
                    get_ElementProsthesisByIdFromDB(elementsProsthesisDataSource, id);
                }
                // main logic if there are no refreshing or sync now - deliver element if exist in other case - get_ElementProsthesisByIdFromDB(id);

            } else {
                if (dataAccessControl.isReadable) {
                    dataAccessControl.lockReadWrite();

                    // sending found element
                    ElementProsthesis elementProsthesis = null;
                    // Now is searched first, then Prev, then Next. If the same id were in more
                    // than one map, the first match in this order is sent.
                    if (mElementsProsthesisMapNow.get(id) != null) {
                        elementProsthesis = mElementsProsthesisMapNow.get(id);
                    } else if (mElementsProsthesisMapPrev.get(id) != null) {
                        elementProsthesis = mElementsProsthesisMapPrev.get(id);
                    } else if (mElementsProsthesisMapNext.get(id) != null) {
                        elementProsthesis = mElementsProsthesisMapNext.get(id);
                    } else {
                        // The cache lock is released before the DB fallback, because
                        // get_ElementProsthesisByIdFromDB reads only the data source and does not
                        // use the access control.
                        dataAccessControl.unlockReadWrite();
                        get_ElementProsthesisByIdFromDB(elementsProsthesisDataSource, id);
                        Log.d(TAG_DEBUG, "start search on DB");
                        return;
                    }

                    // elementProsthesis should be != null - now send it to client
                    synchronized (mElementsProsthesisListeners) {
                    try {
                        int N = mElementsProsthesisListeners.beginBroadcast();
                        Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG, "index=" + i);
                            mElementsProsthesisListeners.getBroadcastItem(i).onElementProsthesisLoaded(elementProsthesis);
                        }
                        mElementsProsthesisListeners.finishBroadcast();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mElementsProsthesisListeners.finishBroadcast();
                        isNeedWait = false;
                    } finally {
                        dataAccessControl.unlockReadWrite();
                        isNeedWait = false;
                    }
                    }

                } else {
                    // not accessible - repeat locked elements thread
                    counter++;

                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // After 401 rounds while not readable, about 13 s at 33 ms each, the thread
                    // falls back to the DB lookup.
                    if (counter > 400) {
                        isNeedWait = false;
                        get_ElementProsthesisByIdFromDB(elementsProsthesisDataSource, id);
                    }
                }
            }
        }
    }

    /**
     * Private async implementation of get Rise Elements by ID from local DB - only one element
     *
     * @param id
     */
    private void get_ElementProsthesisByIdFromDB(ElementsProsthesisDataSource elementsProsthesisDataSource, String id) {
        // The DB lookup runs once for each listener, inside the loop, on the calling thread. No
        // DataAccessControl lock is taken, so it does not wait for sync or for writers.
        synchronized (mElementsProsthesisListeners) {
        try {
            int N = mElementsProsthesisListeners.beginBroadcast();
            Log.d(TAG_DEBUG, "mElementsProsthesisListeners N = " + N);
            for (int i = 0; i < N; i++) {
                Log.d(TAG_DEBUG, "index=" + i);
                mElementsProsthesisListeners.getBroadcastItem(i)
                        .onElementProsthesisLoaded(elementsProsthesisDataSource.getElementProsthesisById(id));
            }
            mElementsProsthesisListeners.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
            mElementsProsthesisListeners.finishBroadcast();
        }
        }
    }

    /**
     * Writes the new element only when the maps are both readable and writable, so it does not
     * overlap a reader or the worker. Each successful write is followed by refresh() while the
     * lock is still held.
     */
    private void add_RiseElement(ElementsProsthesisDataSource elementsProsthesisDataSource, ElementProsthesis elementProsthesis) {
        boolean isNeedWait = true;
        int counter = 0;

        while (isNeedWait) {
            if (!dataAccessControl.isReadable || !dataAccessControl.isWritable) {
                // not accessible - repeat locked elements thread
                counter++;
                try {
                    Thread.sleep(118);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // After 301 rounds, about 35.5 s at 118 ms each, the element is created anyway
                // without taking the lock, and refresh() is still called.
                if (counter > 300) {
                    isNeedWait = false;
                    // async action on DB
                    elementsProsthesisDataSource.createElementProsthesis(elementProsthesis);
                    dataAccessControl.refresh();
                }
            } else {
                // main logic if accessible for write - add element to DB
                dataAccessControl.lockReadWrite();
                // async action on DB
                elementsProsthesisDataSource.createElementProsthesis(elementProsthesis);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
                Log.d(TAG_DEBUG, "added");
            }
        }
    }

    /**
     * Follows the same wait, lock, write and refresh() sequence as the add path, sleeping 108 ms
     * per round. After 301 rounds, about 32.5 s, it writes without the lock.
     */
    private void update_ElementProsthesis(ElementsProsthesisDataSource elementsProsthesisDataSource, ElementProsthesis elementProsthesis) {
        boolean isNeedWait = true;
        int counter = 0;

        while (isNeedWait) {
            if (!dataAccessControl.isReadable || !dataAccessControl.isWritable) {
                // not accessible - repeat locked elements thread
                counter++;
                try {
                    Thread.sleep(108);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter > 300) {
                    isNeedWait = false;
                    // async action on DB
                    elementsProsthesisDataSource.updateElementProsthesis(elementProsthesis);
                    dataAccessControl.refresh();
                }
            } else {
                // main logic if accessible for write - update element in DB
                dataAccessControl.lockReadWrite();
                // async action on DB
                elementsProsthesisDataSource.updateElementProsthesis(elementProsthesis);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
            }
        }
    }

    /**
     * Follows the same wait-then-write sequence, sleeping 98 ms per round and giving up waiting
     * after 301 rounds, about 29.5 s.
     */
    private void delete_ElementsProsthesis(ElementsProsthesisDataSource elementsProsthesisDataSource, ElementProsthesis elementProsthesis) {
        boolean isNeedWait = true;
        int counter = 0;

        while (isNeedWait) {
            if (!dataAccessControl.isReadable || !dataAccessControl.isWritable) {
                // not accessible - repeat locked elements thread
                counter++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter > 300) {
                    isNeedWait = false;
                    // async action on DB
                    elementsProsthesisDataSource.deleteElementProsthesis(elementProsthesis);
                    dataAccessControl.refresh();
                }
            } else {
                // main logic if accessible for write - delete element from DB and list
                dataAccessControl.lockReadWrite();
                // async action on DB
                elementsProsthesisDataSource.deleteElementProsthesis(elementProsthesis);
                // On the locked path the element is also dropped from the Now map by _id. The
                // timed-out path writes only to the DB.
                mElementsProsthesisMapNow.remove(elementProsthesis._id);
                dataAccessControl.refresh();
                dataAccessControl.unlockReadWrite();
                isNeedWait = false;
            }
        }
    }

    /**
     * Starts worker thread for lists sync if sync or refresh is needed
     *
     * @param startPos
     * @param count
     */
    private void sync(ElementsProsthesisDataSource elementsProsthesisDataSource, long startPos, long count) {
        // The flags are checked on the caller's thread. startSync() is called before the worker
        // thread starts, so the worker begins with the control already in its sync state.
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            Thread thread = new Thread(new ElementsProsthesisWorker(elementsProsthesisDataSource, startPos, count));
            thread.start();
            Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
        }
    }

    //
    // Private class for worker DB with rise elements
    // local updates lists logic: fills <Prev/Now/Next> lists from DB for the start position
    //
    private static final class ElementsProsthesisWorker implements Runnable {
        /**
         * The worker keeps the data source it was given, so replacing or nulling the static field
         * later does not affect a worker that is already running.
         */
        private final ElementsProsthesisDataSource elementsProsthesisDataSource;

        /**
         * The worker is a static class and touches only static state: the three maps, their start
         * positions and the DB size, and the data source it was started with. It cannot reach the
         * listeners, so its results reach clients only through the get loops, which retry until the
         * maps are readable.
         */
        private long startPos;
        private long count;

        public ElementsProsthesisWorker(ElementsProsthesisDataSource elementsProsthesisDataSource, long startPos, long count) {
            this.elementsProsthesisDataSource = elementsProsthesisDataSource;
            this.startPos = startPos;
            this.count = count;
        }

        @Override
        public void run() {
            // The worker waits until the maps are writable, sleeping 104 ms per round. After 91
            // rounds, about 9.5 s, it calls failedSync() and leaves the windows unchanged.
            boolean isNeedWait = true;
            int counter = 0;

            while (isNeedWait) {
                if (dataAccessControl.isWritable) {
                    Log.d(TAG_DEBUG, "isWritable");
                    // main sync logic actions
                    dataAccessControl.lockReadWrite();
                    // get DataBase rise element size
                    mElementsProsthesisCount = elementsProsthesisDataSource.getElementsProsthesisListSize();

                    // startPos 0 is always rebuilt from scratch, without being checked against the
                    // DB size. Any other startPos must be below the size just read.
                    if (startPos != 0) {
                        Log.d(TAG_DEBUG, "else1 START POS>0");
                        if (startPos < mElementsProsthesisCount) {
                            Log.d(TAG_DEBUG, "START_POS - OK");
                            // When a refresh is pending, all three windows are rebuilt even if
                            // startPos matches Prev or Next. With startPos 400 and count 200, Prev
                            // loads 200, Now loads 400 and Next loads 600, each with a count of
                            // 200. For startPos 100, PrevN becomes -100 and is passed on as it is.
                            if (dataAccessControl.isNeedRefresh) {
                                Log.d(TAG_DEBUG, "needRefresh");
                                // refresh ElementsProsthesis List - need Recalculate positions
                                mElementsProsthesisMapPrev.clear();
                                mElementsProsthesisMapNow.clear();
                                mElementsProsthesisMapNext.clear();
                                mElementsProsthesisPrevN = startPos - count;
                                mElementsProsthesisNowN = startPos;
                                mElementsProsthesisNextN = startPos + count;

                                mElementsProsthesisMapPrev.putAll(
                                        elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisPrevN, count));
                                mElementsProsthesisMapNow.putAll(
                                        elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNowN, count));
                                mElementsProsthesisMapNext.putAll(
                                        elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNextN, count));

                                dataAccessControl.refreshed();

                                Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> <S Prev>="
                                        + mElementsProsthesisPrevN
                                        + "<S Now>=" + mElementsProsthesisNowN
                                        + "<S Next>=" + mElementsProsthesisNextN);
                            } else {
                                Log.d(TAG_DEBUG, "noNeedRefresh");
                                // A backward shift reuses the maps already loaded: Now moves to
                                // Next and Prev moves to Now, so only the new Prev is read from
                                // the DB. With windows 200/400/600 and startPos 200, count 200,
                                // the result is 0/200/400.
                                if (startPos == mElementsProsthesisPrevN) {
                                    Log.d(TAG_DEBUG, "move previous to now");

                                    mElementsProsthesisMapNext.clear();
                                    mElementsProsthesisNextN = mElementsProsthesisNowN;
                                    mElementsProsthesisMapNext.putAll(mElementsProsthesisMapNow);

                                    mElementsProsthesisMapNow.clear();
                                    mElementsProsthesisNowN = mElementsProsthesisPrevN;
                                    mElementsProsthesisMapNow.putAll(mElementsProsthesisMapPrev);

                                    mElementsProsthesisMapPrev.clear();
                                    mElementsProsthesisPrevN = startPos - count;
                                    mElementsProsthesisMapPrev.putAll(
                                            elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisPrevN, count));

                                } else if (startPos == mElementsProsthesisNextN) {
                                    Log.d(TAG_DEBUG, "move next to now");

                                    mElementsProsthesisMapPrev.clear();
                                    mElementsProsthesisPrevN = mElementsProsthesisNowN;
                                    mElementsProsthesisMapPrev.putAll(mElementsProsthesisMapNow);

                                    mElementsProsthesisMapNow.clear();
                                    mElementsProsthesisNowN = mElementsProsthesisNextN;
                                    mElementsProsthesisMapNow.putAll(mElementsProsthesisMapNext);

                                    mElementsProsthesisMapNext.clear();
                                    mElementsProsthesisNextN = startPos + count;
                                    mElementsProsthesisMapNext.putAll(
                                            elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNextN, count));

                                } else {    // totally different startPos
                                    Log.d(TAG_DEBUG, "create new lists");

                                    mElementsProsthesisMapPrev.clear();
                                    mElementsProsthesisMapNow.clear();
                                    mElementsProsthesisMapNext.clear();
                                    mElementsProsthesisPrevN = startPos - count;
                                    mElementsProsthesisNowN = startPos;
                                    mElementsProsthesisNextN = startPos + count;

                                    mElementsProsthesisMapPrev.putAll(
                                            elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisPrevN, count));
                                    mElementsProsthesisMapNow.putAll(
                                            elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNowN, count));
                                    mElementsProsthesisMapNext.putAll(
                                            elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNextN, count));
                                }
                            }

                            dataAccessControl.refreshed();
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.finishSync();
                            isNeedWait = false;

                        } else {
                            Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
                            dataAccessControl.unlockReadWrite();
                            dataAccessControl.failedSync();
                            isNeedWait = false;
                        }

                    } else {
                        Log.d(TAG_DEBUG, "if1 START POS=0");

                        mElementsProsthesisMapPrev.clear();
                        mElementsProsthesisMapNow.clear();
                        mElementsProsthesisMapNext.clear();
                        mElementsProsthesisPrevN = -1;
                        mElementsProsthesisNowN = 0;
                        mElementsProsthesisNextN = count;

                        mElementsProsthesisMapNow.putAll(
                                elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNowN, count));
                        mElementsProsthesisMapNext.putAll(
                                elementsProsthesisDataSource.getPartElementsProsthesis(mElementsProsthesisNextN, count));

                        dataAccessControl.refreshed();
                        dataAccessControl.unlockReadWrite();
                        dataAccessControl.finishSync();
                        isNeedWait = false;
                        Log.d(TAG_DEBUG, "RISE ELEMENTS LIST CREATED");
                        break;
                    }

                } else {
                    Log.d(TAG_DEBUG, "isNOTWritable");
                    // not writable for sync operations now
                    counter++;

                    try {
                        Log.e(TAG_DEBUG, "ElementsProsthesisWorker WAITED");
                        Thread.sleep(104);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (counter > 90) {
                        isNeedWait = false;
                        Log.e(TAG_DEBUG, "ElementsProsthesisWorker RISE ELEMENTS LIST NOT CREATED");
                        dataAccessControl.failedSync();
                    }
                }
            }

            // These logs run after every exit from the loop, including failed syncs, so the sizes
            // shown may be those of the windows from before this run.
            Log.e(TAG_DEBUG, "ElementsProsthesisWorker RISE ELEMENTS Count="
                    + mElementsProsthesisCount);
            Log.e(TAG_DEBUG, "Prev = " + mElementsProsthesisMapPrev.size()
                    + " Now = " + mElementsProsthesisMapNow.size()
                    + " Next = " + mElementsProsthesisMapNext.size());
        }
    }

    /**
     * Orders elements by name with String.compareToIgnoreCase, so "abc" and "ABC" compare equal
     * and keep the order the sort finds them in. A null name on the left element throws
     * NullPointerException inside Collections.sort.
     */
    class IgnoreCaseComparator implements Comparator<ElementProsthesis> {

        @Override
        public int compare(ElementProsthesis strA, ElementProsthesis strB) {
            return strA.name.compareToIgnoreCase(strB.name);
        }
    }
}
