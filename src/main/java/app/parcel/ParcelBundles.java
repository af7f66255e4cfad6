/*
 * Stores a ParcelWrapper in a Bundle by wrapping it in a ParcelImpl, nested in an inner bundle
 * under a caller key, and reads it back the same way.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public abstract class ParcelBundles {

    /**
     * Any argument that is not a ParcelImpl, null included, raises IllegalArgumentException.
     */
    public static ParcelWrapper unwrap(Parcelable parcel) {
        if (parcel instanceof ParcelImpl) {
            return ((ParcelImpl) parcel).a();
        }
        throw new IllegalArgumentException("Invalid parcel");
    }

    // The wrapper sits under key "a" of an inner bundle stored at the given key.
    public static ParcelWrapper readFromBundle(Bundle bundle, String key) {
        ParcelWrapper parcelWrapper = null;
        try {
            Bundle bundle2 = (Bundle) bundle.getParcelable(key);
            if (bundle2 != null) {
                // The class loader lets the inner bundle unmarshal the ParcelImpl when it was
                // restored from a parcel.
                bundle2.setClassLoader(ParcelBundles.class.getClassLoader());
                parcelWrapper = unwrap(bundle2.getParcelable("a"));
            }
        } catch (RuntimeException ignored) {
        }
        return parcelWrapper;
    }

    public static void writeToBundle(Bundle bundle, String key, ParcelWrapper parcelWrapper) {
        // A null wrapper writes nothing, leaving any earlier value at key in place.
        if (parcelWrapper == null) {
            return;
        }
        Bundle bundle2 = new Bundle();
        bundle2.putParcelable("a", wrap(parcelWrapper));
        bundle.putParcelable(key, bundle2);
    }

    public static Parcelable wrap(ParcelWrapper parcelable) {
        return new ParcelImpl(parcelable);
    }
}
