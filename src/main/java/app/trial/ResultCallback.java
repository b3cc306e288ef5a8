/*
 * Reports an async outcome: either a typed result, or an error code with its exception.
 */
package app.trial;

public interface ResultCallback<T>{
    void onSuccess(T result);

    void onError(int errorCode, Exception e);
}
