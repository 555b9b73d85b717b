/*
 * Reads the "selectedItems" Parcelable list from extras with the typed getter that needs API 33.
 */
package bundles;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Typed list reads for API 33 and up.
 */
public final class BundleLists {
    private BundleLists() {
    }

    public static ArrayList<Parcelable> selectedItems(Bundle extras) {
        // Gives null when the key is absent.
        return extras.getParcelableArrayList("selectedItems", Parcelable.class);
    }
}
