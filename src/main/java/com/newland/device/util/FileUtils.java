/*
 * Null-safe existence checks: exists accepts directories, while fileExists accepts only regular
 * files.
 */
package com.newland.device.util;

import java.io.File;

public class FileUtils
{
	public static boolean exists(File file)
	{
		return file != null && file.exists();
	}

	public static boolean fileExists(String path)
	{
		return path != null && new File(path).isFile();
	}
}
