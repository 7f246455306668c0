/*
 * Process-wide holder for params cached from ParamsDataSource, plus static lists of doctors and
 * orders that other code fills. newInstance must run once before getInstance, which otherwise
 * throws IllegalStateException. getInstance reloads the params whenever the map is empty.
 * getParamValue reads the map, and updateParam writes to both the data source and the map under
 * the instance lock.
 */
package com.quatetia.adtd.adtlab.appCore;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ParamsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CashOrder;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheManager {
    private static final String TAG_DEBUG = ".appCore.CacheManager";

    private static CacheManager mInstance;

    /**
     * volatile covers only the reference; the list contents are shared with no locking here.
     */
    public static volatile List<Doctor> cashDoctors = new ArrayList<>();

    public static volatile List<List<CashOrder>> cashOrders = new ArrayList<>();

    public static volatile List<List<CashOrder>> cashCreditOrders = new ArrayList<>();

    public static volatile boolean isLoadedParams = false;
    private static volatile boolean isLoadingRunning = false;

    private static volatile HashMap<String, Param> paramsCash = new HashMap<>();

    private CacheManager() {}

    public static void newInstance() {
        if(mInstance == null) {
            mInstance = new CacheManager();
        }
    }

    /**
     * While no params exist, every call goes back to the data source, so an empty table is reread
     * on each getInstance.
     */
    public static CacheManager getInstance() {
        if(mInstance == null) {
            throw new IllegalStateException("Instance not init");
        }
        if (paramsCash.size() == 0) {
            mInstance.getParams();
        }
        return mInstance;
    }
    /**
     * Clears and refills the whole map in one pass; isLoadedParams is false only during this
     * reload.
     */
    private synchronized void getParams() {
        if (!isLoadingRunning) {
            Log.d(TAG_DEBUG, "11111:1111");
            isLoadedParams = false;
            isLoadingRunning = true;
            paramsCash.clear();
            final ParamsDataSource paramsDataSource = ParamsDataSource.getInstance();
            paramsCash.putAll(paramsDataSource.getAllParams());
            isLoadedParams = true;
            isLoadingRunning = false;
            Log.d(TAG_DEBUG, "2222:2222");
        }
    }

    /**
     * Returns null both for a missing key and for a stored null value.
     */
    public synchronized String getParamValue(final String key) {
        return (paramsCash.containsKey(key))? paramsCash.get(key).value : null;
    }

    /**
     * Chooses update or create by whether the key is already cached, so the map must be loaded
     * first for the right choice.
     */
    public synchronized void updateParam(final Param newParam) {
        Log.d(TAG_DEBUG, "11111:333");
        final ParamsDataSource paramsDataSource = ParamsDataSource.getInstance();
        if (paramsCash.containsKey(newParam.key)) {
            paramsDataSource.updateParam(newParam);
        } else {
            paramsDataSource.createParam(newParam);
        }
        paramsCash.put(newParam.key, newParam);
        Log.d(TAG_DEBUG, "11111:4444");
    }
}
