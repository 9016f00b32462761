package android.newland.os;

/**
 * Stand-in for the terminal ROM's build information class (part of the vendor's Android system,
 * not on other devices). Values come from the running system's build properties.
 */
public class NlBuild {

	public static class VERSION {

		public static final String MODEL = android.os.Build.MODEL;

		public static final String NL_HARDWARE_CONFIG = System.getProperty("nl.hardware.config", "");

		public static final String TOUCHSCREEN_RESOLUTION = System.getProperty("nl.touchscreen.resolution", "0x0");
	}
}
