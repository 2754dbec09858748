/*
 * Helpers shared by the screens: a connectivity check, toasts, an ad request, a blocking HTTP GET
 * that returns a String, stream and file reading and writing, and intents that share or set an
 * image. shareImage and setWallpaperFromOtherApp both write the bytes into cache/images through
 * shareableUri and pass a FileProvider content Uri with read permission. downloadImageLegacy runs
 * its own thread and saves into the public Pictures folder. Only isNetworkAvailable needs an
 * instance; the rest is static.
 */
package com.EvneNor.Far_Cry6_wallpaper.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.EvneNor.Far_Cry6_wallpaper.R;
import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Tools {

    private final Activity activity;

    public Tools(Activity activity) {
        this.activity = activity;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest.Builder().build();
    }

    /**
     * GET on the url, the body as a String; null on any failure. Blocks: call it off the main thread.
     */
    public static String getJSONString(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each phase may take 15 s; a timeout throws an IOException, so the method returns
            // null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any status other than 200 (a 404, for example) returns null without reading the
                // body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return new String(readStream(connection.getInputStream()), "UTF-8");
            } finally {
                // Runs on every path out of the inner try, including both returns.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.d("Tools", "request failed: " + url, e);
            return null;
        }
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        // readStream closes this stream when it finishes.
        return readStream(new FileInputStream(file));
    }

    private static byte[] readStream(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1; the finally block closes the input even
            // if a read fails.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
        }
    }

    /**
     * The file name of an image URL: its last path segment, extension kept, without a query.
     */
    public static String createName(String url) {
        // For example, ".../upload/blue_dawn.png?x=1" first becomes "blue_dawn.png?x=1", then
        // "blue_dawn.png". With no slash at all, lastIndexOf gives -1, so the whole string is
        // kept.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }

    public static void shareImage(Activity activity, byte[] bytes, String name, String mime) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, shareableUri(activity, bytes, name));
        // Lets the app chosen in the chooser read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    public static void setWallpaperFromOtherApp(Activity activity, byte[] bytes, String name, String mime) throws IOException {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(shareableUri(activity, bytes, name), mime);
        // The type goes both into the intent data and into a "mimeType" extra.
        intent.putExtra("mimeType", mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.set_as)));
    }

    // writes the bytes into the cache folder that the FileProvider of the manifest shares
    private static Uri shareableUri(Activity activity, byte[] bytes, String name) throws IOException {
        File folder = new File(activity.getCacheDir(), "images");
        // An existing folder is fine; the return value is ignored.
        folder.mkdirs();
        File file = new File(folder, name);
        writeFile(file, bytes);
        // The authority must equal the provider declared in the manifest, which is the package
        // name plus ".fileprovider".
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    private static void writeFile(File file, byte[] bytes) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(bytes);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Fetches the url off the main thread and saves it as name + extension in the public Pictures
     * folder, under the app's name, then lets the gallery see it.
     */
    public static void downloadImageLegacy(final Activity activity, final String name, final String url, final String extension) {
        // The thread keeps only the application context, for the folder name, the string lookup
        // and the scan.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only spaces are encoded, as %20; any other character stays as it is.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
                    byte[] bytes = readStream(connection.getInputStream());
                    // The target is Pictures/<app_name>/name + extension, for example "red_jungle"
                    // + ".png".
                    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
                    folder.mkdirs();
                    File file = new File(folder, name + extension);
                    writeFile(file, bytes);
                    // Asks the media scanner to index the new file so galleries can list it.
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                } catch (IOException e) {
                    // A failure is only logged; the caller is told nothing.
                    Log.d("Tools", "download failed: " + url, e);
                }
            }
        }).start();
    }

}
