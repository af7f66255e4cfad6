package belderio.widget;

import android.net.Uri;

import java.util.HashMap;

/**
 * SSL-warning choices ("don't ask again") kept in memory only, so they last until the process ends.
 * Callers pass a page URL; the choice is kept for its host.
 */
public class SessionSslWarningPreferences implements SslWarningPreferences {
    /**
     * Lazily created single instance; getInstance is synchronized so only one is ever made.
     */
    private static SessionSslWarningPreferences instance;

    private final HashMap<String, Behavior> behaviors = new HashMap<>();

    public static synchronized SessionSslWarningPreferences getInstance() {
        if (instance == null)
            instance = new SessionSslWarningPreferences();
        return instance;
    }

    private SessionSslWarningPreferences() {
    }

    @Override
    public synchronized Behavior recallBehaviorForDomain(String domain) {
        String key = keyOf(domain);
        return key == null ? null : behaviors.get(key);
    }

    @Override
    public synchronized void rememberBehaviorForDomain(String domain, Behavior behavior) {
        String key = keyOf(domain);
        // Null or empty input is dropped, so recall returns null for it, as it does for unknown
        // hosts.
        if (key != null)
            behaviors.put(key, behavior);
    }

    /** The host of a URL, or the string itself when it has none (already a bare domain). */
    private static String keyOf(String domain) {
        if (domain == null || domain.isEmpty())
            return null;
        String host = Uri.parse(domain).getHost();
        return (host == null || host.isEmpty()) ? domain : host.toLowerCase();
    }
}
