/*
 * Activates an account against a PaymentServer, then sends a sale and a transaction report through
 * PaymentApiRequests. It checks both what the server recorded and what it returned. Activation
 * must finish first, because the user and merchant IDs the server reads from the sale come with
 * the session it sets up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raltevan.sdk.auth.AccountValidator;
import com.raltevan.sdk.util.ObjectMapperUtil;
import com.raltevan.sdk.util.SharedPreferenceDataUtil;
import com.raltevan.sdk.util.UtilManager;
import com.raltevan.sdk.vo.request.Transaction;
import com.raltevan.sdk.vo.response.TransactionReportVO;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import paymentserver.PaymentServer;
import testsupport.HttpClientRunner;

@RunWith(HttpClientRunner.class)
public class PaymentApiRequestsTest {
	Context context = RuntimeEnvironment.getApplication();
	PaymentServer server = new PaymentServer();
	Message reply;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void requestsCarryTheSessionTheServerReads() throws Exception {
		server.addMerchant("MERCHANT0001", "PARTNER00001", 42, 1001, "shop@example.com");
		server.start();
		// The SDK reads the server's address from these preferences, so it is stored before any
		// request is made.
		new SharedPreferenceDataUtil(context).prefs.edit().putString(UtilManager.PAYMENT_SERVER_URL, server.getUrl()).commit();
		new AccountValidator(context).accountActivation(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the Message passed to handleMessage is recycled once the
				// method returns.
				reply = Message.obtain(msg);
			}
		}, "MERCHANT0001", "PARTNER00001");
		// Up to 200 rounds of 50 ms, idling the main looper each round so the reply is delivered
		// to the handler.
		for (int i = 0; i < 200 && reply == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1018, reply.what);

		Transaction sale = new Transaction();
		sale.setMerchantRefNo("REF-1");
		HttpServiceClient saleClient = PaymentApiRequests.buildSaleRequest(context,
				UtilManager.getHostPaymentURL(context) + "/payments/sale", sale);
		assertEquals(200, saleClient.getStatusCode());
		JsonNode recorded = server.records.get(0);
		// 42 and 1001 are the user and merchant IDs given to addMerchant, and they reach the
		// record through the activated session.
		assertEquals(42, recorded.get("userId").asLong());
		assertEquals("REF-1", recorded.path("data").path("merchantRefNo").getTextValue());
		assertEquals(1001, recorded.path("data").path("merchantId").asLong());
		assertEquals("SDK", recorded.path("data").path("source").path("txnSource").getTextValue());

		HttpServiceClient reportClient = PaymentApiRequests.buildTransactionReportRequest(context, "SN-910", 0);
		assertEquals(200, reportClient.getStatusCode());
		TransactionReportVO report = (TransactionReportVO) ObjectMapperUtil.convertJSONToObject(
				reportClient.getResponseBody(), new TransactionReportVO());
		assertEquals("SN-910", report.getDeviceSerialNumber());
		// The report counts the one sale made above, whose RRN is 1.
		assertEquals(1, report.getTotalSummaryReport().getNetTotalCount());
		assertEquals("1", report.getSaleTransactionReport().get(0).getRrn());
	}
}
