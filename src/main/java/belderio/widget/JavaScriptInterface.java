/*
 * Saves files that a WebView page holds as blob URLs into the public Downloads folder and
 * announces each one with a notification. getBase64StringFromBlobUrl builds a javascript: URL that
 * fetches the blob in the page, reads it as a data URL and passes the string back through a script
 * object named Android, so this class must be registered under that name. The callback hands the
 * string to convertBase64StringToFileAndStoreIt, which derives the MIME type and extension,
 * decodes the payload, writes the file and posts a notification that opens it. The only shared
 * state is the context.
 */
package belderio.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaScriptInterface {

    /**
     * Used for toasts, the FileProvider URI, the PendingIntent and the notification service.
     */
    private Context context;

    /** Instantiate the interface and set the context */
    public JavaScriptInterface(Context c) {
        context = c;
    }

    /**
     * Entry point for the injected script, which passes a whole data URL, header included.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) throws IOException {
        convertBase64StringToFileAndStoreIt(base64Data);
    }

    /**
     * Only a URL starting with "blob" gets the fetch script; any other input yields a script that
     * just logs a message.
     */
    public static String getBase64StringFromBlobUrl(String blobUrl) {
        if (blobUrl.startsWith("blob")) {
            // The blob is read only when the request returns status 200, and readAsDataURL
            // produces the "data:<type>;base64,<payload>" shape that the parsing below expects.
            return "javascript: console.log('js start'); var xhr = new XMLHttpRequest();console.log('js start 1 "+blobUrl+"'); xhr.open('GET', '" + blobUrl
                    +
                    "', true);console.log('js start 2'); xhr.responseType = 'blob';console.log('js start 3'); xhr.onload = function(e) {console.log('js start 4'); console.log('js start '+this.status+\"\");    if (this.status == 200) {        var blobFile = this.response;        var reader = new FileReader();        reader.readAsDataURL(blobFile);        reader.onloadend = function() {            base64data = reader.result;            Android.getBase64FromBlobData(base64data);        }    }};xhr.send();console.log('js start 5')";
        }
        return "javascript: console.log('It is not a Blob URL');";
    }

    private static String extractMimeType(final String dataUrl) {
        // For "data:application/pdf;base64,JVBE" group 1 is "application/pdf"; a string with no
        // comma or no type/subtype gives an empty result.
        final Pattern patMime = Pattern.compile("^data:([a-zA-Z0-9]+/[a-zA-Z0-9.+-]+).*,.*");
        final Matcher matcher = patMime.matcher(dataUrl);
        if (matcher.find()) return matcher.group(1).toLowerCase();
        else return "";
    }

    private void convertBase64StringToFileAndStoreIt(String base64PDf) throws IOException {
        try {
            Log.e("BASE 64",base64PDf);
            String mimeType,ext;
            mimeType= extractMimeType(base64PDf);
            ext=MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            // If no extension is known, the subtype text is used, so "type/abc" gives "abc"; with
            // an empty type indexOf returns -1 and the name ends in a bare dot.
            if (ext == null) ext=mimeType.substring(mimeType.indexOf("/")+1);

            // Everything after the first comma is decoded with flag 0 (DEFAULT); malformed base64
            // throws and is caught below.
            byte[] pdfAsBytes = Base64.decode(base64PDf.substring(base64PDf.indexOf(",") + 1), 0);
            // The name is the current millisecond count plus the extension. Two saves in the same
            // millisecond share a name, and the stream then overwrites the earlier file.
            File dwldsPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator +System.currentTimeMillis()+"."+ext);
            dwldsPath.createNewFile();
            FileOutputStream out = new FileOutputStream(dwldsPath);
            out.write(pdfAsBytes);
            out.flush();
            out.close();
            Toast.makeText(context, "File Downloaded!", Toast.LENGTH_LONG).show();
            if (dwldsPath.exists()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The authority is the package name plus ".provider"; getUriForFile throws if no
                // provider with that authority covers this path.
                Uri apkURI  = FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext()
                                .getPackageName() + ".provider", dwldsPath);
                String mime = mimeType;
                intent.setDataAndType(apkURI, mime);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Fixed request code 1 with FLAG_UPDATE_CURRENT makes each download reuse and
                // update the same PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                if(pendingIntent == null) {
                return;
                }
                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification channels exist only from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel notificationChannel = new NotificationChannel("MYCHANNEL", "name", NotificationManager.IMPORTANCE_LOW);
                    Notification notification = new Notification.Builder(context ,"MYCHANNEL")
                            .setContentTitle("File downloaded")
                            .setContentIntent(pendingIntent)
                            .setChannelId("MYCHANNEL")
                            .setSmallIcon(android.R.drawable.sym_action_chat)
                            .build();
                    if(notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                        // Fixed id 1 means each new download replaces the previous notification.
                        notificationManager.notify(1, notification);
                    }
                } else {
                    // setDefaults(-1) turns on every default: sound, vibration and lights. This
                    // branch sets no content intent, so tapping the notification opens nothing.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context , "MYCHANNEL")
                            .setDefaults(-1)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(android.R.drawable.sym_action_chat)
                            .setContentTitle("MY TITLE")
                            .setContentText("MY TEXT CONTENT");
                     if(notificationManager != null) {
                         notificationManager.notify(1, notificationBuilder.build());
                         // Removes the notification after 1000 ms, using the Looper of the calling
                         // thread.
                         new Handler().postDelayed(new Runnable() {
                             @Override
                             public void run() {
                             notificationManager.cancel(1);
                             }
                         }, 1000);
                     }
                }
            }
        } catch (Exception e) {
            // Every failure ends here, including decoding, file and provider errors, so no
            // IOException leaves this method.
            Toast.makeText(context, "Download Failed!", Toast.LENGTH_LONG).show();
        }
    }

}
