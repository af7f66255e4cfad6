package belderio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a toast from any thread (the download server calls it from its workers). */
public class CLToast {
    public static void Show(Context context, final String msg, final boolean longDuration) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        // Posting to the main looper lets worker threads show toasts. The application context
        // outlives the caller's.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
