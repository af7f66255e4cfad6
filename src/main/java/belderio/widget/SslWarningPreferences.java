package belderio.widget;

/**
 * Remembers, per domain, whether to proceed or cancel when an SSL warning would appear.
 */
public interface SslWarningPreferences {
    public enum Behavior {
        /**
         * Do not show an SSL warning and proceed with the page load
         */
        PROCEED,

        /**
         * Do not show an SSL warning and cancel the page load
         */
        CANCEL}

    Behavior recallBehaviorForDomain(String domain);
    void rememberBehaviorForDomain(String domain, Behavior behavior);
}
