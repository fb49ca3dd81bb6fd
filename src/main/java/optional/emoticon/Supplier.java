package optional.emoticon;

/**
 * A thrown exception is caught and becomes a null result.
 */
public interface Supplier<T> {
    /**
     * the method will be executed on worker thread if use AsyncTaskRunner
     * @return the result of this method will be sent to outside by callback
     */
    T get();
}
