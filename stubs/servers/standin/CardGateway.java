/*
 * Stands in for the credit-card gateway that com.syrorex.android.thsr.ThsrPay posts to
 * (VerifyreqAPP, the 3-D Secure ACS page, VerifyParesAPP; the real host is a placeholder).
 * Billing: it answers unpaid (a decline, resultCode=01&retCode=01) unless test code sets
 * CardGateway.paid = true. Only then does it run the 3-D Secure steps and approve the
 * transaction, which the booking server's payment call checks.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CardGateway implements HttpHandler {

	/** Test code only: true lets card payments through. */
	public static volatile boolean paid = false;

	/** The gateway's return codes, also handed out by the booking server's syncParameter. */
	static final Map<String, String> RET_CODES = new LinkedHashMap<String, String>();
	static {
		RET_CODES.put("00", "Approved");
		RET_CODES.put("01", "The card was declined");
		RET_CODES.put("02", "The card details are not valid");
		RET_CODES.put("03", "The 3-D Secure check failed");
	}

	private static final Set<String> approvedTransIds = new HashSet<String>();
	private final Map<String, String> pending = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final String base;
	private final String secret = Long.toHexString(random.nextLong());

	/** base: the plain-HTTP loopback address that serves the ACS and TermUrl pages. */
	CardGateway(String base) {
		this.base = base;
	}

	/** Whether the gateway approved the payment with this transaction id. */
	public static synchronized boolean approved(String transId) {
		return approvedTransIds.contains(transId);
	}

	private static synchronized void approve(String transId) {
		approvedTransIds.add(transId);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nv = pair.split("=", 2);
			if (nv.length == 2)
				f.put(URLDecoder.decode(nv[0], "UTF-8"), URLDecoder.decode(nv[1], "UTF-8"));
		}
		String path = ex.getRequestURI().getPath();
		String reply, type = "text/plain;charset=UTF-8";
		synchronized (this) {
			if (path.endsWith("/VerifyreqAPP")) {
				reply = verifyRequest(f);
			} else if (path.endsWith("/acs")) {
				type = "text/html;charset=UTF-8";
				reply = "<html><body><form name=\"pa\" method=\"post\" action=\"" + f.get("TermUrl") + "\">"
						+ "<input type=\"hidden\" name=\"PaRes\" value=\"" + paRes(f.get("MD")) + "\"/>"
						+ "<input type=\"hidden\" name=\"MD\" value=\"" + f.get("MD") + "\"/></form>"
						+ "<script>document.pa.submit();</script></body></html>";
			} else if (path.endsWith("/term")) {
				type = "text/html;charset=UTF-8";
				reply = "<html><body></body></html>";
			} else if (path.endsWith("/VerifyParesAPP")) {
				String md = f.get("MD"), transId = md == null ? null : pending.remove(md);
				boolean ok = paid && transId != null && paRes(md).equals(f.get("PaRes"));
				if (ok)
					approve(transId);
				reply = "retCode=" + (ok ? "00" : "03");
			} else {
				reply = "resultCode=01&retCode=02";
			}
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** T03 store, T06 amount in cents, T13 card number, T14 YYMM, T18 transaction id, T20 booking. */
	private String verifyRequest(Map<String, String> f) throws IOException {
		String card = f.getOrDefault("T13", "");
		if (!"80010".equals(f.get("T03")) || !card.matches("[345]\\d{15}") || !f.getOrDefault("T14", "").matches("\\d{3,4}")
				|| f.getOrDefault("T18", "").length() != 8)
			return "resultCode=01&retCode=02";
		if (!paid)
			return "resultCode=01&retCode=01";
		String md = Long.toHexString(random.nextLong());
		pending.put(md, f.get("T18"));
		return "resultCode=00&PaReq=" + enc(BookingServer.sha(md + f.get("T06"))) + "&TermUrl=" + enc(base + "/gateway/term")
				+ "&MD=" + enc(md) + "&ACSURL=" + enc(base + "/gateway/acs");
	}

	private String paRes(String md) {
		return BookingServer.sha(secret + md);
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
