/*
 * Static wrappers over android.util.Log that drop messages unless a flag is set. Methods using the
 * fixed logTag, and most tagged ones, check debugEnabled, while logInfoTagged and logErrorTagged
 * check verboseEnabled.
 */
package unnamed;

import android.util.Log;

public class CardServerLog {
	public static String logTag = "CardServer";
	/**
	 * Starts false, so by default every method except logInfoTagged and logErrorTagged writes
	 * nothing; setting it true at runtime turns them all on.
	 */
	public static Boolean debugEnabled = false;
	/**
	 * Gates only logInfoTagged and logErrorTagged, so tagged info and error messages are written
	 * by default.
	 */
	public static Boolean verboseEnabled  = true;
	public static void logInfo(String msg) {
		if(debugEnabled){
			Log.i(logTag, msg);
		}
	}

	public static void logError(String msg) {
		if(debugEnabled){
			Log.e(logTag, msg);
		}
	}

	public static void logDebug(String msg) {
		if(debugEnabled){
			Log.d(logTag, msg);
		}
	}
	public static void logErrorMessage(String msg) {
		if(debugEnabled){
			Log.e(logTag,msg);
		}
	}

	public static void logInfoTagged(String tag,String msg) {
		if(verboseEnabled){
			Log.i(tag, msg);
		}
	}

	public static void logErrorTagged(String tag, String msg) {
		if(verboseEnabled){
			Log.e(tag, msg);
		}
	}

	/**
	 * Logs the number as decimal text under logTag at debug level.
	 */
	public static void logIntDebug(int msg) {
		if(debugEnabled){
			Log.d(logTag,Integer.toString(msg));
		}
	}

	public static void logErrorTaggedDebug(String tag, String msg) {
		if(debugEnabled){
			Log.e(tag, msg);
		}
	}

	public static void logErrorTaggedAlt(String tag, String msg) {
		if(debugEnabled){
			Log.e(tag, msg);
		}
	}

	public static void logDebugTagged(String tag,String msg) {
		if(debugEnabled){
			Log.d(tag, msg);
		}
	}
	public static void logInfoTaggedDebug(String tag,String msg) {
		if(debugEnabled){
			Log.i(tag, msg);
		}
	}
	public static void logIntTagged(String tag,int msg) {
		if(debugEnabled){
			Log.d(tag,Integer.toString(msg));
		}
	}

}
