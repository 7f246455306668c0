/*
 * Callback with no arguments, invoked once some action has finished.
 */
package com.quatetia.adtd.adtlab.appCore.interfaces;

public interface OnActionDoneListener {
    void onActionDone();
}
