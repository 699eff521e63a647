package app.navigation.location2;

public class TtsRequest {

    /**
     * The text array is not stored, so Gson writes an empty JSON object as the body.
     */
    public TtsRequest(String[] requestText) {

    }
}
