package com.norravik.vollago.store;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norravik.vollago.util.Callback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseStore {

    /**
     * One worker thread for every store, so calls run one at a time in the order they were made:
     * a read sees the writes asked for before it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    protected BaseStore() {
    }

    protected void executor(Runnable runnable) {
        EXECUTOR.execute(runnable);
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
