/*
 * Prints a payment receipt on a Newland printer by sending text scripts and bitmaps in a fixed
 * order, reading every value from the POSReceipt held in vo rather than from the obj argument each
 * section method receives. The constructors that take a PrinterResponse call startPrint at once.
 * startPrint checks vo and runs one layout method, which prints the logo, the title and merchant
 * block, a middle part chosen by payment mode and transaction type, and the declaration, then
 * reports success through printerResult. Each text section builds its own StringBuffer script that
 * starts with the font commands from setNormallFont, encodes it as GBK and sends it with
 * printByScript and a 60 second timeout. Any exception from a section stops the rest of the
 * receipt, so onSuccess is reached only when every section printed.
 */
package com.raltevan.sdk.payment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.raltevan.sdk.R;
import com.raltevan.sdk.interfaces.PaymentReceipt;
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.interfaces.ReceiptConst;
import com.raltevan.sdk.n910.N910Util;
import com.raltevan.sdk.util.PrinterUtils;
import com.raltevan.sdk.util.UtilManager;
import com.raltevan.sdk.vo.response.POSReceipt;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;

import unnamed.TraceReporter;
import unnamed.AndroidLogger;

public class PaymentReceiptImpl implements ReceiptConst,PaymentTransactionConstants,PaymentReceipt {
	/**
	 * Used for drawable resources in logoSection and for the app version in declarationSection.
	 */
	public final Context context;
	/**
	 * Receipt data read by every section method; startPrint throws if it is null.
	 */
	public POSReceipt vo;
	public Printer printer;
	public Handler handler;
	/**
	 * Chooses the CUSTOMER COPY or MERCHANT COPY label in declarationSection.
	 */
	public final boolean customerCopy;
	/**
	 * Logo bitmap; logoSection may replace it with a decoded drawable.
	 */
	public Bitmap printImage;
	/**
	 * Extra key/value pairs that saleReceipt prints upper-cased after the card details; each value
	 * must be non-null because toUpperCase is called on it.
	 */
	public HashMap<String, String> optionalData;
	public N910Util n910Util;
	/**
	 * Set from vo.getCardMode() by saleReceipt and preAuthCloserReceipt and shown in brackets
	 * after the card number.
	 */
	public String cardtype;
	/**
	 * Printed centred above the merchant name when checkStringNull of it is non-empty.
	 */
	public String title;
	/**
	 * Receives onSuccess once the whole receipt has printed.
	 */
	public OpenPrinter.PrinterResponse printerResult;
	public TraceReporter logger = new AndroidLogger(PaymentReceiptImpl.class);

	/**
	 * Connects the device through the N910Util instance and takes its printer. It neither prints
	 * nor sets printerResult or title, so a later successMessage call would need printerResult
	 * assigned first.
	 */
	public PaymentReceiptImpl(Context context, Handler handler, POSReceipt vo, Bitmap printImage, boolean customerCopy) {
		this.handler=handler;
		this.context=context;
		this.customerCopy=customerCopy;
		this.vo=vo;
		this.printImage=printImage;
		n910Util = N910Util.getInstance(context);
    	n910Util.connectDevice();
    	printer =n910Util.getPrinter();
	}
	/**
	 * Only stores the values: no device connection, printer or printerResult is set here, and
	 * nothing is printed.
	 */
	public PaymentReceiptImpl(Context context, Handler handler, POSReceipt vo, Bitmap printImage,String title, boolean customerCopy) {
		this.handler=handler;
		this.context=context;
		this.customerCopy=customerCopy;
		this.vo=vo;
		this.printImage=printImage;
		this.title=title;
	}

	/**
	 * Printing happens during construction: a receipt-print OpenPrinter is built to own the
	 * PrinterResponse that reports the result, and startPrint then runs every section, so any
	 * print failure surfaces as an exception from this constructor.
	 */
	public PaymentReceiptImpl(Context context, Printer printer, N910Util n910Util, Handler handler, POSReceipt posReceipt, Bitmap printImage,String title, boolean customerCopy) throws Exception {
		this.context=context;
		this.handler=handler;
		this.customerCopy=customerCopy;
		this.printer = printer;
		this.vo = posReceipt;
		this.n910Util = n910Util;
		this.printImage = printImage;
		this.title=title;
		OpenPrinter openPrinter = new OpenPrinter(context, handler, posReceipt, printImage, title, customerCopy, txn_receipt_print);
		// The OpenPrinter is given the same N910Util before its PrinterResponse is created, so
		// both refer to the same device helper.
		openPrinter.n910Util = n910Util;
		this.printerResult = openPrinter.new PrinterResponse();
		startPrint();
	}


	/**
	 * A flag of "n", in any case, selects the "!asc n" font; every other value, null included,
	 * selects "!asc sn". Both set a line spacing of 6. Each section calls this first, so the
	 * settings apply to every script it sends.
	 */
	private void setNormallFont(StringBuffer sb2,String FlagFontSight) {
		if("n".equalsIgnoreCase(FlagFontSight)) {
			sb2.append("!hz n\n !asc n\n");
			sb2.append("!yspace 6\n");
		}else {
			sb2.append("!hz n\n !asc sn\n");
			sb2.append("!yspace 6\n");
		}
	}

	/**
	 * Pauses the calling thread for 120 ms; the layouts call it between the amount part and the
	 * PIN part.
	 */
	private void sleepSection() throws Exception {
		Thread.sleep(120);
	}
	/**
	 * Same printing flow as the constructor above, but it reuses a PrinterResponse supplied by the
	 * caller; handler and n910Util are not set here.
	 */
	public PaymentReceiptImpl(Context context, Printer printer, OpenPrinter.PrinterResponse printerResponse, POSReceipt vo, Bitmap printImage,String title, boolean customerCopy) throws Exception {
		this.context=context;
		this.customerCopy=customerCopy;
		this.printer = printer;
		this.vo = vo;
		this.printImage = printImage;
		this.title=title;
		this.printerResult=printerResponse;
		startPrint();
	}
	private void startPrint() throws Exception {
		// Stops before any paper is used, since every section dereferences vo.
		if (vo == null){
			throw new Exception("Unable to get transaction details");
		}
		// The selector is the constant 1, so defaultPrintReceipt is the layout that runs.
		switch (1){
			case 1:
				defaultPrintReceipt();
				break;
			case 2:
				defaultPrintReceipt();
				break;
			case 3:
				abibusPrintReceipt();
				break;
			case 4:
				weParkPrintReceipt();
				break;
			default:
				break;
		}
	}

	/**
	 * Uses the "sn" font for most parts, but "n" for the PreAuthCompletion branch. QR payments
	 * skip the PIN/signature part and go straight to the declaration.
	 */
	private void weParkPrintReceipt() throws Exception {
		logoSection(printer, vo);
		nameAndAddressSection(printer, vo,"sn");
		// QR is tested before the transaction type, so a QR PreAuthCompletion still gets the
		// digital layout.
		if("QR".equalsIgnoreCase(vo.getPaymentMode())) {
			digitalPaymentReceipt(printer,vo,"sn");
		}else if("PreAuthCompletion".equalsIgnoreCase(vo.getTransactionType())){
			generalInfoSection(printer, vo,"n");
			preAuthCloserReceipt(printer, vo,"n");
		}else {
			generalInfoSection(printer, vo,"sn");
			saleReceipt(printer, vo,"sn");
			if ("EMI".equalsIgnoreCase(vo.getTransactionType())){
				emiReceipt(printer,vo,"sn");
			}else {
				amountSection(printer, vo,"sn");
			}
			sleepSection();
			pinVerificationSection(printer, vo,"sn");
		}
		declarationSection(printer, vo, "sn",true);
		successMessage();
	}

	/**
	 * Same section order as the other layouts, with the "n" font throughout.
	 */
	private void defaultPrintReceipt() throws Exception {
		logoSection(printer, vo);
		// name address
		nameAndAddressSection(printer, vo,"n");
		// digital payment
		if("QR".equalsIgnoreCase(vo.getPaymentMode())) {
			digitalPaymentReceipt(printer,vo,"n");
		}else if("PreAuthCompletion".equalsIgnoreCase(vo.getTransactionType())){
			generalInfoSection(printer, vo,"n");
			preAuthCloserReceipt(printer, vo,"n");
		}else {
			generalInfoSection(printer, vo,"n");
			saleReceipt(printer, vo,"n");
			if ("EMI".equalsIgnoreCase(vo.getTransactionType())) {
				emiReceipt(printer, vo, "n");
			} else {
				amountSection(printer, vo,"n");
			}
			sleepSection();

			pinVerificationSection(printer, vo,"n");
		}
		//Declaration Section
		declarationSection(printer, vo,"n", true);
		successMessage();
	}

	/**
	 * Same section order and fonts as weParkPrintReceipt.
	 */
	private void abibusPrintReceipt() throws Exception {
		// logo section
		logoSection(printer, vo);
		// name address
		nameAndAddressSection(printer, vo,"sn");
		// digital payment
		if("QR".equalsIgnoreCase(vo.getPaymentMode())) {
			digitalPaymentReceipt(printer,vo,"sn");
		}else if("PreAuthCompletion".equalsIgnoreCase(vo.getTransactionType())){
			generalInfoSection(printer, vo,"n");
			preAuthCloserReceipt(printer, vo,"n");
		}else {
			generalInfoSection(printer, vo,"sn");
			saleReceipt(printer, vo,"sn");
			if ("EMI".equalsIgnoreCase(vo.getTransactionType())) {
				emiReceipt(printer, vo,"sn");
			} else {
				amountSection(printer, vo,"sn");
			}
			sleepSection();

			pinVerificationSection(printer, vo,"sn");
		}

		declarationSection(printer, vo,"sn", true);
		successMessage();
	}

	/**
	 * Reports success through printerResult: 1018 "SUCCESS" to the handler, then disconnects.
	 */
	private void successMessage() {
		// Runs only when every preceding section returned without throwing.
		printerResult.onSuccess("SUCCESS");
	}

	@Override
	public void logoSection(Printer printer,Object obj) throws Exception {
		printer.setWordStock(WordStockType.PIX_16);
		printer.setFontType(LiteralType.WESTERN, FontSettingScope.WIDTH,	FontType.NORMAL);
		// logo section
		logger.recordError(Thread.currentThread().getStackTrace()[2],null, null, new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(vo));
		// A null transaction type takes the default logo path. For CashAtPOS, an acquirer
		// name containing neither "Axis" nor "RBL" prints no logo, and any printImage that was
		// passed in is ignored.
		if("CashAtPOS".equalsIgnoreCase(vo.getTransactionType())) {
			if(UtilManager.checkStringNull(vo.getAcqName()).contains("Axis")){
				printImage= BitmapFactory.decodeResource(context.getResources(), R.drawable.axisbank);
				// Bitmaps are resized by PrinterUtils and printed at offset 0 with a 60 second
				// timeout.
				printer.print(0,PrinterUtils.getresizedimage(printImage),60,TimeUnit.SECONDS);
			}else if(UtilManager.checkStringNull(vo.getAcqName()).contains("RBL")) {
				printImage= BitmapFactory.decodeResource(context.getResources(), R.drawable.rblbank);
				printer.print(0,PrinterUtils.getresizedimage(printImage),60,TimeUnit.SECONDS);
			}

		} else {
			if (printImage != null) {
				printer.print(0,PrinterUtils.getresizedimage(printImage),60,TimeUnit.SECONDS);
			} else {
				// The decoded default logo is stored in printImage, so later reads of the field on
				// this instance see this bitmap.
				printImage= BitmapFactory.decodeResource(context.getResources(), R.drawable.payswiff);
				printer.print(0,PrinterUtils.getresizedimage(printImage),60,TimeUnit.SECONDS);
			}
		}

	}

	@Override
	public void nameAndAddressSection(Printer printer,Object obj, String FlagFlontSight) throws Exception {
		if(!UtilManager.checkStringNull(title).isEmpty()){
			StringBuffer sb2 = new StringBuffer();
			setNormallFont(sb2,FlagFlontSight);
			sb2.append("*text c " + title + "\n");
			sb2.append("*text l                       \n");
			printer.printByScript(PrintContext.defaultContext(),
					sb2.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
		}
		StringBuffer sb2 = new StringBuffer();
		setNormallFont(sb2,FlagFlontSight);
		if(vo!=null){
			if(!UtilManager.checkStringNull(vo.getMerchantName()).isEmpty()){
				// Name and address are trimmed before centring, so surrounding spaces do not shift
				// the centred text.
				sb2.append("*text c " + vo.getMerchantName().trim() + "\n");
			}
			if(!UtilManager.checkStringNull(vo.getMerchantAddress()).isEmpty()){
				sb2.append("*text c " + vo.getMerchantAddress().trim() + "\n");
			}
			// A text line of spaces acts as a blank spacer line after the merchant block.
			sb2.append("*text l                       \n");
		}
		printer.printByScript(PrintContext.defaultContext(),
				sb2.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
	}

	@Override
	public void generalInfoSection(Printer printer,Object obj, String FlagFlontSight) throws Exception {
		StringBuffer sb3 = new StringBuffer();
		setNormallFont(sb3,FlagFlontSight);
		if(!UtilManager.checkStringNull(vo.getTransactionType()).isEmpty()) {
			// PreAuthCompletion gets no date/time here because preAuthCloserReceipt prints both
			// the original and the closure dates.
			if (!"PreAuthCompletion".equalsIgnoreCase(vo.getTransactionType())) {
				if (!UtilManager.checkStringNull(vo.getDate()).isEmpty() && !UtilManager.checkStringNull(vo.getTime()).isEmpty()) {
					sb3.append("*text l " + PrinterUtils.getfinalString("DATE:" + vo.getDate(),
							"TIME:" + vo.getTime(),FlagFlontSight) + "\n");
				}
			}
		}
		// MID and TID share one line through getfinalString and appear only when both are present.
		if(!UtilManager.checkStringNull(vo.getAcqMerchantId()).isEmpty() && !UtilManager.checkStringNull(vo.getAcqTerminalId()).isEmpty())
			sb3.append("*text l "+PrinterUtils.getfinalString("MID:"+vo.getAcqMerchantId(),"TID:"+vo.getAcqTerminalId(),FlagFlontSight)+"\n");
		if(!UtilManager.checkStringNull(vo.getInvoiceNo()).isEmpty())
			sb3.append("*text l INVOICE:"+vo.getInvoiceNo()+"\n");
		if(!UtilManager.checkStringNull(vo.getMerchantRefno()).isEmpty())
			sb3.append("*text l TRANSACTION NO:"+vo.getMerchantRefno()+"\n");
		printer.printByScript(PrintContext.defaultContext(),
				sb3.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
	}

	@Override
	public void preAuthCloserReceipt(Printer printer,Object obj, String FlagFlontSight) throws Exception {
		StringBuffer sb4 = new StringBuffer();
		setNormallFont(sb4,FlagFlontSight);
		printer.print(0, PrinterUtils.createReceiptBitmap(50, 34,"PREAUTH CLOSURE"),30,TimeUnit.SECONDS);
		printer.print(0, PrinterUtils.createReceiptBitmap(50, 34,"PREAUTH TXN DETAILS"),30,TimeUnit.SECONDS);
		StringBuffer sb6 = new StringBuffer();
		setNormallFont(sb6,FlagFlontSight);
		if(!UtilManager.checkStringNull(vo.getPreAuthTxnDate()).isEmpty() &&  !UtilManager.checkStringNull(vo.getPreAuthTxnTime()).isEmpty()) {
			sb6.append("*text l "+PrinterUtils.getfinalString("DATE:"+vo.getPreAuthTxnDate(),"TIME:"+vo.getPreAuthTxnTime(),FlagFlontSight)+"\n");
		}
		double preAuthId = vo.getPreAuthTxnId();
		// A zero id leaves out the line. The id is a double cast to long for display, so 123456.0
		// prints as 123456 instead of 123456.0.
		if(preAuthId!=0)
			sb6.append("*text l "+PrinterUtils.getfinalString("TRANSACTION ID:",String.valueOf((long)preAuthId),FlagFlontSight)+"\n");
		cardtype=vo.getCardMode();
		if(!UtilManager.checkStringNull(vo.getCardNumber()).isEmpty() && !UtilManager.checkStringNull(cardtype).isEmpty())
			sb6.append("*text l "+PrinterUtils.getfinalString("CARD:",vo.getCardNumber()+"["+cardtype+"]",FlagFlontSight)+"\n");
		if(!UtilManager.checkStringNull(vo.getAuthCode()).isEmpty())
			sb6.append("*text l "+PrinterUtils.getfinalString("AUTH CODE:",vo.getAuthCode(),FlagFlontSight)+"\n");
		if(!UtilManager.checkStringNull(vo.getGatwayReceiptNumber()).isEmpty())
			sb6.append("*text l "+PrinterUtils.getfinalString("RRN:",vo.getGatwayReceiptNumber(),FlagFlontSight)+"\n");
		if(vo.getPreAuthAmount()!=0)
			sb6.append("*text l "+PrinterUtils.getfinalString("AMT:",UtilManager.getRupeeAmount(vo.getPreAuthAmount()),FlagFlontSight)+"\n");
		printer.printByScript(PrintContext.defaultContext(),
				sb6.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
		// The closure section below takes date, time, id and amount from the current transaction
		// fields, not from the preAuth ones.
		printer.print(0, PrinterUtils.createReceiptBitmap(50, 34,"PREAUTH CLOSURE TXN DETAILS "),30,TimeUnit.SECONDS);
		StringBuffer sb7 = new StringBuffer();
		setNormallFont(sb7,FlagFlontSight);
		if(!UtilManager.checkStringNull(vo.getDate()).isEmpty() &&  !UtilManager.checkStringNull(vo.getTime()).isEmpty()) {
			sb7.append("*text l "+PrinterUtils.getfinalString("DATE:"+vo.getDate(),"TIME:"+vo.getTime(),FlagFlontSight)+"\n");
		}
		if(!UtilManager.checkStringNull(vo.getTransactionId()).isEmpty())
			sb7.append("*text l "+PrinterUtils.getfinalString("TRANSACTION ID:",vo.getTransactionId(),FlagFlontSight)+"\n");
		if(vo.getAmount()!=0.0)
			sb7.append("*text l "+PrinterUtils.getfinalString("AMT:",UtilManager.getRupeeAmount(vo.getAmount()),FlagFlontSight)+"\n");
		printer.printByScript(PrintContext.defaultContext(),
				sb7.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
	}
	@Override
	public void saleReceipt(Printer printer,Object obj, String FlagFlontSight) throws Exception {
		StringBuffer sb5 = new StringBuffer();
		setNormallFont(sb5,FlagFlontSight);
		if(!UtilManager.checkStringNull(vo.getTransactionMode()).isEmpty()) {
			sb5.append("!NLFONT 3 5 0\n");
			sb5.append("*text c " + vo.getTransactionMode() + "\n");
		}
		if(!UtilManager.checkStringNull(vo.getTransactionType()).isEmpty()) {
			sb5.append("!NLFONT 3 5 0\n");
			sb5.append("*text c " +vo.getTransactionType()+"\n");
		}

		// Card type and brand share one heading line when both are present; otherwise whichever is
		// present is printed alone.
		if(!UtilManager.checkStringNull(vo.getCardType()).isEmpty()&&!UtilManager.checkStringNull(vo.getCardBrand()).isEmpty()) {
			sb5.append("!NLFONT 3 5 0\n");
			sb5.append("*text c " + vo.getCardType() + " " + vo.getCardBrand() + "\n");
		}else if(!UtilManager.checkStringNull(vo.getCardType()).isEmpty()) {
			sb5.append("!NLFONT 3 5 0\n");
			sb5.append("*text c " +vo.getCardType());
		}else if (!UtilManager.checkStringNull(vo.getCardBrand()).isEmpty()) {
			sb5.append("!NLFONT 3 5 0\n");
			sb5.append("*text c " +vo.getCardBrand()+"\n");
		}
		printer.printByScript(PrintContext.defaultContext(),
				sb5.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);

		StringBuffer sb8 = new StringBuffer();
		setNormallFont(sb8,FlagFlontSight);
		cardtype=vo.getCardMode();
		if(!UtilManager.checkStringNull(vo.getCardNumber()).isEmpty() && !UtilManager.checkStringNull(cardtype).isEmpty())
			sb8.append("*text l "+PrinterUtils.getfinalString("CARD:",vo.getCardNumber()+"["+cardtype+"]",FlagFlontSight)+"\n");
		if(!UtilManager.checkStringNull(vo.getAuthCode()).isEmpty())
			sb8.append("*text l "+PrinterUtils.getfinalString("AUTH CODE:",vo.getAuthCode(),FlagFlontSight)+"\n");
		if(!UtilManager.checkStringNull(vo.getGatwayReceiptNumber()).isEmpty())
			sb8.append("*text l "+PrinterUtils.getfinalString("RRN:",vo.getGatwayReceiptNumber(),FlagFlontSight)+"\n");
		if(!UtilManager.checkStringNull(vo.getAid()).isEmpty())
			sb8.append("*text l "+PrinterUtils.getfinalString("AID:",vo.getAid(),FlagFlontSight)+"\n");
		// TVR and TSI are printed together only when both are present.
		if(!UtilManager.checkStringNull(vo.getTvr()).isEmpty() && !UtilManager.checkStringNull(vo.getTsi()).isEmpty())
			sb8.append("*text l "+PrinterUtils.getfinalString("TVR:"+vo.getTvr(),"TSI:"+vo.getTsi(),FlagFlontSight)+"\n");
		if(!UtilManager.checkStringNull(vo.getTc()).isEmpty())
			sb8.append("*text l "+PrinterUtils.getfinalString("TC:",vo.getTc(),FlagFlontSight)+"\n");
		if(optionalData!=null && optionalData.size()>0){
			// Entries come out in HashMap iteration order, which need not match insertion order.
			for (Object key:optionalData.keySet()){
				String value=optionalData.get(key);
				sb8.append("*text l "+PrinterUtils.getfinalString(key.toString().toUpperCase(),value.toUpperCase(),FlagFlontSight)+"\n");
			}
		}
		printer.printByScript(PrintContext.defaultContext(),
				sb8.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
	}
	@Override
	public void amountSection(Printer printer,Object obj, String FlagFlontSight) throws Exception {
		StringBuffer sb7 = new StringBuffer();
		setNormallFont(sb7,FlagFlontSight);
		if(!"PreAuth".equalsIgnoreCase(vo.getTransactionType())){
			if(vo.getAmount() != 0.0)
				sb7.append("*text l "+PrinterUtils.getfinalString("BASE AMT:",UtilManager.getRupeeAmount(vo.getAmount()),FlagFlontSight)+"\n");
			sb7.append("*line\n");
		}
		if(vo.getAmount()!=0.0)
			sb7.append("*text l "+PrinterUtils.getfinalString("TOTAL AMOUNT:",UtilManager.getRupeeAmount(vo.getAmount()),FlagFlontSight)+"\n\n");
		printer.printByScript(PrintContext.defaultContext(),
				sb7.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
	}
	@Override
	public void emiReceipt(Printer printer,Object obj, String FlagFlontSight) throws Exception {
		StringBuffer sb7 = new StringBuffer();
		setNormallFont(sb7,FlagFlontSight);
		if(vo.getAmount() != 0.0)
			sb7.append("*text l "+PrinterUtils.getfinalString("BASE AMT:",UtilManager.getRupeeAmount(vo.getAmount()),FlagFlontSight)+"\n");
		sb7.append("*line\n");
		sb7.append("*text c  EMI DETAILS\n");
		sb7.append("*line\n");
		if(!UtilManager.checkStringNull(vo.getEmiBankName()).isEmpty())
			sb7.append("*text l "+PrinterUtils.getfinalString("BANK:",vo.getEmiBankName(),FlagFlontSight)+"\n");
		if(vo.getEmiTenure() != 0)
			sb7.append("*text l "+PrinterUtils.getfinalString("TENURE:",String.valueOf(vo.getEmiTenure()),FlagFlontSight)+"\n");
		if(vo.getEmiPercentage() != 0)
			sb7.append("*text l "+PrinterUtils.getfinalString("INTEREST RATE:",String.valueOf(vo.getEmiPercentage()+"%"),FlagFlontSight)+"\n");
		if(vo.getEmiAmount() != 0)
			sb7.append("*text l "+PrinterUtils.getfinalString("MONTHLY INSTALLMENT:",UtilManager.getRupeeAmount(vo.getEmiAmount()),FlagFlontSight)+"\n");
		// The total with interest is computed by UtilManager from the base amount and the
		// percentage, and it is printed only when a monthly instalment is present.
		if(vo.getEmiAmount() != 0)
			sb7.append("*text l "+PrinterUtils.getfinalString("TOTAL AMT(WITH INT):", UtilManager.getEMIAmountWithInterest(vo.getAmount(),vo.getEmiPercentage()),
					FlagFlontSight)+"\n");
		printer.printByScript(PrintContext.defaultContext(),
				sb7.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
	}

	@Override
	public void digitalPaymentReceipt(Printer printer,Object obj, String FlagFlontSight) throws Exception {
		StringBuffer sb7 = new StringBuffer();
		setNormallFont(sb7,FlagFlontSight);
		if(!UtilManager.checkStringNull(vo.getDate()).isEmpty()&& !UtilManager.checkStringNull(vo.getTime()).isEmpty()) {
			sb7.append("*text l "+PrinterUtils.getfinalString("DATE:"+vo.getDate(),"TIME:"+vo.getTime(),FlagFlontSight)+"\n");
		}
		if(!UtilManager.checkStringNull(vo.getGatwayReceiptNumber()).isEmpty())
			sb7.append("*text l INVOICE:"+vo.getGatwayReceiptNumber()+"\n");
		if(!UtilManager.checkStringNull(vo.getMerchantRefno()).isEmpty())
			sb7.append("*text l TRANSACTION NO:"+vo.getMerchantRefno()+"\n");
		printer.printByScript(PrintContext.defaultContext(),
				sb7.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);

		sb7 = new StringBuffer();
		setNormallFont(sb7,FlagFlontSight);
		if(!UtilManager.checkStringNull(vo.getTransactionType()).isEmpty()) {
			sb7.append("!NLFONT 3 5 0\n");
			sb7.append("*text c " +vo.getTransactionType()+"\n");
		}
		printer.printByScript(PrintContext.defaultContext(),
				sb7.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);

		sb7 = new StringBuffer();
		setNormallFont(sb7,FlagFlontSight);
		if(!UtilManager.checkStringNull(vo.getPaymentMode()).isEmpty())
			sb7.append("*text l "+PrinterUtils.getfinalString("PAYMENT MODE: ",vo.getPaymentMode(),FlagFlontSight)+"\n");
		if(!UtilManager.checkStringNull(vo.getPaymentMethod()).isEmpty())
			sb7.append("*text l "+PrinterUtils.getfinalString("PAYMENT METHOD: ",vo.getPaymentMethod(),FlagFlontSight)+"\n");
		if(!UtilManager.checkStringNull(vo.getGatwayReceiptNumber()).isEmpty())
			sb7.append("*text l "+PrinterUtils.getfinalString("RRN:",vo.getGatwayReceiptNumber(),FlagFlontSight)+"\n");
		if(vo.getAmount()!=0.0)
			sb7.append("*text l "+ PrinterUtils.getfinalString("BASE AMT:", UtilManager.getRupeeAmount(vo.getAmount()),
					FlagFlontSight)+"\n");
		printer.printByScript(PrintContext.defaultContext(),
				sb7.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
	}

	@Override
	public void pinVerificationSection(Printer printer,Object obj, String FlagFlontSight) throws Exception {
		StringBuffer sb3 = new StringBuffer();
		setNormallFont(sb3,FlagFlontSight);
		sb3.append("*text l                       \n");
		if (vo.isPinVerified()){
			sb3.append("*text c PIN VERIFIED OK\n");
			sb3.append("*text c SIGNATURE NOT REQUIRED\n");
			logger.recordError(Thread.currentThread().getStackTrace()[2],null, "PIN","PIN");
		}else{
			logger.recordError(Thread.currentThread().getStackTrace()[2],null, "No PIN","No PIN");
			// A null or empty signature array prints a blank spacer line in place of the image.
			if(vo.getSignatureImage()!=null && vo.getSignatureImage().length>0) {
				printer.print(0, PrinterUtils.getresizedimage(BitmapFactory.decodeByteArray(vo.getSignatureImage(), 0, vo.getSignatureImage().length)), 60, TimeUnit.SECONDS);
			}else {
				sb3.append("*text l                       \n");
			}
			sb3.append("*line\n");
			sb3.append("*text c SIGNATURE REQUIRED\n");
		}
		if(!UtilManager.checkStringNull(vo.getCardHolderName()).isEmpty())
			sb3.append("*text c "+ vo.getCardHolderName()+"\n");
		sb3.append("*text l                       \n");
		printer.printByScript(PrintContext.defaultContext(),
				sb3.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
	}

	@Override
	public void declarationSection(Printer printer,Object obj, String FlagFlontSight, boolean isLastSection) throws Exception {
		StringBuffer sb6 = new StringBuffer();
		setNormallFont(sb6,FlagFlontSight);
		sb6.append("*text c I AGREE TO PAY AS PER\n");
		sb6.append("*text c CARD ISSUER AGREEMENT\n");
		sb6.append("*text l                       \n");
		if (customerCopy) {
			sb6.append("*text c *****CUSTOMER COPY*****\n");
			logger.recordError(Thread.currentThread().getStackTrace()[2],null, "*****CUSTOMER COPY*****","*****CUSTOMER COPY*****");
		} else {
			sb6.append("*text c *****MERCHANT COPY*****\n");
			logger.recordError(Thread.currentThread().getStackTrace()[2],null, "*****MERCHANT COPY*****","*****MERCHANT COPY*****");
		}
		// The version line is left out when the package lookup fails; the exception is logged and
		// the rest of the declaration still prints.
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			sb6.append("*text c Version "+version+"\n");
			logger.recordError(Thread.currentThread().getStackTrace()[2],null, version,version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			logger.recordError(Thread.currentThread().getStackTrace()[2],null, e.getMessage().toString(),e.getMessage().toString());
		}
		sb6.append("*text c Powered by Examplepay\n");
		printer.printByScript(PrintContext.defaultContext(),
				sb6.toString().getBytes("GBK"), 60, TimeUnit.SECONDS);
		// Feeds two lines after the last text so the printed receipt clears the printer.
		printer.paperThrow(ThrowType.BY_LINE, 2);
	}
}
