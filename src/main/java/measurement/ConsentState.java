/*
 * Consent values whose ordinals ConsentSettings.encode stores, so the order of these constants
 * must stay fixed.
 */
package measurement;

/**
 * The state of one consent type.
 */
public enum ConsentState {
    UNINITIALIZED, GRANTED, DENIED;

    static ConsentState of(Boolean granted) {
        return granted == null ? UNINITIALIZED : granted ? GRANTED : DENIED;
    }

    /** A Bundle value: "granted" or "denied". */
    static ConsentState of(String value) {
        // Matching is exact and case-sensitive, so "Granted", null or any other text gives
        // UNINITIALIZED.
        return "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : UNINITIALIZED;
    }
}
