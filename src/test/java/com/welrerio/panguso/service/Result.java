/*
 * Records the task id and bundle handed to onTaskResult in volatile fields, so a test thread
 * polling bundle sees the callback's writes; taskId stays -1 until a result has arrived.
 */
package com.welrerio.panguso.service;

import android.os.Bundle;

import unnamed.BkTaskCallback;

/** A service client's callback that keeps the last task id and result bundle it was given. */
final class Result extends BkTaskCallback {
    volatile Bundle bundle;
    volatile int taskId = -1;

    @Override
    public boolean onTaskResult(int taskId, String objName, String paramName, int errCode,
            String errMsg, Bundle bundle) {
        this.taskId = taskId;
        this.bundle = bundle;
        return true;
    }
}
