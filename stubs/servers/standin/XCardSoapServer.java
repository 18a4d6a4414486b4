/*
 * Stands in for the X-card payment web services the app calls over SOAP 1.1 (ASP.NET .asmx):
 * SessionWebService (session and api-key licence check), CommonService (captcha), PaymentWS
 * (billing: reqPay, NewPaymentTransfer) and XModeOperationWS (RequestXAC_N).
 * Plain Java on the JDK's HTTP server. The licence check stays in force: startSession always
 * refuses. Billing answers unpaid (a declined transfer) unless test code sets paid = true.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XCardSoapServer {
    /** Billing switch: false answers every payment as declined. Only test code sets it. */
    public static volatile boolean paid = false;

    /**
     * Optional: records a paid transfer at the booking stand-in and gives back that server's
     * payment reply (TransResult JSON), which NewPaymentTransfer returns as returnJsonStr. It is
     * given the transfer's fields by name (orderID, pnrversion, totalprice, transdate, transtime,
     * transactionID, deviceID, deviceType, transAmount, ...). Unset, returnJsonStr stays empty.
     */
    public static volatile Function<Map<String, String>, String> bookingPayment;

    public static final int OK = 9000;
    public static final int CAPTCHA_WRONG = 20005;
    public static final int DECLINED = 20001;
    public static final int BAD_SESSION = 10001;
    public static final int BAD_REQUEST = 10002;
    public static final int KEY_REFUSED = 10003;

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final SecureRandom random = new SecureRandom();

    /** Issued sessions: id to seed. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Issued captchas: id to the digits shown. */
    private static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** reqPay transaction numbers issued per session. */
    private static final Map<String, String> transNos = new ConcurrentHashMap<>();

    /** The digits drawn in a captcha this server handed out (tests cannot read the picture). */
    public static String captchaCode(String captchaId) {
        return captchas.get(captchaId);
    }

    public static void register(HttpServer server) {
        server.createContext("/X2WebServices/SessionWebService.asmx", XCardSoapServer::handle);
        server.createContext("/XPaymentService/CommonService.asmx", XCardSoapServer::handle);
        server.createContext("/XPaymentService/PaymentWS.asmx", XCardSoapServer::handle);
        server.createContext("/XAPPService/XModeOperationWS.asmx", XCardSoapServer::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "");
                return;
            }
            Element op;
            try (InputStream in = ex.getRequestBody()) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                Element env = f.newDocumentBuilder().parse(in).getDocumentElement();
                op = first(child(env, "Body"));
            } catch (Exception e) {
                reply(ex, 500, fault("soap:Client", "Unreadable request: " + e.getMessage()));
                return;
            }
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "");
            String name = action.substring(action.lastIndexOf('/') + 1);
            if (op == null || !name.equals(op.getLocalName())) {
                reply(ex, 500, fault("soap:Client", "SOAPAction '" + action + "' does not match the request body"));
                return;
            }
            String path = ex.getHttpContext().getPath();
            Map<String, Object> result = dispatch(path.substring(path.lastIndexOf('/') + 1), name, op);
            if (result == null) {
                reply(ex, 500, fault("soap:Client", "Unknown operation " + name + " on " + path));
                return;
            }
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                    .append("<soap:Envelope xmlns:soap=\"").append(ENV)
                    .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                    .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>")
                    .append('<').append(name).append("Response xmlns=\"").append(esc(op.getNamespaceURI())).append("\">")
                    .append('<').append(name).append("Result>");
            write(sb, result);
            sb.append("</").append(name).append("Result></").append(name).append("Response></soap:Body></soap:Envelope>");
            reply(ex, 200, sb.toString());
        } catch (RuntimeException e) {
            reply(ex, 500, fault("soap:Server", String.valueOf(e)));
        }
    }

    private static Map<String, Object> dispatch(String service, String op, Element req) {
        switch (service + "/" + op) {
            case "SessionWebService.asmx/requestSession": return requestSession(req);
            case "SessionWebService.asmx/startSession": return startSession(req);
            case "SessionWebService.asmx/endSession": return endSession(req);
            case "CommonService.asmx/reqCaptcha": return reqCaptcha(req);
            case "PaymentWS.asmx/reqPay": return reqPay(req);
            case "PaymentWS.asmx/NewPaymentTransfer": return newPaymentTransfer(req);
            case "XModeOperationWS.asmx/RequestXAC_N": return requestXacN(req);
            default: return null;
        }
    }

    // ---- SessionWebService

    private static Map<String, Object> requestSession(Element req) {
        if (text(req, "apiKeyID").isEmpty()) return code(BAD_REQUEST, "apiKeyID is required");
        byte[] seed = new byte[16];
        random.nextBytes(seed);
        String id = UUID.randomUUID().toString();
        sessions.put(id, Base64.getEncoder().encodeToString(seed));
        Map<String, Object> r = code(OK, "OK");
        r.put("SessionId", map("Id", id));
        r.put("Seed", sessions.get(id));
        return r;
    }

    /** The api-key licence check: no key is held here, so no vector is ever accepted. */
    private static Map<String, Object> startSession(Element req) {
        if (!sessions.containsKey(text(req, "sessionID", "Id"))) return code(BAD_SESSION, "Unknown session");
        return code(KEY_REFUSED, "API key not accepted");
    }

    private static Map<String, Object> endSession(Element req) {
        String id = text(req, "sessionID", "Id");
        if (sessions.remove(id) == null) return code(BAD_SESSION, "Unknown session");
        transNos.remove(id);
        return code(OK, "OK");
    }

    // ---- CommonService

    private static Map<String, Object> reqCaptcha(Element req) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (!sessions.containsKey(text(req, "sessionId", "Id"))) {
            r.put("result", code(BAD_SESSION, "Unknown session"));
            return r;
        }
        String digits = String.format("%04d", random.nextInt(10000));
        String id = UUID.randomUUID().toString();
        captchas.put(id, digits);
        r.put("result", code(OK, "OK"));
        r.put("captchaID", id);
        r.put("captchaImg", Base64.getEncoder().encodeToString(captchaPng(digits)));
        return r;
    }

    /** The digits as seven-segment bars on a light ground, 140 x 50, PNG. */
    static byte[] captchaPng(String digits) {
        BufferedImage img = new BufferedImage(140, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 140, 50);
        // segments a..g of each digit 0-9
        int[] seg = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        g.setColor(new Color(0x1A237E));
        for (int i = 0; i < digits.length(); i++) {
            int s = seg[digits.charAt(i) - '0'], x = 14 + i * 30, y = 7, w = 18, h = 17, t = 4;
            if ((s & 1) != 0) g.fillRect(x, y, w, t);
            if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h);
            if ((s & 4) != 0) g.fillRect(x + w - t, y + h, t, h);
            if ((s & 8) != 0) g.fillRect(x, y + 2 * h - t, w, t);
            if ((s & 16) != 0) g.fillRect(x, y + h, t, h);
            if ((s & 32) != 0) g.fillRect(x, y, t, h);
            if ((s & 64) != 0) g.fillRect(x, y + h - t / 2, w, t);
        }
        g.setColor(new Color(0x9E9E9E));
        for (int i = 0; i < 3; i++) g.drawLine(0, random.nextInt(50), 139, random.nextInt(50));
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- PaymentWS (billing)

    private static Map<String, Object> reqPay(Element req) {
        Map<String, Object> r = new LinkedHashMap<>();
        String session = text(req, "sessionId", "Id");
        if (!sessions.containsKey(session)) {
            r.put("result", code(BAD_SESSION, "Unknown session"));
        } else if (text(req, "rprInfo", "outAccountBankID").isEmpty()
                || text(req, "rprInfo", "requestInfo", "vendorID").isEmpty()) {
            r.put("result", code(BAD_REQUEST, "outAccountBankID and vendorID are required"));
        } else if (!paid) {
            r.put("result", code(DECLINED, "Transfer declined by the bank"));
        } else {
            String transNo = String.format("%08d", random.nextInt(100000000));
            transNos.put(session, transNo);
            r.put("result", code(OK, "OK"));
            r.put("requestPayID", UUID.randomUUID().toString());
            r.put("terminalID", "00000001");
            r.put("terminalChkNum", String.format("%08d", random.nextInt(100000000)));
            r.put("tacTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            r.put("inAccountBankID", "0000000");
            r.put("inAccountNo", "0000000000000001");
            r.put("transNo", transNo);
        }
        return r;
    }

    private static Map<String, Object> newPaymentTransfer(Element req) {
        Map<String, Object> r = new LinkedHashMap<>();
        String session = text(req, "sessionId", "Id");
        Element info = child(req, "psrInfo");
        String captcha = captchas.remove(text(info, "captchaVerifyInfo", "captchaID"));
        if (!sessions.containsKey(session)) {
            r.put("result", code(BAD_SESSION, "Unknown session"));
            return r;
        }
        if (captcha == null || !captcha.equals(text(info, "captchaVerifyInfo", "captchaInputValue"))) {
            r.put("result", code(CAPTCHA_WRONG, "Captcha does not match"));
            return r;
        }
        double amount;
        try {
            amount = Double.parseDouble(text(info, "transAmount"));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (amount <= 0 || text(info, "TAC").isEmpty() || text(info, "orderID").isEmpty()
                || text(info, "decipherText").isEmpty()) {
            r.put("result", code(BAD_REQUEST, "orderID, transAmount, TAC and decipherText are required"));
            return r;
        }
        if (!paid) {
            r.put("result", code(DECLINED, "Transfer declined by the bank"));
            r.put("bankResultCode", "4001");
            r.put("bankResultMessaage", "Declined");
            return r;
        }
        String transNo = transNos.remove(session);
        if (transNo == null || !transNo.equals(text(info, "transTypeID"))) {
            r.put("result", code(BAD_REQUEST, "No matching reqPay transaction"));
            return r;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (Element e = first(info); e != null; e = next(e))
            if (first(e) == null) fields.put(e.getLocalName(), e.getTextContent());
        Function<Map<String, String>, String> booking = bookingPayment;
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        r.put("returnJsonStr", booking == null ? "" : booking.apply(fields));
        r.put("result", code(OK, "OK"));
        r.put("vendorID", text(info, "requestInfo", "vendorID"));
        r.put("orderID", text(info, "orderID"));
        r.put("orderDateTime", text(info, "orderDateTime"));
        r.put("transSeq", transNo);
        r.put("bankTransSeq", String.format("%012d", Math.abs(random.nextLong() % 1000000000000L)));
        r.put("bankProcTime", now);
        r.put("bankResultCode", "0000");
        r.put("bankResultMessaage", "Approved");
        r.put("transAmount", Double.toString(amount));
        r.put("transFee", "0");
        r.put("orgTransAmount", Double.toString(amount));
        r.put("cardClass", text(info, "cardType"));
        r.put("transferClass", "1");
        r.put("accessNum", "1");
        r.put("batchNum", "1");
        r.put("terminalNum", "00000001");
        r.put("transactionID", text(info, "transactionID"));
        return r;
    }

    // ---- XModeOperationWS

    /** The XAC for a mode vector: 32 bytes digested from the key id, bank and vector. */
    private static Map<String, Object> requestXacN(Element req) {
        Map<String, Object> r = new LinkedHashMap<>();
        byte[] vector;
        try {
            vector = Base64.getDecoder().decode(text(req, "xVector"));
            Integer.parseInt(text(req, "xKeyID"));
        } catch (IllegalArgumentException e) {
            vector = new byte[0];
        }
        if (vector.length == 0 || text(req, "outBankID").isEmpty()) {
            r.put("ServiceResult", code(BAD_REQUEST, "xKeyID, outBankID and xVector are required"));
            return r;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update((text(req, "xKeyID") + ":" + text(req, "outBankID") + ":").getBytes(StandardCharsets.UTF_8));
            r.put("XacValue", Base64.getEncoder().encodeToString(md.digest(vector)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        r.put("ServiceResult", code(OK, "OK"));
        return r;
    }

    // ---- XML helpers

    private static Map<String, Object> code(int code, String message) {
        Map<String, Object> m = map("Code", Integer.toString(code));
        m.put("Message", message);
        return m;
    }

    private static Map<String, Object> map(String name, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(name, value);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, Map<String, Object> m) {
        for (Map.Entry<String, Object> e : m.entrySet()) {
            sb.append('<').append(e.getKey()).append('>');
            if (e.getValue() instanceof Map) write(sb, (Map<String, Object>) e.getValue());
            else sb.append(esc(String.valueOf(e.getValue())));
            sb.append("</").append(e.getKey()).append('>');
        }
    }

    private static String fault(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Element first(Node parent) {
        if (parent == null) return null;
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static Element next(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    /** The first child element of that local name, whatever its namespace. */
    private static Element child(Element parent, String name) {
        for (Element e = first(parent); e != null; e = next(e))
            if (name.equals(e.getLocalName())) return e;
        return null;
    }

    /** Text of the element reached by the path of child names; "" when absent. */
    private static String text(Element from, String... path) {
        for (String name : path) from = from == null ? null : child(from, name);
        return from == null ? "" : from.getTextContent().trim();
    }
}
