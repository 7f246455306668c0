package com.quatetia.adtd.adtlab.appCore.utils.working_actions;

/**
 * Interface for onPostExecute callback from {@link android.os.AsyncTask}
 */

public interface AsyncActionResponse {
    /**
     * Called from the task's onPostExecute, so it runs on the UI thread after the background work
     * finishes.
     */
    void processFinish();
}
