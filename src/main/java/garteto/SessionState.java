package garteto;

/**
 * Device data the swiper sent with its last card detection (tag 02 of the swipe reply).
 */
public final class SessionState {
    public static String deviceData;
}
