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
 * the body's token and userRefNo/userId); the status, report and summary calls answer from the
 * transactions recorded so far (status: the one whose reference, its orderId, is the request's
 * transactionRefNo, else those of its merchantRefNo; the report lists each with its amount, card
 * type and type; the summary counts and adds them up by type), and any other call records its data
 * and acknowledges it with its orderId as referenceNumber; a chip card's online request (/chip) is
 * answered by the issuer: responseCode and iccdata (tag 8A) carry {@link #issuerCode}.
 * Point the app at it with the SDK preference payment_server_url = {@link #getUrl()}.
 */
public class PaymentServer implements HttpHandler {

	public static final ObjectMapper mapper = new ObjectMapper();

	public HttpServer server;
	/** merchant key -> merchant (partnerApiKey, userId, merchantId, loginId, txnSource) */
	public Map<String, ObjectNode> merchants = new HashMap<String, ObjectNode>();
	/** token -> merchant it was issued to */
	public Map<String, ObjectNode> sessions = new HashMap<String, ObjectNode>();
	/** every call after login: path, userId, merchantId and the data sent */
	public List<ObjectNode> records = new ArrayList<ObjectNode>();
	/** The issuer's response code to a chip card's online request (/payments/chip): "00" approves. */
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
					found.add(record);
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
				if (record.get("merchantId").equals(merchant.get("merchantId"))) {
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
		} else {
			ObjectNode record = mapper.createObjectNode();
			record.put("orderId", records.size() + 1);
			record.put("path", path);
			record.put("userId", merchant.get("userId"));
			record.put("merchantId", merchant.get("merchantId"));
			record.put("data", data);
			records.add(record);
			ObjectNode answer = path.endsWith("/chip") ? result(issuerCode, "Issuer answered") : result("00", "Recorded");
			if (path.endsWith("/chip")) {
				// the issuer's answer for the card: authorisation response code 8A
				answer.put("iccdata", new byte[] {(byte) 0x8A, 0x02, (byte) issuerCode.charAt(0), (byte) issuerCode.charAt(1)});
			}
			answer.put("referenceNumber", record.get("orderId").asText());
			reply(exchange, 200, answer);
		}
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
