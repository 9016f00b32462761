/*
 * Prints one page of a daily transaction report on the terminal printer, and sorts that page's
 * transactions into static lists held by TransactionReport, which build up across pages. The
 * constructor does all the work. Page 0 first prints the logo, the header and the summary totals.
 * Every page then prints its own plain sale rows. The QR, void, POS and PG entries are held back,
 * and otherTransactionData prints them in one go after the last page. A page that is not the last
 * starts a new TransactionReport on its own thread for the next page. Only the last page calls
 * response.onSuccess.
 */
package com.raltevan.sdk.payment;

import android.content.Context;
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
import com.raltevan.sdk.interfaces.PaymentTransactionConstants;
import com.raltevan.sdk.interfaces.ReceiptConst;
import com.raltevan.sdk.util.PrinterUtils;
import com.raltevan.sdk.vo.response.SaleTrasactionReportVO;
import com.raltevan.sdk.vo.response.TransactionReportVO;
import com.raltevan.sdk.vo.response.VoidTransactionReportVO;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Prints the transaction report, one page per call, on the terminal printer.
 */
public class PrintReports implements PaymentTransactionConstants, ReceiptConst {

	/**
	 * Takes one page's data in transactionReportVO, with pageNumber counted from 0, and prints it
	 * at once. The page count comes from the static TransactionReport.pageCount. Any failure is
	 * thrown as a plain Exception with only the original message, so the caller does not get the
	 * original exception type.
	 */
	public PrintReports(Context context,Printer printer, OpenPrinter.PrinterResponse response, TransactionReportVO transactionReportVO, String serialNumber, Bitmap logoImage, int pageNumber, Handler handler) throws Exception
	{
		try {
			// One buffer gathers printer script lines, which are sent as a single printByScript
			// job. It is replaced after the header job so that the rows start in a fresh buffer.
			StringBuffer buffer = new StringBuffer();
			// The logo, title, receipt date, device serial number and summary totals are printed
			// only on the first page (pageNumber 0). Later pages carry on with transaction rows
			// alone.
			if(pageNumber == 0)	{
				// The 24-pixel word stock and normal Western width are set on the printer before
				// anything is printed. They are set on page 0 only, so later pages print with
				// whatever settings are still active.
				printer.setWordStock(WordStockType.PIX_24);
				printer.setFontType(LiteralType.WESTERN, FontSettingScope.WIDTH, FontType.NORMAL);
				// A logo supplied by the caller is printed when there is one. Otherwise the
				// bundled drawable is decoded and printed. Either bitmap is resized by
				// PrinterUtils before printing, with a 60-second timeout.
				if(logoImage!=null){
					printer.print(0, PrinterUtils.getresizedimage(logoImage), 60L, TimeUnit.SECONDS);
				}else{
					Bitmap imgbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.payswiff);
					printer.print(0, PrinterUtils.getresizedimage(imgbitmap), 60L, TimeUnit.SECONDS);
					// the default logo is handed on to the following pages
					logoImage = imgbitmap;
				}
				// PrinterUtils.setSmallfont writes its font script into the buffer first, so every
				// line after it uses that font.
				PrinterUtils.setSmallfont(buffer);
				buffer.append("*text c Transaction Report\n");
				buffer.append("*line\n");
				// Date and time are joined with a single space, for example "12-05" and "10:30"
				// give "12-05 10:30", and laid out beside the "Rcpt Dt:" label.
				buffer.append("*text c "+PrinterUtils.getfinalString("Rcpt Dt:", transactionReportVO.getDate()+" "+transactionReportVO.getTime(), 42)+"\n");
                buffer.append("*text c "+PrinterUtils.getfinalString("Device Srl No:", serialNumber, 42)+"\n");
				buffer.append("*line\n");
				// This is the column heading row. The six-argument rows below pass the same three
				// headings, so their values line up under these columns.
				buffer.append("*text c "+PrinterUtils.getfinalString("Summary", "Txn Count", "Amount", 42)+"\n");
				// Count and amount are printed with Long.toString and Double.toString. An amount
				// of 1500.5 prints as "1500.5" and 200 prints as "200.0", so no currency
				// formatting is applied.
				buffer.append("*text c "+PrinterUtils.getfinalString("Summary", "Txn Count", "Amount", "Total Sales", Long.toString(transactionReportVO.getTotalSummaryReport().getTotatSaleCount()),
						Double.toString(transactionReportVO.getTotalSummaryReport().getTotalSaleAmount()), 42)+"\n");		
				// A zero void count prints as it is, for example "0" and "0.0". A non-zero count
				// gets a leading minus on both values, so 2 voids worth 150.0 print as "-2" and
				// "-150.0". The amount is assumed to come in positive.
				if(transactionReportVO.getTotalSummaryReport().getTotalVoidCount()==0)
				buffer.append("*text c "+PrinterUtils.getfinalString("Summary", "Txn Count", "Amount", "Total Void(S)", Long.toString(transactionReportVO.getTotalSummaryReport().getTotalVoidCount()),
						Double.toString(transactionReportVO.getTotalSummaryReport().getTotalVoidAmount()), 42)+"\n");
				else
					buffer.append("*text c "+PrinterUtils.getfinalString("Summary", "Txn Count", "Amount", "Total Void(S)", "-"+Long.toString(transactionReportVO.getTotalSummaryReport().getTotalVoidCount()),
							"-"+Double.toString(transactionReportVO.getTotalSummaryReport().getTotalVoidAmount()), 42)+"\n");	
				// The net total row takes its count and amount directly from the summary object
				// and does not work them out from the sale and void rows above.
				buffer.append("*text c "+PrinterUtils.getfinalString("Summary", "Txn Count", "Amount", "Net Total", Long.toString(transactionReportVO.getTotalSummaryReport().getNetTotalCount()),
						Double.toString(transactionReportVO.getTotalSummaryReport().getTotalAmount()), 42)+"\n"); 	
                buffer.append("*line\n");
                // The page-0 header goes out as its own print job before any transaction rows. The
                // text is encoded as GBK, and an UnsupportedEncodingException from that encoding
                // is rethrown by the outer catch.
                printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);		
			}
			
			// This is only this page's slice of transactions. The totals above cover the whole
			// report, but this list does not.
			List<SaleTrasactionReportVO> saleTransactionReportVOList= transactionReportVO.getSaleTransactionReport();
			buffer = new StringBuffer();
			// saleStart remembers how many plain sales earlier pages already added to the shared
			// saleList. The loop below can then print only the rows this page adds. For example,
			// 10 from page 0 plus 8 now prints indexes 10 to 17.
			int saleStart = TransactionReport.saleList != null ? TransactionReport.saleList.size() : 0;
			PrinterUtils.setSmallfont(buffer);			

			// A null or empty list for this page goes to the "No sales today" branch. The QR, void
			// and POS lists stay as they are for the closing sections.
			if(saleTransactionReportVOList!=null&& saleTransactionReportVOList.size() > 0)
			{			
				for (int i = 0; i < saleTransactionReportVOList.size(); i++) {

					// Each entry lands in exactly one shared list, and the checks run in order. A
					// UPI-QR or PHONEPE-QR card type wins even when the transaction type is Void.
					// The later card-type checks are reached only for entries that are not Void.
					// All matches ignore case.
					if(saleTransactionReportVOList.get(i).getCt().equalsIgnoreCase("UPI-QR"))
					{
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());
						TransactionReport.upiQrTrasactionReportVOList.add(voidTransactionReportVO);			
					}

					else if(saleTransactionReportVOList.get(i).getCt().equalsIgnoreCase("PHONEPE-QR"))
					{
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());
						TransactionReport.phonepeQrTrasactionReportVOList.add(voidTransactionReportVO);			
					}

					else if(saleTransactionReportVOList.get(i).getTxty().equalsIgnoreCase("Void"))
					{
						// Void is the only check made on getTxty instead of getCt. A voided
						// Credit-POS entry therefore goes to the void list, not to
						// creditPosVoList.
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());
						TransactionReport.voidTrasactionReportVOList.add(voidTransactionReportVO);			
					}

					else if(saleTransactionReportVOList.get(i).getCt().equalsIgnoreCase("Credit-POS"))
					{
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());
						TransactionReport.creditPosVoList.add(voidTransactionReportVO);			
					}

					else if(saleTransactionReportVOList.get(i).getCt().equalsIgnoreCase("Debit-POS"))
					{
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());
						TransactionReport.debitPosVoList.add(voidTransactionReportVO);			
					}
					
					else if(saleTransactionReportVOList.get(i).getCt().equalsIgnoreCase("Netbanking-PG"))
					{
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());
						TransactionReport.netbankingPgVoList.add(voidTransactionReportVO);			
					}
					
					else if(saleTransactionReportVOList.get(i).getCt().equalsIgnoreCase("UPI-PG"))
					{
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());
						TransactionReport.upiPGVoList.add(voidTransactionReportVO);			
					}

					else if(saleTransactionReportVOList.get(i).getCt().equalsIgnoreCase("Wallet-PG"))
					{
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());
						TransactionReport.walletPgVoList.add(voidTransactionReportVO);			
					}

					else if(saleTransactionReportVOList.get(i).getCt().equalsIgnoreCase("Wallet-POS"))
					{
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());
						TransactionReport.walletPosVoList.add(voidTransactionReportVO);			
					}
				
					else
					{
						// Any card type not named above, including a type added in future, counts
						// as a plain sale. These are the only entries printed per page. All the
						// other lists wait for otherTransactionData.
						VoidTransactionReportVO voidTransactionReportVO=new VoidTransactionReportVO();
						voidTransactionReportVO.setAmount(saleTransactionReportVOList.get(i).getAmt());
						voidTransactionReportVO.setCardType(saleTransactionReportVOList.get(i).getCt());
						voidTransactionReportVO.setRrn(saleTransactionReportVOList.get(i).getRrn());						
						TransactionReport.saleList.add(voidTransactionReportVO);
					}
				}
				
				// saleList is shared and only grows, so this check is true on any page once an
				// earlier page has added sales. The loop below may then print nothing new.
				if(TransactionReport.saleList!=null && TransactionReport.saleList.size()>0)
				{
					// The sale section heading is written on page 0 only, and later pages add rows
					// without one. If page 0 added no plain sales, no later page prints this
					// heading.
					if(pageNumber==0)
					{
						buffer.append("*text c "+PrinterUtils.getfinalString("Sale Txn Details on", transactionReportVO.getDate())+"\n");
						buffer.append("*line\n");
						buffer.append("*text c "+PrinterUtils.getfinalString("Card Type", "RRN","Amount", 42)+"\n");	


					}

					
					// This loop prints only the entries of TransactionReport.saleList added
					// during this call.
					for (int i = saleStart; i < TransactionReport.saleList.size(); i++) {
						// Each row repeats the three column headings so that getfinalString can
						// lay out card type, RRN and amount under the same columns as the heading
						// row.
						buffer.append("*text c "+PrinterUtils.getfinalString("Card Type", "RRN","Amount",TransactionReport.saleList.get(i).getCardType(),TransactionReport.saleList.get(i).getRrn(),Double.toString(TransactionReport.saleList.get(i).getAmount()), 42)+"\n");
					}
				}
			}
			else
				{
					// Unlike the plain sale heading, this heading and the "No sales today" line
					// print on whichever page has an empty or null slice. This is not limited to
					// page 0.
					buffer.append("*text c "+PrinterUtils.getfinalString("Sale Txn Details on", transactionReportVO.getDate())+"\n");
					buffer.append("*line\n");
					buffer.append("*text c No sales today\n");
				}
			
			try {
				// There is a 120 ms pause before the page's rows are sent to the printer. An
				// interrupt only prints its stack trace and the job still goes out.
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// This job holds either the sale rows or the no-sales notice. On pages after 0 with no
			// new plain sales, it can hold only the small-font setup.
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			// For example, with pageCount 3, page 0 and page 1 each start the next page, and page
			// 2 falls to the final branch. With pageCount 1 this first branch ends at once. With
			// pageCount 0, the test (0 - 1) > 0 fails and the final branch runs.
			if(TransactionReport.pageCount == 1)
			{
				
				otherTransactionData(printer, transactionReportVO);
				printer.paperThrow(ThrowType.BY_LINE, 2);
				response.onSuccess("SUCCESS");
			}

			else if((TransactionReport.pageCount - 1) > pageNumber)
			{
				// The next page runs on a new thread and is given the logo (possibly the decoded
				// default) and the handler, not the response. This constructor returns without
				// waiting, so completion is reported by the last page, from its own thread.
				TransactionReport transactionReport=new TransactionReport(context,"N910", serialNumber, pageNumber+1, logoImage, handler);			
				Thread thread = new Thread(transactionReport);
				thread.start();
			}

			else
			{
				// Last page of several: the closing sections read the shared lists, which now hold
				// every page's entries. Then the paper is advanced two lines and success is
				// reported once.
				otherTransactionData(printer, transactionReportVO);
				printer.paperThrow(ThrowType.BY_LINE, 2);
				response.onSuccess("SUCCESS");
			}

		} catch (UnsupportedEncodingException e) {
			// Both catch blocks rethrow a new Exception with only the message. The original cause
			// is not attached.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}	

	/**
	 * Prints the held-back categories from TransactionReport's static lists in a fixed order, each
	 * as a separate print job with a 120 ms pause after it: UPI-QR, PHONEPE-QR, Void, Credit-POS,
	 * Debit-POS, Debit-QR, Netbanking-PG, UPI-PG, Wallet-PG, Wallet-POS. Empty or null lists are
	 * skipped without any heading. The footer is always printed last.
	 */
	private void otherTransactionData(Printer printer, TransactionReportVO transactionReportVO) throws Exception
	{
		// UPI-QR rows show only RRN and amount, because the card type is the same in every row.
		if(TransactionReport.upiQrTrasactionReportVOList!=null && TransactionReport.upiQrTrasactionReportVOList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();
		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("UPI-QR Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("RRN","Amount", 42)+"\n");	
		// Rows come in the order they were added, so earlier pages come first.
		for (int i = 0; i < TransactionReport.upiQrTrasactionReportVOList.size(); i++) {

			buffer.append("*text c "+PrinterUtils.getfinalString( TransactionReport.upiQrTrasactionReportVOList.get(i).getRrn(),
					Double.toString(TransactionReport.upiQrTrasactionReportVOList.get(i).getAmount()), 42)+"\n");		
		}
			// Every section is printed before its pause, so the 120 ms gap comes between this job
			// and the next section.
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// PHONEPE-QR uses the same two-column layout as UPI-QR.
		if(TransactionReport.phonepeQrTrasactionReportVOList!=null && TransactionReport.phonepeQrTrasactionReportVOList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();

		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("PHONEPE-QR Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("RRN","Amount", 42)+"\n");	
		for (int i = 0; i < TransactionReport.phonepeQrTrasactionReportVOList.size(); i++) {

			buffer.append("*text c "+PrinterUtils.getfinalString(TransactionReport.phonepeQrTrasactionReportVOList.get(i).getRrn(),
					Double.toString(TransactionReport.phonepeQrTrasactionReportVOList.get(i).getAmount()), 42)+"\n");		
		}
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Voids mix card types, so this section keeps the three-column layout with card type, RRN
		// and amount. The amount prints as stored, with no minus sign, unlike the summary row.
		if(TransactionReport.voidTrasactionReportVOList!=null && TransactionReport.voidTrasactionReportVOList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();
		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Void Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Card Type", "RRN","Amount", 42)+"\n");	
		for (int i = 0; i < TransactionReport.voidTrasactionReportVOList.size(); i++) {

			buffer.append("*text c "+PrinterUtils.getfinalString("Card Type", "RRN","Amount",
					TransactionReport.voidTrasactionReportVOList.get(i).getCardType(),TransactionReport.voidTrasactionReportVOList.get(i).getRrn(),
					Double.toString(TransactionReport.voidTrasactionReportVOList.get(i).getAmount()), 42)+"\n");		
		}
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Credit-POS keeps the card type column even though every row holds the same type.
		if(TransactionReport.creditPosVoList!=null && TransactionReport.creditPosVoList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();
		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Credit-POS Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Card Type", "RRN","Amount", 42)+"\n");	
		for (int i = 0; i < TransactionReport.creditPosVoList.size(); i++) {

			buffer.append("*text c "+PrinterUtils.getfinalString("Card Type", "RRN","Amount",
					TransactionReport.creditPosVoList.get(i).getCardType(),TransactionReport.creditPosVoList.get(i).getRrn(),
					Double.toString(TransactionReport.creditPosVoList.get(i).getAmount()), 42)+"\n");		
		}
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Debit-POS uses the same three-column layout as Credit-POS.
		if(TransactionReport.debitPosVoList!=null && TransactionReport.debitPosVoList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();
		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Debit-POS Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Card Type", "RRN","Amount", 42)+"\n");	
		for (int i = 0; i < TransactionReport.debitPosVoList.size(); i++) {

			buffer.append("*text c "+PrinterUtils.getfinalString("Card Type", "RRN","Amount",
					TransactionReport.debitPosVoList.get(i).getCardType(),TransactionReport.debitPosVoList.get(i).getRrn(),
					Double.toString(TransactionReport.debitPosVoList.get(i).getAmount()), 42)+"\n");		
		}
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// The constructor adds nothing to debitQRVoList, so this section prints only what the list
		// already holds when the report finishes.
		if(TransactionReport.debitQRVoList!=null && TransactionReport.debitQRVoList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();
		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Debit-QR Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("RRN", "Amount",42)+"\n");	
		for (int i = 0; i < TransactionReport.debitQRVoList.size(); i++) {

			buffer.append("*text c "+PrinterUtils.getfinalString(TransactionReport.debitQRVoList.get(i).getRrn(),
					Double.toString(TransactionReport.debitQRVoList.get(i).getAmount()), 42)+"\n");		
		}
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// The Netbanking-PG, UPI-PG, Wallet-PG and Wallet-POS sections that follow all use the
		// two-column RRN and amount layout.
		if(TransactionReport.netbankingPgVoList!=null && TransactionReport.netbankingPgVoList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();
		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Netbanking-PG Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("RRN", "Amount",42)+"\n");	
		for (int i = 0; i < TransactionReport.netbankingPgVoList.size(); i++) {

			buffer.append("*text c "+PrinterUtils.getfinalString(TransactionReport.netbankingPgVoList.get(i).getRrn(),
					Double.toString(TransactionReport.netbankingPgVoList.get(i).getAmount()), 42)+"\n");		
		}
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(TransactionReport.upiPGVoList!=null && TransactionReport.upiPGVoList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();
		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("UPI-PG Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("RRN","Amount", 42)+"\n");	
		for (int i = 0; i < TransactionReport.upiPGVoList.size(); i++) {

			buffer.append("*text c "+PrinterUtils.getfinalString(TransactionReport.upiPGVoList.get(i).getRrn(),
					Double.toString(TransactionReport.upiPGVoList.get(i).getAmount()), 42)+"\n");		
		}
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(TransactionReport.walletPgVoList!=null && TransactionReport.walletPgVoList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();
		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Wallet-PG Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("RRN", "Amount",42)+"\n");	
		for (int i = 0; i < TransactionReport.walletPgVoList.size(); i++) {

			buffer.append("*text c "+PrinterUtils.getfinalString(TransactionReport.walletPgVoList.get(i).getRrn(),
					Double.toString(TransactionReport.walletPgVoList.get(i).getAmount()), 42)+"\n");		
		}
			printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(TransactionReport.walletPosVoList!=null && TransactionReport.walletPosVoList.size()>0)
		{
			StringBuffer buffer = new StringBuffer();
		
		PrinterUtils.setSmallfont(buffer);
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("Wallet-POS Txn Details on", transactionReportVO.getDate())+"\n");
		buffer.append("*line\n");
		buffer.append("*text c "+PrinterUtils.getfinalString("RRN", "Amount",42)+"\n");	
		for (int i = 0; i < TransactionReport.walletPosVoList.size(); i++) {
			buffer.append("*text c "+PrinterUtils.getfinalString(TransactionReport.walletPosVoList.get(i).getRrn(),
					Double.toString(TransactionReport.walletPosVoList.get(i).getAmount()), 42)+"\n");		
		}
		printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// The footer has no condition and is printed even when every category list was empty. It
		// is followed by the paper advance in the constructor.
		StringBuffer buffer = new StringBuffer();
		PrinterUtils.setSmallfont(buffer);		
		buffer.append("*line\n");
		buffer.append("*text c End of the report\n");		
		printer.printByScript(PrintContext.defaultContext(), buffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

	}
	
}
