/*
 * Negative button of the geolocation prompt; it refuses location to the origin straight away,
 * without asking Android for any permission.
 */
package app.favorite.ui;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class LocationDenyListener implements DialogInterface.OnClickListener {

    final WebPageClientListener owner;
    final GeolocationPermissions.Callback callback;
    final String origin;

    LocationDenyListener(WebPageClientListener owner, GeolocationPermissions.Callback callback, String origin) {
        this.owner = owner;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface arg1, int arg2) {
        // In invoke(origin, allow, retain), allow is false and retain is true, so the WebView
        // keeps this refusal for the origin.
        callback.invoke(origin, false, true);
    }
}
