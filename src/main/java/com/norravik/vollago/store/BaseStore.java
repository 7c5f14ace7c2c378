package com.norravik.vollago.store;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norravik.vollago.util.Callback;

public class BaseStore {

    protected BaseStore() {
    }

    /**
     * Each call starts its own new thread with no queue, so two calls made back to back may run in
     * either order.
     */
    protected void executor(Runnable runnable) {
        new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        }.start();
    }

    /**
     * Delivers the result on the context's main looper. A null callback drops the result.
     */
    protected <T> void sendResult(Context context, Callback<T> callback, T result) {
        new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.sendEmptyMessage(0);
    }
}
