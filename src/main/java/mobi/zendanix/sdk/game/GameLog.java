/*
 * A logging stub: log discards its input, and both flags are compile-time false.
 */
package mobi.zendanix.sdk.game;

public class GameLog {
    public static final boolean LOG_ENABLED = false;
    public static final boolean TRACE_ENABLED = false && LOG_ENABLED;
    public static void log(String content) {
    }
}
