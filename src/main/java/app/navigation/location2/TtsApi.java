/*
 * Retrofit interface that POSTs a JSON TtsRequest for speech synthesis and returns a TtsResponse.
 */
package app.navigation.location2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TtsApi {

    @POST("/v2/api/text-to-speech")
    @Headers("Content-Type:application/json; charset=UTF-8")
    Call<TtsResponse> synthesize(@Query("key") String key,@Body TtsRequest request);
}
