/*
 * Positive button of the geolocation prompt. It asks the activity for coarse and fine location,
 * and LocationPermissionCallback later answers the WebView using the callback and origin kept
 * here.
 */
package app.favorite.ui;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class LocationAllowListener implements DialogInterface.OnClickListener {

    final WebPageClientListener owner;
    final GeolocationPermissions.Callback callback;
    final String origin;

    LocationAllowListener(WebPageClientListener owner, GeolocationPermissions.Callback callback, String origin) {
        this.owner = owner;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface arg1, int arg2) {
        // The order of this array matters: LocationPermissionCallback reads the fine-location
        // result at index 1.
        WebPageView.getActivity(owner.page).askPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new LocationPermissionCallback(this));
    }
}
