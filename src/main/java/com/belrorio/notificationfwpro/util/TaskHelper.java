/*
 * Runs an AsyncTask on an executor chosen by name: "SERIAL_EXECUTOR" runs tasks one after another,
 * while "THREAD_POOL_EXECUTOR" or any other name runs them in parallel on the shared pool. Before
 * Honeycomb it falls back to plain execute, which uses the platform default.
 */
package com.belrorio.notificationfwpro.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public class TaskHelper {

    /**
     * Runs the task with no parameters; the null given for params reaches the task as a null
     * array, not an empty one.
     */
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T clazz, String executor) {
        execute(clazz, executor, null);
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T clazz,
                                                                 String executor, P... params) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            Executor exec = AsyncTask.THREAD_POOL_EXECUTOR;

            switch (executor) {
                case "THREAD_POOL_EXECUTOR":
                    exec = AsyncTask.THREAD_POOL_EXECUTOR;
                    break;
                case "SERIAL_EXECUTOR":
                    exec = AsyncTask.SERIAL_EXECUTOR;
                    break;
            }

            clazz.executeOnExecutor(exec, params);

        } else {
            clazz.execute(params);
        }

    }

}
