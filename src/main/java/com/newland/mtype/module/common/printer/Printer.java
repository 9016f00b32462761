/*
 * Interface to the printer, covering font, density, threshold and spacing settings, status, paper
 * feed, and printing of text, bitmaps or scripts. Print calls take a timeout with its unit and
 * mostly return a PrinterResult. The script forms also take a PrintContext for the MAC check and,
 * in some overloads, a map of bitmaps keyed by name.
 */
package com.newland.mtype.module.common.printer;

import android.content.Context;
import android.graphics.Bitmap;
import com.newland.mtype.ModuleType;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The printer module.
 */
public interface Printer {

	void setFontType(LiteralType type, FontSettingScope scope, FontType fontType);

	void setWordStock(WordStockType wordStockTpe);

	PrinterStatus getStatus();

	/**
	 * Works together with autoSetThreshold, which also concerns the bitmap threshold.
	 */
	Boolean setBitmapThreshold(int threshold);

	void setDensity(int density);

	PrinterResult print(int lineIndex, Bitmap bmp, long timeout, TimeUnit timeUnit);

	PrinterResult print(String text, long timeout, TimeUnit timeUnit);

	ModuleType getStandardModuleType();

	String getExModuleType();

	boolean isStandardModule();

	void init();

	void setLineSpace(int pixel);

	void paperThrow(ThrowType throwType, int value);

	PrinterResult printByScript(PrintContext context, byte[] scriptBytes, long timeout, TimeUnit timeUnit);

	/**
	 * Unlike the other print calls, this bitmap form returns nothing.
	 */
	void print(Bitmap bitmap, long timeout, TimeUnit timeUnit);

	PrinterResult printByScript(PrintContext context, String script, Map<String, Bitmap> map, long timeout, TimeUnit timeUnit);

	PrinterResult printByScript(PrintContext context, byte[] scriptBytes, Map<String, Bitmap> map, long timeout, TimeUnit timeUnit);

	void autoSetThreshold(boolean autoThreshHold);

	PrinterResult print(PrintContext context, byte[] scriptBytes, long timeout, TimeUnit timeUnit);

	PrinterResult checkThenPrint(PrintContext context, byte[] scriptBytes, long timeout, TimeUnit timeUnit);

	String getFontsPath(Context context, String fontName, boolean assetsDir);

	boolean deleteFontsFile(Context context, String[] fontName);
}
