/*
 * Drives a receipt printer through command objects: each public operation builds a command and
 * sends it with the inherited execute or executeWithTimeout. Print data travels in a MacCommand
 * whose first byte picks the mode: 0x4D bitmap rows, 0x5A text or raw bytes, 0x4A byte scripts,
 * 0x60 text scripts. Bitmaps wider than 384 dots are scaled down, laid on white, thresholded to
 * black or white, packed one bit per dot behind a six-byte header and sent in row batches of at
 * most bufferSize bytes. Script printing writes the named bitmaps as PNG files into
 * PRINT_BITMAP_DIR, rewrites the script's path placeholders to those files, sends the script, and
 * empties the directory before and after.
 */
package com.newland.printer.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ThumbnailUtils;

import com.newland.device.util.AssetFileCopier;
import com.newland.device.util.FileUtils;
import com.newland.printer.DensityCommand;
import com.newland.printer.FontSettingCommand;
import com.newland.printer.InitCommand;
import com.newland.printer.LineSpaceCommand;
import com.newland.printer.MacCommand;
import com.newland.printer.StatusCommand;
import com.newland.printer.ThrowCommand;
import com.newland.printer.WordStockCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDeviceModule;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.command.CommandFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapPrinter extends BaseDeviceModule implements Printer {
    /**
     * Covers only the RGB bits, so toPrintBytes treats any pixel whose red, green and blue are all
     * 0xFF as white, whatever its alpha.
     */
    public int whiteMask = 0x00FFFFFF;
    /**
     * Upper limit in bytes for one bitmap batch, including rows only; getChunkSize returns it and
     * print(int, Bitmap, ...) divides it by the row size to get rows per batch.
     */
    public int bufferSize = 1024;
    public DeviceLogger logger = DeviceLoggerFactory.getLogger(BitmapPrinter.class);

    public BitmapPrinter(DeviceContext context) {
        super(context);
    }

    /**
     * Lets the caller set the batch byte limit used when bitmaps are split across several 0x4D
     * commands.
     */
    public BitmapPrinter(DeviceContext context, int bufferSize) {
        super(context);
        this.bufferSize = bufferSize;
    }

    /**
     * 构建打印报文头
     *
     * @param height    总行数
     * @param width     图片宽度
     * @param threshold 报文头第三个字段的值
     */
    private byte[] buildHeader(int height, int width, int threshold) {
        // The array holds the header plus every row's dot bits, all zero at first; toPrintBytes
        // then only sets bits for dark dots. For width 384 and height 21 that is 48 * 21 + 6 =
        // 1014 bytes.
        byte[] ret = new byte[bytesPerRow(width) * height + 6];
        Arrays.fill(ret, (byte) 0);
        // Each value is padded to four decimal digits before conversion, so values above 9999 do
        // not fit the two header bytes it fills.
        byte[] widthBytes = ISOUtils.str2bcd(ISOUtils.padleft("" + width, 4, '0'), true);
        byte[] heightBytes = ISOUtils.str2bcd(ISOUtils.padleft("" + height, 4, '0'), true);
        byte[] thresholdBytes = ISOUtils.str2bcd(ISOUtils.padleft("" + threshold, 4, '0'), true);
        // Header layout: bytes 0-1 width, 2-3 row count, 4-5 the third field; pixel data starts at
        // offset 6, matching byteIndex.
        System.arraycopy(widthBytes, 0, ret, 0, 2);
        System.arraycopy(heightBytes, 0, ret, 2, 2);
        System.arraycopy(thresholdBytes, 0, ret, 4, 2);
        return ret;
    }

    @Override
    public void setFontType(LiteralType type, FontSettingScope scope, FontType fontType) {
        execute(new FontSettingCommand(type, scope, fontType));
    }


    @Override
    public void setWordStock(WordStockType wordStockTpe) {
        execute(new WordStockCommand(wordStockTpe));
    }


    @Override
    public PrinterStatus getStatus() {
        return ((StatusCommand.StatusResponse) execute(new StatusCommand())).getPrinterStatus();
    }


    @Override
    public Boolean setBitmapThreshold(int threshold) {
        // Returns false and sends nothing; the thresholds actually applied are fixed in binarize
        // (95) and in the byte-script path (100).
        return false;
    }


    @Override
    public void setDensity(int density) {
        execute(new DensityCommand(density));
    }


    @Override
    public PrinterResult print(int lineIndex, Bitmap bmp, long timeout, TimeUnit timeUnit) {
        // If binarize throws, grayBmp still points at the caller's bitmap, so the finally block
        // recycles that one.
        Bitmap grayBmp = bmp;
        try {
            // 灰度图片颜色二值化设置
            grayBmp = binarize(bmp);
            int height = grayBmp.getHeight(); // 总行数
            int width = grayBmp.getWidth();
            // Example: bufferSize 1024 and width 384 give 48 bytes per row, so each batch carries
            // 1024 / 48 = 21 rows.
            int step = getChunkSize() / bytesPerRow(width); // 拆分打印时每批行数
            // 1~n分段打印
            for (int y = 0; y <= height; y = y + step) {
                // Tracing height 50 with step 21: batches start at rows 0 and 21, then at y = 42
                // the test 63 >= 50 sends the remaining 8 rows and returns.
                if (y + step >= height) { // 最后一次打印
                    byte[] printTask = toPrintBytes(grayBmp, y, height - y, width, lineIndex);
                    // Only the response to the final batch is turned into the returned
                    // PrinterResult.
                    return ((MacCommand.MacResponse) executeWithTimeout(new MacCommand((byte) 0x4D, PrintContext.defaultContext(), printTask), timeout, timeUnit)).getPrintResult();
                }
                byte[] printTask = toPrintBytes(grayBmp, y, step, width, lineIndex);
                // The responses to earlier batches are not inspected.
                executeWithTimeout(new MacCommand((byte) 0x4D, PrintContext.defaultContext(), printTask), timeout, timeUnit);
            }
            return null;
        } finally {
            // Recycles the binarized copy made by binarize, not the bitmap passed in.
            if (!grayBmp.isRecycled()) {
                grayBmp.recycle();
                System.gc();
            }
        }
    }

    /**
     * @param bmp      待打印对象
     * @param yMin     起始纵坐标
     * @param height   本次打印的行数
     * @param width    图片宽度
     * @param matchVal 报文头第三个字段的值
     */
    public byte[] toPrintBytes(Bitmap bmp, int yMin, int height, int width, int matchVal) {
        // Rows yMin to yMin + height - 1 of the bitmap become rows 0 to height - 1 of the batch,
        // so every batch carries its own header.
        byte[] ret = buildHeader(height, width, matchVal);
        for (int y = yMin; y < yMin + height; y++) {
            for (int x = 0; x < width; x++) {
                int index = byteIndex(x, y - yMin, width);
                int bitIndex = bitIndex(x);
                // White dots leave their bit at zero; every other colour prints as a dark dot.
                if ((bmp.getPixel(x, y) & whiteMask) == whiteMask) {    // 如果该点为白
                    continue;
                }
                // Sets the dot's bit inside the row byte chosen by byteIndex and bitIndex.
                ret[index] |= (1 << bitIndex);
                ret[index] = (byte) (ret[index] & 0xFF);
            }
        }
        return ret;
    }

    /**
     * 计算行数据字节数
     * 每字节8位 每1行点数若非为8整数倍会在最后字节的末尾补0
     */
    public int bytesPerRow(int width) {
        // Rows are padded to whole bytes: width 384 gives 48, width 385 gives 49, with the unused
        // low bits of the last byte left zero.
        if (width % 8 == 0) {
            return width / 8;
        }
        return width / 8 + 1;
    }

    /**
     * 计算该像素在打印报文中的索引
     *
     * @param x     像素的横坐标
     * @param y     像素的纵坐标
     * @param width 打印宽度
     * @return 打印报文中的对应字节索引
     */
    private int byteIndex(int x, int y, int width) {
        // Skips the six header bytes. Example: x 9, y 2, width 384 gives 2 * 48 + 1 + 6 = 103.
        return y * bytesPerRow(width) + x / 8 + 6;
    }

    /**
     * @return 像素在该字节中的位索引
     */
    private int bitIndex(int x) {
        // Most significant bit first: x 0 maps to bit 7, x 7 to bit 0, x 9 to bit 6 of the next
        // byte.
        return 7 - x % 8;
    }

    /**
     * 每批打印数据的字节上限
     */
    public int getChunkSize() {
        return bufferSize;
    }

    @Override
    public PrinterResult print(String text, long timeout, TimeUnit timeUnit) {
        // A null text returns SUCCESS without sending any command.
        if (text == null) {
            return PrinterResult.SUCCESS;
        }
        byte[] printText = null;
        try {
            // Text is sent as GBK bytes; a failure to encode is rethrown as a DeviceRTException
            // with code -105.
            printText = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            throw new DeviceRTException(-105, e.getMessage(), e);
        }
        return ((MacCommand.MacResponse) executeWithTimeout(new MacCommand((byte) 0x5A, PrintContext.defaultContext(), printText), timeout, timeUnit)).getPrintResult();
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_PRINTER;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public void init() {
        execute(new InitCommand());
    }


    @Override
    public void setLineSpace(int pixel) {
        execute(new LineSpaceCommand(pixel));
    }


    @Override
    public void paperThrow(ThrowType throwType, int value) {
        execute(new ThrowCommand(throwType, value));
    }

    @Override
    public PrinterResult printByScript(PrintContext context, byte[] scriptBytes, long timeout, TimeUnit timeUnit) {
        // Null or empty scripts report SUCCESS without contacting the printer.
        if (scriptBytes == null || scriptBytes.length == 0) {
            return PrinterResult.SUCCESS;
        }
        return ((MacCommand.MacResponse) executeWithTimeout(new MacCommand((byte) 0x4A, context, scriptBytes), timeout, timeUnit)).getPrintResult();
    }

    @Override
    public void print(Bitmap bitmap, long timeout, TimeUnit timeUnit) {
        // Scaling keeps the aspect ratio, so after this the width is at most 384.
        if (bitmap != null && bitmap.getWidth() > 384) {
            bitmap = scaleBitmap(bitmap, 384);
        }

        // Centres the image in the 384-dot line: a 300-wide bitmap gives (384 - 300) / 2 = 42. The
        // margin is passed as lineIndex, which toPrintBytes writes into the header's third field.
        int leftMargin = (384 - bitmap.getWidth()) / 2;
        print(leftMargin, bitmap, timeout, timeUnit);
    }

    @Override
    public PrinterResult printByScript(PrintContext context, String script, Map<String, Bitmap> map, long timeout, TimeUnit timeUnit) {
        if (script == null || script.equals("")) {
            return PrinterResult.SUCCESS;
        }
        MacCommand.MacResponse response;
        try {
            // Empties the cache so files from an earlier job cannot be matched by this script.
            deleteRecursive(new File(PRINT_BITMAP_DIR));   // 每次系统打印前删除缓存文件

            MacCommand command;
            if (map != null) {
                Set<Entry<String, Bitmap>> set = map.entrySet();
                for (Entry<String, Bitmap> entry : set) {
                    String name = entry.getKey();
                    Bitmap val = entry.getValue();
                    if (val != null && val.getWidth() > 384) {
                        val = scaleBitmap(val, 384);
                    }

                    // The directory is made readable, writable and executable by every user; each
                    // PNG is world-readable but writable only by its owner.
                    File photoDir = new File(PRINT_BITMAP_DIR);
                    if (!photoDir.exists()) {
                        photoDir.mkdirs();
                        photoDir.setWritable(true, false);
                        photoDir.setReadable(true, false);
                        photoDir.setExecutable(true, false);
                    }
                    // createTempFile gives each bitmap a unique name, so two keys never overwrite
                    // one file.
                    File photo = File.createTempFile("bitmap", ".png", photoDir);
                    photo.setWritable(true, true);
                    photo.setReadable(true, false);
                    photo.setExecutable(true, false);
                    FileOutputStream fos = new FileOutputStream(photo);
                    // A null map value fails here, and the catch block turns that into
                    // GENERAL_ERROR.
                    val.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // Placeholders are matched with their trailing newline, so "path:logo\n" is
                    // replaced but "path:logo2\n" is not touched by key "logo".
                    if (script.indexOf("path:" + name + "\n") != -1) {
                        script = script.replace("path:" + name + "\n", "path:" + photo.getAbsolutePath() + "\n");
                    }
                    if (script.indexOf("path:yz:0;" + name + "\n") != -1) {
                        script = script.replace("path:yz:0;" + name + "\n", "path:yz:0;" + photo.getAbsolutePath() + "\n");
                    }

                    // Catches any other "path:yz:<options>" prefix. Example: for key "logo",
                    // "path:yz:1;logo\n" yields prefix "path:yz:1;" and becomes "path:yz:1;" plus
                    // the file path. The lazy .* does not cross a newline.
                    Pattern r = Pattern.compile("path:yz:.*?" + Pattern.quote(name));
                    Matcher m = r.matcher(script);
                    while (m.find()) {
                        String findString = m.group().substring(0, m.group().length() - name.length());
                        script = script.replace(findString + name + "\n", findString + photo.getAbsolutePath() + "\n");
                    }
                }
                // Text scripts are sent as UTF-8 with mode 0x60, unlike the byte-script methods,
                // which use GBK and 0x4A.
                command = new MacCommand((byte) 0x60, context, script.getBytes("UTF-8"));
            } else {
                command = new MacCommand((byte) 0x60, context, script.getBytes("UTF-8"));
            }
            response = (MacCommand.MacResponse) executeWithTimeout(command,
                    timeout, timeUnit);
            // After the command returns, the bitmaps still in the map are recycled, so callers
            // must not reuse them.
            if (map != null) {
                Set<Entry<String, Bitmap>> set = map.entrySet();
                Iterator<Entry<String, Bitmap>> it = set.iterator();
                while (it.hasNext()) {
                    Bitmap val = it.next().getValue();
                    if (!val.isRecycled()) {
                        val.recycle();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including I/O, encoding or a null bitmap, reports GENERAL_ERROR rather
            // than throwing.
            e.printStackTrace();
            return PrinterResult.GENERAL_ERROR;
        } finally {
            // Runs on success and failure alike, so written PNGs never outlive the call.
            deleteRecursive(new File(PRINT_BITMAP_DIR));   // 每次系统打印结束后删除缓存文件
            System.gc();
        }
        return response.getPrintResult();
    }

    public static final String PRINT_BITMAP_DIR = "/data/share/printBitmap";

    /**
     * 递归删除文件夹下的文件
     */
    public void deleteRecursive(File fileOrDirectory) {
        // Deletes only files; directories, including PRINT_BITMAP_DIR itself, are walked but kept.
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else {
                String[] files = fileOrDirectory.list();
                for (String file : files) {
                    File delFile = new File(fileOrDirectory.getAbsolutePath() + "/" + file);
                    deleteRecursive(delFile);
                }
            }
        }
    }

    /**
     * bitmap缩放至指定宽度
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int width) {
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();
        // One factor is used for both axes. Example: 576 x 200 scaled to 384 uses 0.667 and yields
        // about 384 x 133.
        float scaleWidth = ((float) width / bitWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);// 长和宽放大缩小的比例
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHeight, matrix, true);
        return resizeBitmap;
    }

    @Override
    public PrinterResult printByScript(PrintContext context, byte[] scriptBytes, Map<String, Bitmap> map, long timeout, TimeUnit timeUnit) {
        if (scriptBytes == null || scriptBytes.length == 0) {
            return PrinterResult.SUCCESS;
        }
        try {
            deleteRecursive(new File(PRINT_BITMAP_DIR));   // 每次系统打印前删除缓存文件
            CommandFuture response;
            // The script is decoded as GBK so path placeholders can be replaced as text, then
            // re-encoded as GBK for sending.
            String script = new String(scriptBytes, "GBK");
            if (map != null) {
                Set<Entry<String, Bitmap>> set = map.entrySet();
                for (Entry<String, Bitmap> entry : set) {
                    String name = entry.getKey();
                    Bitmap bitmap = entry.getValue();
                    if (bitmap != null && bitmap.getWidth() > 384) {
                        bitmap = scaleBitmap(bitmap, 384);
                    }
                    // Width and height are passed as the bitmap's own size, so the thumbnail step
                    // keeps its dimensions and only the black-and-white conversion takes effect.
                    bitmap = binarizeThumbnail(bitmap, bitmap.getWidth(), bitmap.getHeight(), 100);
                    File photoDir = new File(PRINT_BITMAP_DIR);
                    if (!photoDir.exists()) {
                        photoDir.mkdirs();
                        photoDir.setWritable(true, false);
                        photoDir.setReadable(true, false);
                        photoDir.setExecutable(true, false);
                    }
                    File photo = File.createTempFile("bitmap", ".png", photoDir);
                    photo.setWritable(true, true);
                    photo.setReadable(true, false);
                    photo.setExecutable(true, false);
                    FileOutputStream fos = new FileOutputStream(photo);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The scaled, binarized bitmap is recycled as soon as its PNG is written; it
                    // is always a new bitmap, so the caller's map values stay usable.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // Only the plain "path:<name>\n" form is rewritten here; the yz forms handled
                    // by the text-script method are left as they are.
                    if (script.indexOf("path:" + name + "\n") != -1) {
                        script = script.replace("path:" + name + "\n", "path:" + photo.getAbsolutePath() + "\n");
                    }
                }

                response = executeWithTimeout(new MacCommand((byte) 0x4A, context, script.getBytes("GBK")), timeout, timeUnit);
            } else {
                // Without a map the caller's bytes are sent unchanged, without the GBK round trip.
                response = executeWithTimeout(new MacCommand((byte) 0x4A, context, scriptBytes), timeout, timeUnit);
            }
            return ((MacCommand.MacResponse) response).getPrintResult();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            deleteRecursive(new File(PRINT_BITMAP_DIR));   // 每次系统打印结束后删除缓存文件
            System.gc();
        }
        return PrinterResult.GENERAL_ERROR;
    }


    public Bitmap binarizeThumbnail(Bitmap bitmap, int width, int height, int threshHoldColor) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        // Pixels are stored row-major: the pixel at (j, i) sits at index bmpWidth * i + j.
        int[] pixels = new int[bmpWidth * bmpHeight]; // 通过位图的大小创建像素点数组
        bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                int index = bmpWidth * i + j;
                int pix = pixels[index];
                // The shift sign-extends, but shifting back by 24 at the recombination restores
                // the original alpha byte.
                int alpha0 = (pix & 0xFF000000) >> 24;
                int red = (pix & 0x00FF0000) >> 16;
                int green = (pix & 0x0000FF00) >> 8;
                int blue = (pix & 0x000000FF);
                // Each channel is cut independently: above the threshold it becomes 255, otherwise
                // 0.
                if (red > threshHoldColor) {
                    red = 255;
                } else {
                    red = 0;
                }
                if (blue > threshHoldColor) {
                    blue = 255;
                } else {
                    blue = 0;
                }
                if (green > threshHoldColor) {
                    green = 255;
                } else {
                    green = 0;
                }
                pixels[index] = alpha0 << 24 | red << 16 | green << 8 | blue;
                // Only an opaque pixel with all three channels above the threshold stays white.
                // Example at threshold 100: (120, 200, 90) has blue 90, so it turns black; fully
                // transparent pixels also turn black.
                if (pixels[index] == Color.WHITE) {
                    pixels[index] = Color.WHITE;
                } else {
                    pixels[index] = Color.BLACK;
                }
            }
        }
        Bitmap newBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        newBmp.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        newBmp = ThumbnailUtils.extractThumbnail(newBmp, width, height);
        return newBmp;
    }

    @Override
    public void autoSetThreshold(boolean autoThreshHold) {
        //do nothing
    }

    @Override
    public PrinterResult print(PrintContext context, byte[] scriptBytes, long timeout, TimeUnit timeUnit) {
        if (scriptBytes == null || scriptBytes.length == 0) {
            return PrinterResult.SUCCESS;
        }
        return ((MacCommand.MacResponse) executeWithTimeout(new MacCommand((byte) 0x5A, context, scriptBytes), timeout, timeUnit)).getPrintResult();
    }

    @Override
    public PrinterResult checkThenPrint(PrintContext context, byte[] scriptBytes, long timeout, TimeUnit timeUnit) {
        if (scriptBytes == null || scriptBytes.length == 0) {
            return PrinterResult.SUCCESS;
        }
        // Repeats the empty check and then behaves exactly like print(context, scriptBytes, ...),
        // sending mode 0x5A.
        return print(context, scriptBytes, timeout, timeUnit);
    }

    public Bitmap binarize(Bitmap bmp) {
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        // The image is first laid on opaque white so transparent areas read as white, then copied
        // into a mutable ARGB_8888 bitmap that can be edited in place.
        Bitmap white = drawOnWhite(bmp);
        Bitmap grayImg = white.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = grayImg.getPixel(x, y);

                int alpha = pixel & 0xFF000000;
                int red = (pixel & 0x00FF0000) >> 16;
                int green = (pixel & 0x0000FF00) >> 8;
                int blue = pixel & 0x000000FF;
                // Weighted brightness cut at 95. Example: (200, 50, 50) gives 60 + 29.5 + 5.5 =
                // 95, which prints black; (100, 100, 100) gives 100 and prints white.
                int gray = (int) ((float) red * 0.3 + (float) green * 0.59 + blue * 0.11);
                if (gray <= 95) {
                    gray = 0;
                } else {
                    gray = 255;
                }

                // use 32-bit pixel to create a new bitmap
                //the new bitmap is also gray bitmap
                int newPiexl = alpha | (gray << 16) | (gray << 8) | gray;

                // The alpha byte is kept and red, green and blue all get the same 0 or 255 value.
                grayImg.setPixel(x, y, newPiexl);
            }
        }
        return grayImg;
    }

    /**
     * 统一到白底处理
     */
    public Bitmap drawOnWhite(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        // Fills a same-size canvas with white and draws the original over it, so any transparency
        // blends toward white.
        Bitmap white = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(white);
        int color = Color.WHITE;
        canvas.drawColor(color);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(origin, new Rect(0, 0, width, height), dst, null);
        return white;
    }


    @Override
    public String getFontsPath(Context context, String fontName, boolean assetsDir) {
        if (fontName != null && context != null) {
            try {
                String filePath = null;
                boolean isFileOK = false;
                if (assetsDir) {
                    // Font files from assets are kept in a "fonts" folder under the app's files
                    // directory.
                    filePath = context.getFilesDir() + File.separator
                            + "fonts" + File.separator;  //文件存储路径
                    File fontsDir = new File(filePath);
                    if (!fontsDir.exists()) {
                        // mkdir creates only this one level, which relies on the app's files
                        // directory already existing.
                        boolean isFont = fontsDir.mkdir();
                        if (!isFont) {
                            logger.error("mkdir fonts fails!!!");
                            return null;
                        }
                    }
                    //检查文件是否存在，未存在则从assets拷贝
                    File file = new File(filePath + fontName);
                    // A missing font is copied from the app's assets under the same name; if the
                    // asset cannot be opened the method returns null.
                    if (!FileUtils.exists(file)) {
                        logger.debug("" + file + " is not exists ");
                        InputStream inputStream = null;
                        try {
                            inputStream = context.getAssets().open(fontName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                        //拷贝文件
                        isFileOK = AssetFileCopier.copy(file, inputStream);
                    } else {
                        isFileOK = true;
                    }
                    filePath = filePath + fontName;
                } else {
                    // Without assets the font must already exist in the system fonts folder;
                    // nothing is copied.
                    filePath = "/system/fonts/" + fontName;
                    isFileOK = FileUtils.fileExists(filePath);
                }

                if (isFileOK) {
                    //文件已存在
                    logger.debug("setFonts file is exists ! fileName=" + filePath);

                    File file = new File(filePath);
                    // Makes the font world-readable before returning its full path.
                    file.setWritable(true, true);
                    file.setReadable(true, false);
                    file.setExecutable(true, false);
                    return filePath;
                } else {
                    logger.error("setFonts failed isAssetsDir" + assetsDir + " isFileOK=" + isFileOK);
                }
            } catch (Exception e) {
                // Any other failure is printed and the method falls through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean deleteFontsFile(Context context, String[] fontName) {
        if (context != null && fontName != null) {
            try {
                // Every name whose file exists is deleted. The method returns true only if at
                // least one file existed and every deletion succeeded. It returns false if none of
                // the files exist.
                boolean found = false;
                boolean deleted = true;
                for (int i = 0; i < fontName.length; i++) {
                    // Names are resolved only under the app's "fonts" folder, the same place
                    // getFontsPath copies assets to.
                    String fileDir = context.getFilesDir() + File.separator
                            + "fonts" + File.separator;  //文件存储路径
                    File file = new File(fileDir + fontName[i]);
                    if (FileUtils.exists(file)) {
                        found = true;
                        // Combining with &= records any failed deletion while still attempting the
                        // remaining names.
                        deleted &= file.delete();
                    } else {
                        continue;
                    }
                }
                return found && deleted;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
