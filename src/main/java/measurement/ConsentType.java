/*
 * Consent types in their encoding order; key is the name each is read under from a Bundle.
 */
package measurement;

/**
 * The consent types, each with its Bundle key.
 */
public enum ConsentType {
    AD_STORAGE("ad_storage"), ANALYTICS_STORAGE("analytics_storage"), AD_USER_DATA("ad_user_data");

    final String key;

    ConsentType(String key) {
        this.key = key;
    }
}
