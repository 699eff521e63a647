// Stand-in for the map maker's directions service (vn.tormerel.services), which can't be had:
// own code written from the library's callers, not the maker's implementation.
package vn.tormerel.services;

/**
 * The answer of a service request.
 */
public interface MFServiceCallback<T> {

    void onError(String code, String message);

    void onSuccess(T result);
}
