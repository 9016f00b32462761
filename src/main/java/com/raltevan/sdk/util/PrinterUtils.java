/*
 * Lays out receipt lines for fixed-width printing and renders simple receipt images. Most methods
 * fill a line of a given character width by placing values in columns with runs of spaces. Long
 * values are first shortened to a head, dots and a tail. setFontStyleNormal and setSmallfont
 * append printer directive lines to a caller's StringBuffer. createReceiptBitmap draws one bold
 * centred line on a white bitmap, and getresizedimage scales a logo. All methods are static and
 * the class holds no state.
 */
package com.raltevan.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.raltevan.sdk.interfaces.ReceiptConst;

/**
 * This is a utility for firmware printer
 * 
 *
 */
public class PrinterUtils {
	
	
	/**
	 * The bitmap is always 600 px wide, and the text is centred at x=300 with its baseline at
	 * height/2.
	 */
	public static Bitmap createReceiptBitmap(int height, float textSize, String value) {
		// drawText places the baseline at y, so the glyphs sit above the vertical middle. height/2
		// is integer division, so a height of 41 puts the baseline at 20.
		Bitmap bm = Bitmap.createBitmap(600, height, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Align.CENTER);
		canvas.drawText(value, 300, height/2, paint);
		return bm;
	}


	/**
	 * strvalue1 starts at the left and strvalue2 ends at column len-13; sdurationtime then ends at
	 * column len. For example, with len 32, "Card", "Amount" and "Time", the inner width is 19, so
	 * the line is "Card" + 9 spaces + "Amount" + 9 spaces + "Time", 32 characters.
	 */
	public static String getconcatenatesHeading(String strvalue1,String strvalue2, String sdurationtime,int len)
	{
		StringBuffer sb= new StringBuffer();
		int diff=0;
		int printlen=len;
		int totallen=strvalue1.length()+strvalue2.length();

		//hardcoded;
		len=len-13;
		// The first value is shortened to 2 + ".." + 2 characters only when the pair overflows the
		// inner width and strvalue2 is longer than 6. A first value shorter than 2 characters
		// would make substring throw here.
		if(totallen>len)
		{
			if(strvalue2.length()>6)
			{
				strvalue1=strvalue1.substring(0,2)+".."+strvalue1.substring(strvalue1.length()-2, strvalue1.length());
			}
		}
		// Any first value over 13 characters becomes 6 characters, so "ABCDEFGHIJKLMN" becomes
		// "AB..MN".
		if(strvalue1.length()>13){
			strvalue1=strvalue1.substring(0,2)+".."+strvalue1.substring(strvalue1.length()-2, strvalue1.length());
		}

		totallen=strvalue1.length()+strvalue2.length();
		sb.append(strvalue1);

		// When the pair does not fit, the two values are joined with no space between them.
		if(totallen<len)
		{
			diff=len-(totallen);
			for(int i=0;i<diff;i++)
			{
				sb.append(" ");
			}
			sb.append(strvalue2);
		}else{
			sb.append(strvalue2);
		}

		// A duration of up to 12 characters is right-aligned at printlen. If the line already
		// passes that column, diffttl goes to zero or below and no spaces are added. A longer
		// duration gets just one separating space.
		if(sdurationtime.length()<=12){
			int diffttl=len+sdurationtime.length();

			diffttl=printlen-diffttl;

			for(int j=0; j<diffttl;j++){
				sb.append(" ");
			}
			sb.append(sdurationtime);
		}else{
			sb.append(" ");
			sb.append(sdurationtime);
		}
		return sb.toString();
	}

	//concatenation of string values for temination of receipt
	public static String getconcatenatestrings(String strfirstvalue, String strsecondvalue,String sduration,int printlen){
		// This works like getconcatenatesHeading but reserves 14 columns for the duration. It also
		// always shortens long values before the layout: second values over 12 characters and
		// first values over 6.
		StringBuffer sb= new StringBuffer();
		int diff=0;
		int len=printlen;
		if(strsecondvalue.length()>12){
			// The result is 3 + "..." + the last 6 characters, 12 in all, so the second value must
			// be at least 6 characters long to reach this point.
			strsecondvalue=strsecondvalue.substring(0, 3)+"..."+strsecondvalue.substring(strsecondvalue.length()-6, strsecondvalue.length());

		}
		if(strfirstvalue.length()>6){
			strfirstvalue=strfirstvalue.substring(0, 2)+".."+strfirstvalue.substring(strfirstvalue.length()-2, strfirstvalue.length());
		}
		len=len-14;
		int totallen= strfirstvalue.length()+strsecondvalue.length();
		sb.append(strfirstvalue);
		if(totallen<len)
		{
			diff=len-(totallen);
			for(int i=0; i<diff;i++){
				sb.append(" ");
			}
			sb.append(strsecondvalue);
		}else{
			sb.append(strsecondvalue);
		}

		if(sduration.length()<=12){
			int diffttl=len+sduration.length();

			diffttl=printlen-diffttl;

			for(int j=0; j<diffttl;j++){
				sb.append(" ");
			}
			sb.append(sduration);
		}else{
			sb.append(" ");
			sb.append(sduration);
		}

		return sb.toString();
	}

	/**
	 * The two strings are joined with a single space and nothing is padded.
	 */
	public static String getfinalString(String strconcanatevalue,String strfinal )
	{
		StringBuffer sb= new StringBuffer();
		sb.append(strconcanatevalue);
		sb.append(" ");
		sb.append(strfinal);
		return sb.toString();
	}

	public static Bitmap getresizedimage(Bitmap receiptLogo){
		// The logo is forced to 384x120 whatever its aspect ratio. Passing false turns off
		// bilinear filtering.
		Bitmap resizedbitmap = Bitmap.createScaledBitmap(receiptLogo,384, 120, false);
		return resizedbitmap;
	}
	/**
	 * Appends three directive lines, the last being "!asc n". setSmallfont appends the same lines
	 * except it ends with "!asc sn", and it returns the buffer for chaining.
	 */
	public static void setFontStyleNormal(StringBuffer strforn2000){
		strforn2000.append("!hz l\n !asc l\n");
		strforn2000.append("!yspace 3\n");
		strforn2000.append("!asc n\n");
	}

	/**
	 * @param strforn2000
	 * @return
	 */
	public static StringBuffer setSmallfont(StringBuffer strforn2000) {
		strforn2000.append("!hz l\n !asc l\n");
		strforn2000.append("!yspace 3\n");
		strforn2000.append("!asc sn\n");
		return strforn2000;
	}

	/**
	 * Each of the two gaps gets (printlen - total length)/2 spaces. With printlen 32 and "Qty",
	 * "Price", "Total" (13 characters), each gap is 9, so the line is 31 characters; the odd
	 * remainder is dropped. If the values reach printlen, the gap count is zero or negative and
	 * the values run together.
	 */
	public static String getfinalString(String strfirstvalue, String strsecondvalue, String strthirdvalue, int printlen) {
		int len=0;
		int firststringlen=strfirstvalue.length();
		int secondstringlen=strsecondvalue.length();
		int meanstringlen=strthirdvalue.length();

		int len1=firststringlen+secondstringlen+meanstringlen;
		int len2=printlen-len1;
		len=len2/2;

		StringBuffer sb=new StringBuffer();
		sb.append(strfirstvalue);
		for(int i=0;i<len;i++)
			sb.append(" ");
		sb.append(strsecondvalue);

		if(len1<printlen)
		{
			for(int j=0; j<len;j++){
				sb.append(" ");
			}
			sb.append(strthirdvalue);

		}else{
			sb.append(strthirdvalue);
		}
		return sb.toString();

	}
	/**
	 * [1][2][3][4][5]
	 * @param strfirstvalue value of first column
	 * @param strsecondvalue value of second column
	 * @param strthirdvalue value of third column
	 * @param strmidval1 first middle column value 
	 * @param strmidval2 second middle column value 
	 * @param strforth value of forth column
	 * @param spaces line width in characters for the chosen font
	 * @return
	 */
	public static String getfinalString(String strfirstvalue, String strsecondvalue, String strthirdvalue, String strmidval1,String strmidval2, String strforth, int spaces) {
		// Only strmidval1, strmidval2 and strforth are written; the first three values only fix
		// the columns, using the gap rule of the three-column overload. With spaces 32 and "Qty",
		// "Price", "Total", midstartpos is 3+5+9 = 17. "2" then 11 spaces then "10.00" ends at
		// column 17, under the end of "Price". "20.00" gets 32-5-17 = 10 spaces, so it ends at
		// column 32.
		int diff=0;
		int firststringlen=strfirstvalue.length();
		int secondstringlen=strsecondvalue.length();
		int meanstringlen=strthirdvalue.length();

		int len1=firststringlen+secondstringlen+meanstringlen;
		int midstartpos=firststringlen+secondstringlen+((spaces-len1)/2);
		int midstartlen=midstartpos-(strmidval1.length()+strmidval2.length());
		diff=spaces-strforth.length()-midstartpos;
		StringBuffer sb=new StringBuffer();
		sb.append(strmidval1);
		for(int j=0; j<midstartlen;j++){
			sb.append(" ");
		}
		sb.append(strmidval2);

		if(len1<spaces)
		{
			for(int i=0;i<diff;i++)
				sb.append(" ");
			sb.append(strforth);
		}else{
			sb.append(strforth);
		}
		return sb.toString();
	}
	
	/**
	 * This method is used to add two values samesplayed one line
	 * always appned the first line with left space
	 * @param strfirstvalue
	 * @param strsecondvalue
	 * @param printlen
	 * @return
	 */
	public static String getconcatenatestrings(String strfirstvalue, String strsecondvalue,int printlen){
		// First values over 18 characters become 3 + "..." + the last 12, which is exactly 18. The
		// second value is then right-aligned so the line ends at printlen.
		StringBuffer sb= new StringBuffer();
		int diff=0;
		int len=printlen;
		if(strfirstvalue.length()>18){
			strfirstvalue=strfirstvalue.substring(0, 3)+"..."+strfirstvalue.substring(strfirstvalue.length()-12, strfirstvalue.length());
		}
		int totallen= strfirstvalue.length()+strsecondvalue.length();
		sb.append(strfirstvalue);
		if(totallen<len)
		{
			diff=len-(totallen);
			for(int i=0; i<diff;i++){
				sb.append(" ");
			}
			sb.append(strsecondvalue);
		}else{
			sb.append(strsecondvalue);
		}
		return sb.toString();
	}
	
	
	
	/**
	 * This method is used to add two values samesplayed one line
	 * always appned the first line with left space
	 * @param strfirstvalue
	 * @param strsecondvalue
	 * @param printlen
	 * @return
	 */
	public static String getfinalString(String strfirstvalue, String strsecondvalue,int printlen){
		// Same as the three-argument getconcatenatestrings, except the cut happens above 20
		// characters. The result is 3 + "...." + the last 12, or 19 characters.
		StringBuffer sb= new StringBuffer();
		int diff=0;
		int len=printlen;
		if(strfirstvalue.length()>20){
			strfirstvalue=strfirstvalue.substring(0, 3)+"...."+strfirstvalue.substring(strfirstvalue.length()-12, strfirstvalue.length());
		}
		int totallen= strfirstvalue.length()+strsecondvalue.length();
		sb.append(strfirstvalue);
		if(totallen<len)
		{
			diff=len-(totallen);
			for(int i=0; i<diff;i++){
				sb.append(" ");
			}
			sb.append(strsecondvalue);
		}else{
			sb.append(strsecondvalue);
		}
		return sb.toString();
	}
	public static String getfinalString(String strfirstvalue,String strsecondvalue,String fontsize){
		StringBuffer sb= new StringBuffer();
		int diff=0;
		
		if(strfirstvalue.length()>20){
			strfirstvalue=strfirstvalue.substring(0, 3)+"...."+strfirstvalue.substring(strfirstvalue.length()-12, strfirstvalue.length());
		}
		int totallen= strfirstvalue.length()+strsecondvalue.length();
		int len=0;
		// The width comes from the font size name, ignoring case: small, then normal, and anything
		// else falls to the medium width. A null fontsize also reaches the medium width, because
		// equalsIgnoreCase(null) returns false.
		if(ReceiptConst.small.equalsIgnoreCase(fontsize)){
			len=ReceiptConst.PRINT_RECEIPT_SMALL_SIZE;
		}else if(ReceiptConst.normal.equalsIgnoreCase(fontsize)){
			len=ReceiptConst.PRINT_RECEIPT_DEFAULT_SIZE;
		}else{
			len=ReceiptConst.PRINT_RECEIPT_MIDDIEM_SIZE;
		}
		sb.append(strfirstvalue);
		if(totallen<len)
		{
			diff=len-(totallen);
			for(int i=0; i<diff;i++){
				sb.append(" ");
			}
			sb.append(strsecondvalue);
		}else{
			sb.append(strsecondvalue);
		}
		return sb.toString();
	}
}
