package optional.emoticon;

/**
 * With AsyncTaskRunner this runs on the main thread.
 */
public interface ResultCallback<T> {
    /**
     * callback when task execute done
     * @param result is the result return by synchronize method execute
     */
    void onResult(T result);
}
