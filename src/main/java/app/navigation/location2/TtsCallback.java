/*
 * Passes the outcome of a synthesis call to a ResultHandler: a 2xx response hands its audioData
 * array to onSuccess, while any other response, or a network failure, goes to logError.
 */
package app.navigation.location2;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementation of {@link Callback} that provides
 * response callback methods and error logging method.
 */
public final class TtsCallback implements Callback<TtsResponse> {

    public final ResultHandler handler;

    public TtsCallback(ResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(Call<TtsResponse> call, Response<TtsResponse> response) {
        if (response.isSuccessful()) {
            handler.onSuccess(response.body()
                    .audioData);

        } else {
            try {
                // The error body is read as text, and an IOException while reading it is logged in
                // its place.
                handler.logError(response.errorBody()
                        .string());

            } catch (IOException exception) {
                handler.logError(exception.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<TtsResponse> call, Throwable throwable) {
        handler.logError("Error when download Audio file !");
    }
}
