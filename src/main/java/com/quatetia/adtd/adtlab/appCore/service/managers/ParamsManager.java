/*
 * Serves Param records from a static in-memory HashMap and pushes results to remote ParamListener
 * callbacks. A background ParamsWorker reloads that map from ParamsDataSource. Each public get,
 * add, update or delete call starts its own thread. That thread polls the shared DataAccessControl
 * flags, sleeping between checks, until the operation is allowed or a retry counter runs out.
 * Reads answer from the cache, or on timeout query the data source directly. Writes update the
 * data source and the cache, or on timeout only the data source, followed by refresh(). The data
 * source, access control and cache are static, so all instances share them.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ParamsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.service.ParamListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.HashMap;

public class ParamsManager {

    private static final String TAG_DEBUG = "AppCore.service.managers.ParamsManager";

    /**
     * Static, so each constructor call overwrites it for every instance and close nulls it for all
     * of them. Running threads keep the reference they copied when they were started.
     */
    private static ParamsDataSource paramsDataSource;
    /**
     * Replaced by each new constructor call. Threads from older instances read the replacement
     * from then on, because they reach this field directly.
     */
    private static DataAccessControl dataAccessControl;
    /**
     * Cache keyed by Param.key. ParamsWorker swaps in a whole new map object, while adderParam,
     * updaterParam and deleterParam put and remove entries in the current one.
     */
    private static HashMap<String, Param> mParamsMap= new HashMap<>();
    /**
     * Bundle key under which the whole cache map is sent to onParamsLoaded.
     */
    public static  final String GET_PARAMS = "allParamsHashMap";

    /**
     * Per instance, unlike the static state, so a broadcast only reaches listeners registered on
     * this manager.
     */
    private final RemoteCallbackList<ParamListener> mParamsListeners = new RemoteCallbackList<>();

    /**
     * Clears the shared data source for all instances and later calls. The timeout fallbacks,
     * writers and ParamsWorker already started keep the data source they were started with.
     */
    public void close(){
        paramsDataSource =null;
        Log.d(TAG_DEBUG, "CLOSE");
                }


    public void setParamListener(ParamListener listener){
        Log.d(TAG_DEBUG, "setParamListener(//)1");
        // Null is ignored in both setParamListener and unsetParamListener.
        if (listener!=null) {
            mParamsListeners.register(listener);
            Log.d(TAG_DEBUG, "setParamListener(//)2");
        }
    }

    public void unsetParamListener(ParamListener listener){
        Log.d(TAG_DEBUG, "unsetParamListener(//)1");
        if (listener!=null) {
            mParamsListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetParamListener(//)2");
        }
    }


    /**
     * The context argument is not used. sync runs at once, so a reload worker starts here whenever
     * the newly created access control already reports a pending sync or refresh.
     */
    public ParamsManager(Context context) {

        paramsDataSource = ParamsDataSource.getInstance();
        dataAccessControl = new DataAccessControl();
        sync(paramsDataSource);
    }

    public void getParams() {
        Log.d(TAG_DEBUG,"getParams()");
        // The static field is copied into a final local before the thread starts, so the thread
        // keeps the data source that was current at call time. Every async method below does the
        // same.
        final ParamsDataSource dataSource = paramsDataSource;
        Thread threadGetParams = new Thread(new Runnable() {
            @Override
            public void run() {
                get_Params(dataSource);
            }
        });
        threadGetParams.start();
    }

    public void getParam(final String key) {
        Log.d(TAG_DEBUG,"getParam("+key+")");
        final ParamsDataSource dataSource = paramsDataSource;
        Thread threadGetParam = new Thread(new Runnable() {
            @Override
            public void run() {
                get_Param(dataSource, key);
            }
        });
        threadGetParam.start();
    }


    public void addParam(final Param param) {
        // param.key is read on the calling thread for the log line, so a null param throws here
        // before any thread starts. The same applies to updateParam and deleteParam.
        Log.d(TAG_DEBUG,"addParam key="+param.key);
        final ParamsDataSource dataSource = paramsDataSource;
        Thread threadAddParam = new Thread(new Runnable() {
            @Override
            public void run() {
                adderParam(dataSource, param);
            }
        });
        threadAddParam.start();
    }

    public void updateParam(final Param param) {
        Log.d(TAG_DEBUG,"updateParam key="+param.key);
        final ParamsDataSource dataSource = paramsDataSource;
        Thread threadUpdateParam = new Thread(new Runnable() {
            @Override
            public void run() {
                updaterParam(dataSource, param);
            }
        });
        threadUpdateParam.start();
    }

    public void deleteParam(final Param param) {
        Log.d(TAG_DEBUG,"deleteParam key="+param.key);
        final ParamsDataSource dataSource = paramsDataSource;
        Thread threadDeleteParam = new Thread(new Runnable() {
            @Override
            public void run() {
                deleterParam(dataSource, param);
            }
        });
        threadDeleteParam.start();
    }



    /**
     * Loops until it has delivered once. On the fast path, when no sync or refresh is pending and
     * the access control is readable, it sends the cached map. Otherwise it sleeps and counts.
     * Both waiting branches share one counter, so the overall time limit depends on which branch
     * each pass takes.
     */
    private void get_Params(ParamsDataSource paramsDataSource) {
        boolean needwait =true;
        int counter=0;

            while (needwait){ // If DAC not available
                if ((!dataAccessControl.isNeedRefresh) && (!dataAccessControl.isNeedSync)){

                    if (dataAccessControl.isReadable){
                        // DAC is Readable
                        dataAccessControl.lockReadWrite();
                        // Locking the list keeps get_Params and get_Param threads from overlapping
                        // broadcasts on the same list, because a beginBroadcast during an active
                        // broadcast throws.
                        synchronized (mParamsListeners) {
                        try {
                            int N = mParamsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG,"mParamsListener N = "+N);
                            for (int i = 0; i < N; i++) {
                                Log.d(TAG_DEBUG,"index="+i);
                                // A new Bundle is built for each listener. Its class loader is set
                                // so the Param values in the serialized map can be resolved when
                                // the Bundle is unpacked.
                                Bundle bundleMap = new Bundle();
                                bundleMap.setClassLoader(Param.class.getClassLoader());
                                bundleMap.putSerializable(GET_PARAMS,mParamsMap);
                                mParamsListeners.getBroadcastItem(i).onParamsLoaded(bundleMap);
                            }
                            mParamsListeners.finishBroadcast();
                        }catch (RemoteException e){
                            e.printStackTrace();
                            mParamsListeners.finishBroadcast();
                            needwait=false;
                        }
                        finally {
                            // unlockReadWrite is in finally, so the lock is released whether or
                            // not a listener threw.
                            dataAccessControl.unlockReadWrite();
                        }
                        }

                        // The loop ends after one delivery attempt, whether it succeeded or not.
                        needwait=false;

                    } else { // isReadable==false

                        // Readable wait with 123 ms passes. Once counter passes 100 (about 101 ×
                        // 123 ms ≈ 12.4 s if every pass lands here), it stops waiting for the
                        // cache and sends the data source's getAllParams() instead, without taking
                        // the read/write lock.
                        counter++;
                        try {
                            Thread.sleep(123);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (counter>100) {
                            needwait=false;
                            synchronized (mParamsListeners) {
                            try {
                                int N =  mParamsListeners.beginBroadcast();
                                Log.d(TAG_DEBUG,"mParamsListener N = "+ N);
                                for (int i = 0; i < N; i++) {
                                    Log.d(TAG_DEBUG,"index="+i);
                                    Bundle bundleMap = new Bundle();
                                    bundleMap.setClassLoader(Param.class.getClassLoader());
                                    // In the fallback, getAllParams is called once per listener
                                    // inside the loop.
                                    bundleMap.putSerializable(GET_PARAMS,paramsDataSource.getAllParams());
                                    mParamsListeners.getBroadcastItem(i).onParamsLoaded(bundleMap);
                                }
                                mParamsListeners.finishBroadcast();
                            }catch (RemoteException e){
                                e.printStackTrace();
                                mParamsListeners.finishBroadcast();
                            }
                            }
                        }
                    }
                }else {
                    // Sync or refresh pending: every 120 ms this branch calls sync again, and that
                    // call starts another ParamsWorker if a flag is still set. A pass interrupted
                    // during sleep skips that sync call. After counter passes 120 (about 14.5 s of
                    // such passes), it reads straight from the data source.
                    counter++;
                        try {
                            Thread.sleep(120);
                            sync(paramsDataSource);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (counter>120) {
                            needwait=false;
                            synchronized (mParamsListeners) {
                            try {
                                int N = mParamsListeners.beginBroadcast();
                                Log.d(TAG_DEBUG,"mParamsListener N = "+N);
                                for (int i = 0; i < N; i++) {
                                    Log.d(TAG_DEBUG,"index="+i);
                                    Bundle bundleMap = new Bundle();
                                    bundleMap.setClassLoader(Param.class.getClassLoader());
                                    bundleMap.putSerializable(GET_PARAMS,paramsDataSource.getAllParams());
                                    mParamsListeners.getBroadcastItem(i).onParamsLoaded(bundleMap);
                                }
                                mParamsListeners.finishBroadcast();
                            }catch (RemoteException e){
                                e.printStackTrace();
                                mParamsListeners.finishBroadcast();
                            }
                            }
                        }
                    }
            }
    }

    /**
     * Same wait-and-fallback structure as get_Params, but each listener gets a single Param
     * through onParamLoaded. A key missing from the cache makes mParamsMap.get return null, and
     * that null is delivered as is.
     */
    private void get_Param(ParamsDataSource paramsDataSource, String key) {
        boolean needwait =true;
        int counter=0;
        while (needwait){ // If DAC not available
            if ((!dataAccessControl.isNeedRefresh) && (!dataAccessControl.isNeedSync)){

                if (dataAccessControl.isReadable){
                    // DAC is Readable
                    dataAccessControl.lockReadWrite();
                    synchronized (mParamsListeners) {
                    try {
                        int N = mParamsListeners.beginBroadcast();
                        Log.d(TAG_DEBUG,"mParamsListener N = "+N);
                        for (int i = 0; i < N; i++) {
                            Log.d(TAG_DEBUG,"index="+i);
                            mParamsListeners.getBroadcastItem(i).onParamLoaded(mParamsMap.get(key));
                        }
                        mParamsListeners.finishBroadcast();
                    }catch (RemoteException e){
                        e.printStackTrace();
                        mParamsListeners.finishBroadcast();
                        needwait=false;
                    }
                    finally {
                        dataAccessControl.unlockReadWrite();
                    }
                    }
                    needwait=false;
                } else { // isReadable==false

                    // In this method the readable wait uses 121 ms passes and a limit of 120,
                    // about 121 × 121 ms ≈ 14.6 s, before falling back to getParamByKey.
                    counter++;
                    try {
                        Thread.sleep(121);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter>120) {
                        needwait=false;
                        synchronized (mParamsListeners) {
                        try {
                            int N = mParamsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG,"mParamsListener N = "+N);
                            for (int i = 0; i < N; i++) {
                                Log.d(TAG_DEBUG,"index="+i);
                                mParamsListeners.getBroadcastItem(i).onParamLoaded(paramsDataSource.getParamByKey(key));
                            }
                            mParamsListeners.finishBroadcast();
                        }catch (RemoteException e){
                            e.printStackTrace();
                            mParamsListeners.finishBroadcast();
                        }
                        }
                    }
                }
            }else {
                counter++;
                    try {
                        Thread.sleep(120);
                        sync(paramsDataSource);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter>120) {
                        needwait=false;
                        synchronized (mParamsListeners) {
                        try {
                            int N = mParamsListeners.beginBroadcast();
                            Log.d(TAG_DEBUG,"mParamsListener N = "+N);
                            for (int i = 0; i < N; i++) {
                                Log.d(TAG_DEBUG,"index="+i);
                                mParamsListeners.getBroadcastItem(i).onParamLoaded(paramsDataSource.getParamByKey(key));
                            }
                            mParamsListeners.finishBroadcast();
                        }catch (RemoteException e){
                            e.printStackTrace();
                            mParamsListeners.finishBroadcast();
                        }
                        }

                    }
                }
        }
    }


    /**
     * Polls until the access control is both readable and writable. It then writes to the data
     * source and caches the object returned by createParam under that object's own key, so the
     * cache holds what the data source returned rather than the argument.
     */
    private void adderParam(ParamsDataSource paramsDataSource, Param param) {
        // Wait if DAC not available
        boolean needwait =true;
        int counter=0;
        while (needwait){
            if (dataAccessControl.isReadable && dataAccessControl.isWritable){
                // DAC is Writable Readable
                dataAccessControl.lockReadWrite();
                Param param2 = paramsDataSource.createParam(param);
                mParamsMap.put(param2.key,param2);
                dataAccessControl.unlockReadWrite();
                needwait=false;
            } else {
                // Each pass sleeps 98 ms. After 301 passes (about 29.5 s) it writes to the data
                // source without the lock, leaves the cache unchanged and calls refresh() on the
                // access control.
                counter++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter>300) {
                    needwait=false;
                    paramsDataSource.createParam(param);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    /**
     * Same pattern as adderParam. put replaces the cached entry that has the same key. On timeout,
     * refresh() runs after the update.
     */
    private void updaterParam(ParamsDataSource paramsDataSource, Param param) {
        boolean needwait =true;
        int counter=0;
        while (needwait){
            if (dataAccessControl.isReadable && dataAccessControl.isWritable){
                // DAC is Writable Readable
                dataAccessControl.lockReadWrite();
                Param param2 = paramsDataSource.updateParam(param);
                mParamsMap.put(param2.key,param2);
                dataAccessControl.unlockReadWrite();
                needwait=false;
            } else {
                counter++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter>300) {
                    needwait=false;
                    paramsDataSource.updateParam(param);
                    dataAccessControl.refresh();
                }
            }
        }
    }

    /**
     * Removes by param.key, and a key absent from the cache is a no-op. On timeout, refresh() runs
     * after the delete.
     */
    private void deleterParam(ParamsDataSource paramsDataSource, Param param) {
        boolean needwait =true;
        int counter=0;
        while (needwait){
            if (dataAccessControl.isReadable && dataAccessControl.isWritable){
                dataAccessControl.lockReadWrite();
                paramsDataSource.deleteParam(param);
                mParamsMap.remove(param.key);
                dataAccessControl.unlockReadWrite();
                needwait=false;
            } else {
                counter++;
                try {
                    Thread.sleep(98);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (counter>300) {
                    needwait=false;
                    paramsDataSource.deleteParam(param);
                    dataAccessControl.refresh();
                }
            }
        }
    }


    /**
     * Called from the constructor and from each pending-sync pass in get_Params and get_Param.
     * Every call that finds a flag set runs startSync and launches its own worker thread.
     */
    private void sync(ParamsDataSource paramsDataSource) {   //Если нужно обновление
        if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
            dataAccessControl.startSync();
            Thread threadSync = new Thread(new ParamsWorker(paramsDataSource));
            threadSync.start();
            Log.d(TAG_DEBUG,"sync() thread started");
        }
    }

    /**
     * Static nested class, so it can touch only the static fields shared by all instances and the
     * data source it was started with.
     */
    private static final class ParamsWorker implements Runnable {
        private final ParamsDataSource paramsDataSource;

        public ParamsWorker(ParamsDataSource paramsDataSource) {
            this.paramsDataSource = paramsDataSource;
        }

        @Override
        public void run() {
            // Waits only on isWritable, polling every 13 ms. Once counter passes 100 (about 101 ×
            // 13 ms ≈ 1.3 s), it reports failedSync and leaves the cache as it was. A pass whose
            // sleep is interrupted does not advance the counter.
            boolean needwait = true;
            int counter = 0;
            while (needwait) {//Если DAC не свободно
                if (dataAccessControl.isWritable) {// Если БД доступен
                    dataAccessControl.lockReadWrite();// Заблокировать для записи
                    // clear empties the old map object in place before the field is pointed at the
                    // new one. Code still holding the old reference therefore sees an empty map.
                    mParamsMap.clear();//Удалить все в HashMap
                    mParamsMap = paramsDataSource.getAllParams();//Создать новый HashMap параметров из БД
                    dataAccessControl.refreshed();//Установить признак наличия обновления
                    dataAccessControl.unlockReadWrite();// Разблокировать
                    dataAccessControl.finishSync();
                    needwait = false;
                    Log.e(TAG_DEBUG,"ParamsWorker PARAM LIST CREATED");
                } else {
                    try {
                        Thread.sleep(13);
                        counter++;
                        Log.e(TAG_DEBUG,"ParamsWorker WAITED");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (counter > 100) {
                        dataAccessControl.failedSync();
                        needwait = false;
                        Log.e(TAG_DEBUG,"ParamsWorker PARAM LIST NOT CREATED");
                    }
                }
            }
        }
    }

}
