package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the file at the first URL into the app's Downloads folder, named by the title. A
 * failed download is printed and leaves no complete file.
 */
public class FileDownloadTask extends AsyncTask<String, Void, Void> {
    Context context;
    String title;

    public FileDownloadTask(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    @Override
    protected Void doInBackground(String... urls) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), title);
        try (InputStream in = new URL(urls[0]).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return null;
    }
}
