// Stand-in for the payment server the SDK calls: a small HTTP server on loopback (see the class comment).
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in for the payment server the SDK calls (the real one can't be had): a small HTTP server on
 * loopback. /login checks the merchant and partner keys against its own store of merchants and
 * issues a session token. Every other call must carry a session (headers authtoken and userId, or
 * the body's token and userRefNo/userId). A sale's online request (/sale swiped, /chip chip card;
 * a balance enquiry comes the same way) is answered by the issuer with {@link #issuerCode} (for a
 * chip card also as tag 8A of iccdata) and kept as a record, whose orderId is the referenceNumber;
 * a chip sale stays PENDING until /iccComplete puts the reader's result (terminalTransactionStatus)
 * on the record of its transactionRefNo and answers with it. The status calls return the records of transactionRefNo
 * (else of merchantRefNo) in the form TransactionDetailsVO is read; the report lists and adds up
 * the sales (not the enquiries) with their card type and type; the summary counts and adds up the
 * records by type. /pinPrompt answers whether the card's service code asks for a PIN, /serverTime
 * with the server's time; other paths are not served (404).
 * Point the app at it with the SDK preference payment_server_url = {@link #getUrl()}.
 */
public class PaymentServer implements HttpHandler {

	public static final ObjectMapper mapper = new ObjectMapper();

	public HttpServer server;
	/** merchant key -> merchant (partnerApiKey, userId, merchantId, loginId, txnSource) */
	public Map<String, ObjectNode> merchants = new HashMap<String, ObjectNode>();
	/** token -> merchant it was issued to */
	public Map<String, ObjectNode> sessions = new HashMap<String, ObjectNode>();
	/** every sale and enquiry: orderId, path, userId, merchantId, the data sent, date, responseCode, status */
	public List<ObjectNode> records = new ArrayList<ObjectNode>();
	/** The issuer's response code to a sale's online request (/payments/sale, /payments/chip): "00" approves. */
	public String issuerCode = "00";

	public void addMerchant(String merchantApiKey, String partnerApiKey, long userId, long merchantId, String loginId) {
		ObjectNode merchant = mapper.createObjectNode();
		merchant.put("partnerApiKey", partnerApiKey);
		merchant.put("userId", userId);
		merchant.put("merchantId", merchantId);
		merchant.put("loginId", loginId);
		merchant.put("txnSource", "SDK");
		merchants.put(merchantApiKey, merchant);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		JsonNode body = mapper.readTree(exchange.getRequestBody());
		if (path.equals("/login")) {
			ObjectNode merchant = merchants.get(body.path("merchantApiKey").getTextValue());
			if (merchant == null || !merchant.get("partnerApiKey").getTextValue().equals(body.path("partnerApiKey").getTextValue())) {
				reply(exchange, 500, result("01", "Invalid merchant or partner key"));
				return;
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, merchant);
			ObjectNode answer = result("00", "Account activated");
			answer.put("token", token);
			answer.putAll(merchant);
			answer.remove("partnerApiKey");
			reply(exchange, 200, answer);
			return;
		}
		String token = exchange.getRequestHeaders().getFirst("authtoken");
		String userId = exchange.getRequestHeaders().getFirst("userId");
		if (token == null) {
			token = body.path("token").getTextValue();
			userId = body.has("userRefNo") ? body.path("userRefNo").asText() : body.path("userId").asText();
		}
		ObjectNode merchant = token == null ? null : sessions.get(token);
		if (merchant == null || !merchant.get("userId").asText().equals(userId)) {
			reply(exchange, 500, result("02", "Invalid session"));
			return;
		}
		JsonNode data = body.has("data") ? body.get("data") : body;
		if (path.endsWith("/status") || path.endsWith("/mircoatmstatus")) {
			ArrayNode found = mapper.createArrayNode();
			for (ObjectNode record : records) {
				boolean same = data.has("transactionRefNo")
						? record.get("orderId").asText().equals(data.get("transactionRefNo").asText())
						: record.path("data").path("merchantRefNo").equals(data.path("merchantRefNo"));
				if (record.get("userId").equals(merchant.get("userId")) && same) {
					found.add(details(record));
				}
			}
			reply(exchange, 200, found);
		} else if (path.endsWith("/dailyTransactionSummary")) {
			// one row per transaction type: count and amount of the merchant's recorded calls
			Map<String, JsonNode> rows = new LinkedHashMap<String, JsonNode>();
			for (ObjectNode record : records) {
				if (record.get("merchantId").equals(merchant.get("merchantId"))) {
					String type = record.path("data").path("transactionType").getTextValue();
					ObjectNode row = (ObjectNode) rows.get(type);
					if (row == null) {
						row = mapper.createObjectNode();
						row.put("transactionType", type);
						rows.put(type, row);
					}
					row.put("transactionCount", row.path("transactionCount").asLong() + 1);
					row.put("amount", row.path("amount").asDouble() + record.path("data").path("amount").asDouble());
				}
			}
			ObjectNode answer = mapper.createObjectNode();
			answer.putArray("list").addAll(rows.values());
			reply(exchange, 200, answer);
		} else if (path.endsWith("/transactionReport")) {
			ObjectNode answer = mapper.createObjectNode();
			answer.put("deviceSerialNumber", data.path("deviceSerialNumber").getTextValue());
			answer.put("date", data.path("reportDate").getTextValue());
			answer.put("time", new SimpleDateFormat("HH:mm:ss").format(new Date()));
			answer.put("pageCount", 1);
			ArrayNode sales = answer.putArray("saleTransactionReport");
			double total = 0;
			for (ObjectNode record : records) {
				if (record.get("merchantId").equals(merchant.get("merchantId"))
						&& !"BalanceEnquiry".equalsIgnoreCase(record.path("data").path("transactionType").getTextValue())) {
					ObjectNode sale = sales.addObject();
					sale.put("amt", record.path("data").path("amount").asDouble());
					sale.put("rrn", record.get("orderId").asText());
					sale.put("txty", record.path("data").path("transactionType").getTextValue());
					sale.put("ct", record.path("data").path("cardType").getTextValue());
					total += sale.get("amt").asDouble();
				}
			}
			ObjectNode summary = answer.putObject("totalSummaryReport");
			summary.put("totatSaleCount", sales.size());
			summary.put("totalSaleAmount", total);
			summary.put("netTotalCount", sales.size());
			summary.put("totalAmount", total);
			reply(exchange, 200, answer);
		} else if (path.endsWith("/sale") || path.endsWith("/chip")) {
			ObjectNode record = mapper.createObjectNode();
			record.put("orderId", records.size() + 1);
			record.put("path", path);
			record.put("userId", merchant.get("userId"));
			record.put("merchantId", merchant.get("merchantId"));
			record.put("data", data);
			record.put("date", System.currentTimeMillis());
			record.put("responseCode", issuerCode);
			String issuer = "00".equals(issuerCode) ? "APPROVED" : "DECLINED";
			// a chip sale ends with the card's own result, which its completion brings
			record.put("status", path.endsWith("/chip") ? "PENDING" : issuer);
			records.add(record);
			ObjectNode answer = result(issuerCode, issuer);
			if (path.endsWith("/chip")) {
				// the issuer's answer for the card: authorisation response code 8A
				answer.put("iccdata", new byte[] {(byte) 0x8A, 0x02, (byte) issuerCode.charAt(0), (byte) issuerCode.charAt(1)});
			}
			answer.put("referenceNumber", record.get("orderId").asText());
			reply(exchange, 200, answer);
		} else if (path.endsWith("/iccComplete")) {
			ObjectNode sale = null;
			for (ObjectNode record : records) {
				if (record.get("userId").equals(merchant.get("userId"))
						&& record.get("orderId").asText().equals(data.path("transactionRefNo").asText())) {
					sale = record;
				}
			}
			if (sale == null) {
				reply(exchange, 500, result("03", "No transaction " + data.path("transactionRefNo").asText()));
				return;
			}
			sale.put("status", data.path("terminalTransactionStatus").asText());
			ObjectNode answer = result(sale.get("responseCode").asText(), sale.get("status").asText());
			answer.put("referenceNumber", sale.get("orderId").asText());
			reply(exchange, 200, answer);
		} else if (path.endsWith("/pinPrompt")) {
			String serviceCode = data.path("serviceCode").asText();
			if (data.path("pan").asText().isEmpty() || serviceCode.length() != 3) {
				reply(exchange, 500, result("03", "Invalid card data"));
				return;
			}
			// the service code's third digit 0, 3, 5 or 6 asks for a PIN
			reply(exchange, 200, result("00", "0356".indexOf(serviceCode.charAt(2)) >= 0 ? "PIN required" : "No PIN required"));
		} else if (path.endsWith("/serverTime")) {
			reply(exchange, 200, result("00", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
		} else {
			reply(exchange, 404, result("04", "Not served: " + path));
		}
	}

	/** A record in the form TransactionDetailsVO is read; the status carries the issuer's code. */
	public ObjectNode details(ObjectNode record) {
		JsonNode data = record.get("data");
		ObjectNode details = mapper.createObjectNode();
		details.put("orderId", record.get("orderId").asLong());
		details.put("RRN", record.get("orderId").asText());
		details.put("amount", data.path("amount").asDouble());
		details.put("transactionType", data.path("transactionType").getTextValue());
		details.put("paymentType", data.path("transactionMode").getTextValue());
		details.put("paymentStatus", record.get("status").asText() + " (" + record.get("responseCode").asText() + ")");
		details.put("transactionDate", record.get("date").asLong());
		details.put("transactionCount", 1);
		return details;
	}

	public ObjectNode result(String code, String message) {
		ObjectNode answer = mapper.createObjectNode();
		answer.put("responseCode", code);
		answer.put("responseMessage", message);
		return answer;
	}

	public void reply(HttpExchange exchange, int status, JsonNode answer) throws IOException {
		byte[] bytes = mapper.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
