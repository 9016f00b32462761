/*
 * Copies an input stream into a file in 4 KB chunks. Any I/O failure is reported as false instead
 * of being thrown, and the input stream is closed on every path, so the caller must not reuse it.
 */
package com.newland.device.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFileCopier
{
	/**
	 * Copies the stream into the file and closes the stream.
	 *
	 * @return whether the whole stream was written
	 */
	public static boolean copy(File file, InputStream in)
	{
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			// read may return fewer than 4096 bytes, so only the first n bytes of each read are
			// written.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e)
		{
			// A failure partway through can leave a partly written file behind.
			e.printStackTrace();
			return false;
		} finally
		{
			try
			{
				in.close();
				if (out != null)
				{
					out.close();
				}
			} catch (IOException ignore)
			{
			}
		}
	}
}
