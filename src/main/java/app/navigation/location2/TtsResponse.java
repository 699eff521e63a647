package app.navigation.location2;

public class TtsResponse {

    // Gson fills this field by its name
    public String[] a;
}
