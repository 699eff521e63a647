package app.navigation.location2;

public class TtsRequest {

    /**
     * Gson writes the texts as the body's "texts" array.
     */
    public final String[] texts;

    public TtsRequest(String[] texts) {
        this.texts = texts;
    }
}
