package com.quatetia.adtd.adtlab.appCore.utils;

public class DataAccessControl {
    public volatile boolean isNeedRefresh;
    public volatile boolean isNeedSync;
    public volatile boolean isReadable;
    public volatile boolean isWritable;

    public DataAccessControl() {
        isNeedRefresh = false;
        isNeedSync = true;
        isReadable = true;
        isWritable = true;
    }

    public synchronized void lockReadWrite() {
        isReadable = false;
        isWritable = false;
    }

    public synchronized void unlockReadWrite() {
        isReadable = true;
        isWritable = true;
    }

    public void refresh() {
        isNeedRefresh = true;
    }

    public void refreshed() {
        isNeedRefresh = false;
    }

    /**
     * A started sync takes the pending request, so waiting readers do not start another worker.
     */
    public void startSync() {
        isNeedSync = false;
    }

    public void finishSync() {
        isNeedSync = false;
    }

    /**
     * The next read asks for a new sync.
     */
    public void failedSync() {
        isNeedSync = true;
    }
}
