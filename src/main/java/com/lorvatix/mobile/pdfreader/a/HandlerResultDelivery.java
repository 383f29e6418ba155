package com.lorvatix.mobile.pdfreader.a;

import android.os.Handler;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.util.Callback;
import com.lorvatix.mobile.pdfreader.util.Result;

import java.util.concurrent.Executor;

/**
 * 为给定的Handler提供了将结果发送回主线程的功能。
 */
public final class HandlerResultDelivery implements ResultDelivery {

    /** Used for posting responses, typically to the main thread. */
    private final Executor executor;

    public HandlerResultDelivery(final Handler handler) {
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Every result is posted to the handler's thread, which is the main looper in
                // RenderManager.
                handler.post(command);
            }
        };
    }

    @Override
    public final void deliver(RenderTask task, Result<?> result) {
        // Each result becomes one posted runnable, so callbacks run in posting order on that
        // thread.
        executor.execute(new DeliveryRunnable(task, result));
    }

    /**
     * A Runnable used for delivering results to a Callback.
     */
    @SuppressWarnings("rawtypes")
    static final class DeliveryRunnable implements Runnable {
        private final RenderTask task;
        private final Result result;

        private DeliveryRunnable(RenderTask task, Result result) {
            this.task = task;
            this.result = result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void run() {
            // If this request has canceled, finish it and don't deliver.
            if (task.canceled) {
                // Checking again here catches a cancel that happened after the worker delivered
                // but before this runnable ran.
                task.mark("canceled-at-delivery");
                return;
            }
            // Deliver a normal response or error, depending.
            if (result.isSuccess()) {
                ((CFCAPDFPage) result.getResult()).setCacheOrder(task.cacheOrder);
                // The page carries the task's cacheOrder before the callback sees it. The callback
                // is read once into a local because cancel() may clear the field.
                Callback<CFCAPDFPage> callback = task.callback;
                if (callback != null) {
                    callback.onResult((CFCAPDFPage) result.getResult());
                }
            } else {
                // The error is cast to Exception; RenderDispatcher only delivers caught Exceptions
                // as errors.
                Callback<CFCAPDFPage> callback = task.callback;
                if (callback != null) {
                    callback.onError(
                            (Exception) result.getError()
                    );
                }
            }
            // Mark this render complete and log its timing.
            task.mark("done");
        }

    }
}
