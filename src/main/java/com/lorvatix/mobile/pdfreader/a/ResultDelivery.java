package com.lorvatix.mobile.pdfreader.a;

import com.lorvatix.mobile.pdfreader.util.Result;

/**
 * Interface for delivering results back to the main thread.
 */
public interface ResultDelivery {

    /**
     * Called from the dispatcher threads; the implementation chooses the thread that runs the
     * callback.
     */
    void deliver(RenderTask task, Result<?> result);
}
