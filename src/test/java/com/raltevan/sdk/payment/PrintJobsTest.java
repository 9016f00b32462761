package com.raltevan.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.newland.device.DefaultTransport;
import com.newland.device.standin.SecureProcessorStandIn;
import com.newland.device.standin.StandInDevice;
import com.newland.me.driver.StandInRule;
import com.newland.me.manager.DeviceManagerImpl;
import com.raltevan.sdk.auth.AccountValidator;
import com.raltevan.sdk.interfaces.ReceiptConst;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.util.UtilManager;
import com.raltevan.sdk.vo.request.Transaction;
import com.raltevan.sdk.vo.response.POSReceipt;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import paymentserver.PaymentServer;
import testsupport.HttpClientRunner;
import unnamed.PaymentApiRequests;

/**
 * The print jobs: report and summary fetched from the payment-server stand-in, receipts, each
 * printed through N910Util on the secure-processor stand-in, which writes what it prints to a file.
 */
@RunWith(HttpClientRunner.class)
public class PrintJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Context context = RuntimeEnvironment.getApplication();
	PaymentServer server = new PaymentServer();
	SecureProcessorStandIn standIn = new SecureProcessorStandIn(new StandInDevice());
	File printout;
	Message reply;
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			reply = Message.obtain(msg);
		}
	};

	/** A sale with the card type the server would know from the card. */
	public static class CardSale extends Transaction {
		/**
		 * An extra field sent along with the sale; the report and summary tests group by it.
		 */
		public String cardType;
	}

	@Before
	public void startStandIns() throws Exception {
		printout = new File(folder.getRoot(), "printout.txt");
		System.setProperty(StandInDevice.PRINTOUT_PROPERTY, printout.getPath());
		System.setProperty(DefaultTransport.LINK_PROPERTY, standIn.start());
		server.addMerchant("MERCHANT0001", "PARTNER00001", 42, 1001, "shop@example.com");
		server.start();
		new SharedPreferenceDataUtil(context).prefs.edit().putString(UtilManager.PAYMENT_SERVER_URL, server.getUrl()).commit();
	}

	@After
	public void stopStandIns() {
		DeviceManagerImpl.getInstance().destroy();
		StandInRule.awaitLinkReadersEnded();
		standIn.stop();
		server.stop();
		System.clearProperty(StandInDevice.PRINTOUT_PROPERTY);
		System.clearProperty(StandInDevice.PAPER_PROPERTY);
		System.clearProperty(DefaultTransport.LINK_PROPERTY);
	}

	Message awaitReply() throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 seconds, idling the paused main looper so the posted
		// reply is delivered.
		for (int i = 0; i < 200 && reply == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Message message = reply;
		// Cleared so that a later wait cannot return this same message again.
		reply = null;
		return message;
	}

	String printed() throws Exception {
		return printout.exists() ? new String(Files.readAllBytes(printout.toPath()), "GBK") : "";
	}

	/** Activates the account and records two sales on the payment server. */
	void recordSales() throws Exception {
		new AccountValidator(context).accountActivation(handler, "MERCHANT0001", "PARTNER00001");
		// Activation stores the session that the sale requests below rely on.
		assertEquals(1018, awaitReply().what);
		String[] cardTypes = {"Debit-POS", "Credit-POS"};
		for (int i = 0; i < cardTypes.length; i++) {
			CardSale sale = new CardSale();
			sale.setMerchantRefNo("REF-" + i);
			// Amounts of 250.0 and 500.0, one per card type.
			sale.setAmount(String.valueOf(250.0 * (i + 1)));
			sale.setTransactionType("Sale");
			sale.cardType = cardTypes[i];
			PaymentApiRequests.buildSaleRequest(context, UtilManager.getHostPaymentURL(context) + "/payments/sale", sale);
		}
	}

	@Test
	public void reportPrintsTheRecordedSalesByCardType() throws Exception {
		recordSales();
		// run is called on the test thread; the outcome only arrives through the handler.
		new TransactionReport(context, "N910", "SN-910", 0, null, handler).run();
		Message message = awaitReply();
		// The message's obj is used as the assertion text, so a failure shows the job's reason.
		assertEquals(String.valueOf(message.obj), 1018, message.what);
		assertEquals("SUCCESS", message.obj);
		String printed = printed();
		assertTrue(printed, printed.startsWith("BITMAP 384x"));
		assertTrue(printed, printed.contains("*text c Transaction Report"));
		assertTrue(printed, printed.contains("SN-910"));
		assertTrue(printed, printed.matches("(?s).*Debit-POS Txn Details on.*\\*text c Debit-POS +1 +250\\.0\n.*"));
		assertTrue(printed, printed.matches("(?s).*Credit-POS Txn Details on.*\\*text c Credit-POS +2 +500\\.0\n.*"));
		assertTrue(printed, printed.contains("*text c End of the report"));
	}

	@Test
	public void summaryPrintsCountAndAmountPerType() throws Exception {
		recordSales();
		new Transactionsummary(context, "N910", "SN-910", null, handler).run();
		Message message = awaitReply();
		assertEquals(String.valueOf(message.obj), 1018, message.what);
		String printed = printed();
		assertTrue(printed, printed.contains("*text c Transaction Summary"));
		// Both sales count under Sale: 2 transactions and 250.0 + 500.0 = 750.0.
		assertTrue(printed, printed.matches("(?s).*\\*text c Sale +2 +INR 750\\.0\n.*"));
	}

	@Test
	public void receiptPrintsTheTransactionWithTheAcquirerLogo() throws Exception {
		POSReceipt receipt = new POSReceipt();
		receipt.setTransactionType("CashAtPOS");
		receipt.setAcqName("Axis Bank");
		receipt.setMerchantName("Corner Shop");
		receipt.setCardNumber("XXXX-XXXX-XXXX-1234");
		receipt.setCardMode("CHIP");
		receipt.setAmount(100.0);
		new OpenPrinter(context, handler, receipt, null, "CASH AT POS", false, ReceiptConst.txn_receipt_print).run();
		Message message = awaitReply();
		assertEquals(String.valueOf(message.obj), 1018, message.what);
		String printed = printed();
		assertTrue(printed, printed.startsWith("BITMAP 384x"));
		assertTrue(printed, printed.contains("*text c CASH AT POS"));
		assertTrue(printed, printed.contains("*text c Corner Shop"));
		// The regex checks that the card mode follows the masked number in brackets.
		assertTrue(printed, printed.matches("(?s).*CARD: +XXXX-XXXX-XXXX-1234\\[CHIP\\].*"));
		assertTrue(printed, printed.contains("*text c *****MERCHANT COPY*****"));
	}

	@Test
	public void receiptWithoutTransactionTypePrintsTheDefaultLogo() throws Exception {
		POSReceipt receipt = new POSReceipt();
		receipt.setMerchantName("Corner Shop");
		receipt.setAmount(100.0);
		// A null transaction type still prints; only the merchant name is checked.
		new OpenPrinter(context, handler, receipt, null, null, false, ReceiptConst.txn_receipt_print).run();
		Message message = awaitReply();
		assertEquals(String.valueOf(message.obj), 1018, message.what);
		String printed = printed();
		assertTrue(printed, printed.startsWith("BITMAP 384x"));
		assertTrue(printed, printed.contains("*text c Corner Shop"));
	}

	@Test
	public void summaryServerErrorPageIsReported() throws Exception {
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path answers 500 with an HTML body, so the job sees an error page instead of data.
		failing.createContext("/", exchange -> {
			byte[] page = "<html>Internal Server Error</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(500, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		failing.start();
		try {
			new SharedPreferenceDataUtil(context).prefs.edit().putString(UtilManager.PAYMENT_SERVER_URL,
					"http://127.0.0.1:" + failing.getAddress().getPort()).commit();
			new Transactionsummary(context, "N910", "SN-910", null, handler).run();
			Message message = awaitReply();
			assertEquals(-1, message.what);
			// The job reports the status code with its own fixed text, not the HTML body.
			assertEquals("500 : Oops! Something went wrong. Please try again.", message.obj);
		} finally {
			// A delay of 0 stops the server at once.
			failing.stop(0);
		}
	}

	@Test
	public void printerNotReadyIsReported() throws Exception {
		System.setProperty(StandInDevice.PAPER_PROPERTY, "out");
		new OpenPrinter(context, handler, new POSReceipt(), null, null, true, ReceiptConst.txn_receipt_print).run();
		Message message = awaitReply();
		assertEquals(-1, message.what);
		assertEquals("OUT_OF_PAPER", message.obj);
		// A refused print leaves no printout file, so printed gives an empty string.
		assertEquals("", printed());

		// With the manager destroyed and the link address removed, the next print cannot reach any
		// device.
		DeviceManagerImpl.getInstance().destroy();
		System.clearProperty(DefaultTransport.LINK_PROPERTY);
		new OpenPrinter(context, handler, new POSReceipt(), null, null, true, ReceiptConst.txn_receipt_print).run();
		message = awaitReply();
		assertEquals(-1, message.what);
		// When no device can be reached the error is the generic "Print failed", not a printer
		// status.
		assertEquals("Print failed", message.obj);
	}
}
