package garteto;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders and maps for the log lines of the swiper commands.
 */
public final class DebugUtil {
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static Map<String, String> logAndCreateMap(String tag, String msg) {
        BlueUtil.debug(tag, msg);
        return new HashMap<>();
    }

    public static void logBytes(byte[] data, StringBuilder sb, String tag) {
        BlueUtil.debug(tag, sb.append(data == null ? "null" : BlueUtil.toHexString(data)).toString());
    }
}
