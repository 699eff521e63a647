package app.navigation.location2;

import com.google.gson.annotations.SerializedName;

public class TtsResponse {

    // Gson fills this field from the response's "a" array
    @SerializedName("a")
    public String[] audioData;
}
