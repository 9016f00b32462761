// Stand-in for the micro-ATM bank host the SDK's screen calls: a small HTTP server on loopback (see the class comment).
package microatmhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in for the micro-ATM bank host (the real one can't be had): a small HTTP server on loopback
 * keeping merchants (id, password) and card accounts (PAN, PIN, balance, bank, card type). POST
 * /transaction carries merchantId, password, cardNumber, pinBlock, amount, type (2 withdrawal, 4
 * balance enquiry), imei and txnId. It checks the login, the card and the PIN (from the ISO 9564
 * format-0 PIN block and the PAN), takes a withdrawal from the balance (refusing more than the balance)
 * or reports the balance, and answers status true with message, amount, balance, rrn, its own
 * transactionId, bankName and cardType, or status false with the reason in message.
 * Point the app at it with the SDK's LocalStorage key microatm_host_url = {@link #getUrl()}.
 */
public class MicroAtmHost implements HttpHandler {

	public static final ObjectMapper mapper = new ObjectMapper();

	/** A card account: its PIN, balance, bank and card type. */
	public static class Account {
		public String pin;
		public BigDecimal balance;
		public String bankName;
		public String cardType;
	}

	public HttpServer server;
	/** merchant id -> password */
	public Map<String, String> merchants = new HashMap<String, String>();
	/** PAN -> account */
	public Map<String, Account> accounts = new HashMap<String, Account>();
	/** transactions done so far; numbers the RRN and the host's transaction id */
	public int done;

	public void addMerchant(String id, String password) {
		merchants.put(id, password);
	}

	public void addAccount(String pan, String pin, String balance, String bankName, String cardType) {
		Account account = new Account();
		account.pin = pin;
		account.balance = new BigDecimal(balance);
		account.bankName = bankName;
		account.cardType = cardType;
		accounts.put(pan, account);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/transaction", this);
		server.start();
	}

	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		JsonNode body = mapper.readTree(exchange.getRequestBody());
		String password = merchants.get(body.path("merchantId").asText());
		Account account = accounts.get(body.path("cardNumber").asText());
		int type = body.path("type").asInt();
		BigDecimal amount = type == 2 ? amount(body.path("amount").asText()) : BigDecimal.ZERO;
		String refusal = null;
		if (password == null || !password.equals(body.path("password").asText())) {
			refusal = "Invalid merchant login";
		} else if (account == null) {
			refusal = "Card not recognised";
		} else if (!account.pin.equals(pin(body.path("pinBlock").asText(), body.path("cardNumber").asText()))) {
			refusal = "Incorrect PIN";
		} else if (type != 2 && type != 4) {
			refusal = "Transaction type not supported";
		} else if (amount == null) {
			refusal = "Invalid amount";
		} else if (amount.compareTo(account.balance) > 0) {
			refusal = "Insufficient balance";
		}
		ObjectNode answer = mapper.createObjectNode();
		answer.put("status", refusal == null);
		if (refusal != null) {
			answer.put("message", refusal);
		} else {
			account.balance = account.balance.subtract(amount);
			done++;
			answer.put("message", type == 2 ? "Withdrawal successful" : "Balance enquiry successful");
			answer.put("amount", amount);
			answer.put("balance", account.balance);
			answer.put("rrn", new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%06d", done));
			answer.put("transactionId", String.format("FPM%09d", done));
			answer.put("bankName", account.bankName);
			answer.put("cardType", account.cardType);
		}
		byte[] bytes = mapper.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A positive amount, else null. */
	static BigDecimal amount(String text) {
		try {
			BigDecimal value = new BigDecimal(text.trim());
			return value.signum() > 0 ? value : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The PIN of an ISO 9564 format-0 block: the block XOR "0000" + the 12 PAN digits left of the check digit is 0, length, PIN, F padding. */
	static String pin(String block, String pan) {
		if (!block.matches("[0-9A-Fa-f]{16}") || !pan.matches("[0-9]{13,19}")) {
			return null;
		}
		String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		StringBuilder field = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			field.append(Integer.toHexString(Character.digit(block.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16)).toUpperCase());
		}
		int length = Character.digit(field.charAt(1), 16);
		return field.charAt(0) == '0' && length >= 4 && length <= 12 ? field.substring(2, 2 + length) : null;
	}
}
