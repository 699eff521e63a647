package app.navigation.location2;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * {@link AsyncTask} responsible for obtaining a {@link File} handle of an
 * audio clip from a base64 encoded string.
 */
public class AudioDownloadTask extends AsyncTask<String, Void, File> {

    /**
     * Shared across all tasks; the first file gets no number and later files get the incremented
     * count, so names never repeat within one process.
     */
    public static int fileCounter = 0;

    public final String directory;
    public final String prefix;
    public final String extension;
    public final DownloadCallback callback;

    public AudioDownloadTask(String directory, String extension, DownloadCallback callback) {
        this.directory = directory;
        this.prefix = "";
        this.extension = extension;
        this.callback = callback;
    }

    @Override
    public File doInBackground(String[] strings) {
        String encodedAudio = strings[0];
        if (encodedAudio == null) {
            return null;
        }

        File file;
        try {
            // Example: with an empty prefix and extension "mp3", the first call gives "dir/.mp3"
            // and the second gives "dir/2.mp3". A leftover file of the same name, from an earlier
            // process, is replaced.
            file = new File(directory + File.separator + prefix + (fileCounter++ > 0 ? fileCounter : "") + "." + extension);
            byte[] data = Base64.decode(encodedAudio, Base64.DEFAULT);

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                os.write(data);
                os.flush();

            } catch (Exception ignored) {
                // Any failure while writing makes the result null, which onPostExecute reports as
                // an error.
                file = null;

            } finally {
                if (os != null) os.close();
            }

        } catch (IOException ignored) {
            file = null;
        }

        return file;
    }

    @Override
    public void onPostExecute(File file) {
        if (callback != null) {
            if (file == null) {
                callback.onDownloadError();

            } else {
                callback.onDownloadComplete(file);
            }
        }
    }

    public interface DownloadCallback {

        void onDownloadComplete(File audio);

        void onDownloadError();
    }
}
