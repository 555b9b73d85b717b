/*
 * Keeps a consent state for each type along with a numeric source. States come from a Bundle
 * through fromBundle. encode and decode turn them into a digit string and back, one position per
 * ConsentType, so reordering either enum changes what stored strings mean.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/**
 * Holds a consent state per type and the source that set them; a lower source takes precedence.
 */
public class ConsentSettings {
    public final EnumMap<ConsentType, ConsentState> values;
    public final int source;

    public ConsentSettings(EnumMap<ConsentType, ConsentState> values, int source) {
        this.values = values;
        this.source = source;
    }

    /** No type set. */
    public ConsentSettings(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    public static boolean canOverride(int proposed, int stored) {
        // Equal sources may override; for example, a proposed 20 over a stored 20 gives true, and
        // 30 over 20 gives false.
        return proposed <= stored;
    }

    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        // Only ad and analytics storage are read, so AD_USER_DATA stays absent and encodes as 0.
        return new ConsentSettings(read(bundle, ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE), source);
    }

    public boolean isGranted(ConsentType type) {
        // An absent or UNINITIALIZED type counts as granted; only DENIED gives false.
        return values.get(type) != ConsentState.DENIED;
    }

    static EnumMap<ConsentType, ConsentState> read(Bundle bundle, ConsentType... types) {
        EnumMap<ConsentType, ConsentState> map = new EnumMap<>(ConsentType.class);
        for (ConsentType type : types) {
            map.put(type, ConsentState.of(bundle.getString(type.key)));
        }
        return map;
    }

    /** One digit a ConsentType, in declaration order: the ConsentState's ordinal. */
    String encode() {
        StringBuilder out = new StringBuilder();
        for (ConsentType type : ConsentType.values()) {
            // For example, AD_STORAGE granted, ANALYTICS_STORAGE denied and AD_USER_DATA unset
            // encode as "120".
            out.append(values.getOrDefault(type, ConsentState.UNINITIALIZED).ordinal());
        }
        return out.toString();
    }

    static EnumMap<ConsentType, ConsentState> decode(String encoded) {
        EnumMap<ConsentType, ConsentState> map = new EnumMap<>(ConsentType.class);
        for (int i = 0; encoded != null && i < encoded.length(); i++) {
            // Decoding "12" sets only the first two types; null gives an empty map. A string
            // longer than three characters, or any character other than 0 to 2, throws
            // ArrayIndexOutOfBoundsException.
            map.put(ConsentType.values()[i], ConsentState.values()[encoded.charAt(i) - '0']);
        }
        return map;
    }
}
