package app.text;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** {@link Handler} that holds its target through a {@link WeakReference} and drops messages once
 *  the target has been collected. Subclasses implement {@link #dispatch(Message, Object)}; the
 *  target check has already happened by the time {@code dispatch} runs. */
public abstract class WeakHandler<T> extends Handler {

    /**
     * Queued messages keep this handler reachable until delivered, so a strong reference here
     * would keep the target alive that long too.
     */
    private final WeakReference<T> target;

    public WeakHandler(T target) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so that thread
        // must already have one.
        super();
        this.target = new WeakReference<>(target);
    }

    public WeakHandler(T target, Looper looper) {
        super(looper);
        this.target = new WeakReference<>(target);
    }

    /** Invoked only when the referent is still alive. */
    protected abstract void dispatch(Message msg, T owner);

    @Override
    public void handleMessage(Message msg) {
        T owner = target.get();
        // Messages arriving after the target is collected are dropped without any callback.
        if (owner == null) {
            return;
        }
        dispatch(msg, owner);
    }
}
