package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * A result that completes once: with a value (setResult), an error (setError) or a cancellation
 * (cancel). Listeners run on the thread that completes it; one added after completion runs at
 * once.
 */
public class AsyncResult<T> {
    public interface AsyncResultListener<T> {
        void onComplete(AsyncResult<T> result);
    }

    public interface AsyncResultMapper<T, R> {
        R apply(T value);
    }

    public T result;
    public Exception error;
    /**
     * Milliseconds that start() waits before failing the result; 0 waits forever.
     */
    public long timeout;
    public boolean completed;
    public boolean cancelled;
    public boolean succeeded;

    public List<AsyncResultListener<T>> listeners = new ArrayList<>();

    public boolean isSuccess() {
        return succeeded;
    }

    public void start() {
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setError(new TimeoutException("No result after " + timeout + " ms"));
                }
            }, timeout);
        }
    }

    public void setResult(T value) {
        complete(value, null, true, false);
    }

    public void setError(Exception e) {
        complete(null, e, false, false);
    }

    public void cancel() {
        complete(null, null, false, true);
    }

    public final void complete(T value, Exception e, boolean success, boolean cancel) {
        List<AsyncResultListener<T>> toCall;
        synchronized (this) {
            if (completed) {
                return;
            }
            result = value;
            error = e;
            cancelled = cancel;
            succeeded = success;
            completed = true;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (AsyncResultListener<T> listener : toCall) {
            listener.onComplete(this);
        }
    }

    public AsyncResult<T> addListener(AsyncResultListener<T> listener) {
        synchronized (this) {
            if (!completed) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    /**
     * The listener is called only when the result completes with a value.
     */
    public AsyncResult<T> addSuccessListener(final AsyncResultListener<T> listener) {
        return addListener(new AsyncResultListener<T>() {
            @Override
            public void onComplete(AsyncResult<T> asyncResult) {
                if (asyncResult.isSuccess()) {
                    listener.onComplete(asyncResult);
                }
            }
        });
    }

    /**
     * Completes target with the mapped value, or with this result's error or cancellation.
     */
    public <R> AsyncResult<R> mapTo(final AsyncResult<R> target, final AsyncResultMapper<T, R> mapper) {
        addListener(new AsyncResultListener<T>() {
            @Override
            public void onComplete(AsyncResult<T> asyncResult) {
                if (asyncResult.isSuccess()) {
                    target.setResult(mapper.apply(asyncResult.result));
                } else if (asyncResult.cancelled) {
                    target.cancel();
                } else {
                    target.setError(asyncResult.error);
                }
            }
        });
        return target;
    }
}
