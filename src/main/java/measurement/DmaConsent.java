/*
 * Keeps ad_user_data consent with the source it came from, and builds its "source:digits" string
 * once, in the constructor. parse() reads that string back into a DmaConsent, fromBundle() builds
 * one from a Bundle, and personalization() reads ad_personalization on its own.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the ad_user_data consent and its source, kept in prefs as {@code serialized}.
 */
public final class DmaConsent extends ConsentSettings {
    /** "source:digits", the digits as in ConsentSettings. */
    public final String serialized;

    /** Nothing reads the last two arguments, so they are not kept. */
    public DmaConsent(EnumMap<ConsentType, ConsentState> values, int source, Boolean regional, String regionInfo) {
        super(values, source);
        // Built after super() has stored the values, so encode() sees them.
        serialized = source + ":" + encode();
    }

    public DmaConsent(Boolean adUserData, int source, Boolean regional, String regionInfo) {
        // EnumMap's copy constructor throws for an empty map that is not an EnumMap; the single
        // entry here keeps it non-empty.
        this(new EnumMap<>(Map.of(ConsentType.AD_USER_DATA, ConsentState.of(adUserData))), source, regional, regionInfo);
    }

    /** null reads as the empty consent at source 100. */
    public static DmaConsent parse(String serialized) {
        if (serialized == null) {
            return new DmaConsent(new EnumMap<>(ConsentType.class), 100, null, null);
        }
        // Expects a colon: the int before the first colon becomes the source and the rest goes to
        // decode(), so a non-numeric source throws NumberFormatException.
        int colon = serialized.indexOf(':');
        return new DmaConsent(decode(serialized.substring(colon + 1)),
                Integer.parseInt(serialized.substring(0, colon)), null, null);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(read(bundle, ConsentType.AD_USER_DATA), source, null, null);
    }

    /** The bundle's ad_personalization as a Boolean, null when not set. */
    public static Boolean personalization(Bundle bundle) {
        ConsentState state = ConsentState.of(bundle.getString("ad_personalization"));
        return state == ConsentState.UNINITIALIZED ? null : state == ConsentState.GRANTED;
    }
}
