package app.navigation.location2;

/**
 * Interface definition for a asynchronous callback pass back between
 * instructions' read out audio synthesizer and {@link Retrofit} response.
 *
 * @param <T> T
 */
public interface ResultHandler<T> {

    /**
     * Successfully retrieved response returned by asynchronous call.
     *
     * @param data T
     */
    void onSuccess(T data);

    /**
     * Method called to perform logging of an asynchronous call error event.
     *
     * @param message String
     */
    void logError(String message);
}
