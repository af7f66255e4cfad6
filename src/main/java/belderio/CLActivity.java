package belderio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base activity of the app's screens: permission requests and activity results delivered to the
 * callback that asked for them, plus layout-direction and screen-class checks.
 */
public class CLActivity extends AppCompatActivity {
    public interface EventPermissions {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    public interface EventResult {
        void onActivityResult(int resultCode, Intent data);
    }

    // permission request codes are counted from here, so they never meet a caller's own codes
    private static final int PERMISSION_CODE_BASE = 0x4000;
    /**
     * Each request takes the next code, so parallel requests reach their own callbacks.
     */
    private int nextPermissionCode = PERMISSION_CODE_BASE;
    private final SparseArray<EventPermissions> permissionEvents = new SparseArray<>();
    private final SparseArray<EventResult> resultEvents = new SparseArray<>();

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the user has refused before, so the system asks no more without a word from us. */
    public boolean checkPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    public void requestPermissions(String[] permissions, EventPermissions event) {
        int code = nextPermissionCode++;
        // Codes wrap to the base after 0xffff, keeping them in the low 16 bits that
        // requestPermissions accepts.
        if (nextPermissionCode > 0xffff) {
            nextPermissionCode = PERMISSION_CODE_BASE;
        }
        if (event != null) {
            // Without an event nothing is stored, and the result only reaches
            // onRequestPermissionsResult.
            permissionEvents.put(code, event);
        }
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EventPermissions event = permissionEvents.get(requestCode);
        if (event != null) {
            // The event is removed before the call, so a new request it starts under the same code
            // is not dropped afterwards.
            permissionEvents.remove(requestCode);
            event.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    /** Starts an activity whose result goes to event instead of onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode, EventResult event) {
        if (event != null) {
            // A later call with the same requestCode replaces this event before its result comes
            // back.
            resultEvents.put(requestCode, event);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // super runs first so fragments and other result handlers still see the result.
        super.onActivityResult(requestCode, resultCode, data);
        EventResult event = resultEvents.get(requestCode);
        if (event != null) {
            resultEvents.remove(requestCode);
            event.onActivityResult(resultCode, data);
        }
    }

    /** Opens this app's page in the system settings, where a refused permission can be granted. */
    public void goAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI tells the settings screen which app's page to open.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    public boolean isRTL() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public boolean isTablet() {
        // The size bits are masked out of screenLayout, and large and xlarge screens count as
        // tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
