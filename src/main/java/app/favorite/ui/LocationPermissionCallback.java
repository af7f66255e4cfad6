/*
 * Turns the activity's location permission result into the WebView's geolocation answer for the
 * origin kept in LocationAllowListener.
 */
package app.favorite.ui;

import belderio.CLActivity;

class LocationPermissionCallback implements CLActivity.PermissionResultCallback {

    final LocationAllowListener owner;

    LocationPermissionCallback(LocationAllowListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String[] strArr, int[] iArr) {
        if (strArr.length >= 2 && iArr.length >= 2) {
            // Only the second entry decides. A fine-location result of 0 (PERMISSION_GRANTED)
            // allows the origin and anything else refuses it; both answers are retained.
            if (strArr[1].equals("android.permission.ACCESS_FINE_LOCATION")) {
                if (iArr[1] == 0) {
                    owner.callback.invoke(owner.origin, true, true);
                } else {
                    owner.callback.invoke(owner.origin, false, true);
                }
            }
        } else {
            // Fewer than two results, such as an interrupted request, counts as a refusal.
            owner.callback.invoke(owner.origin, false, true);
        }
    }
}
