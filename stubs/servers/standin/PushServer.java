/*
 * Stands in for the push-message server that com.android.gcm.GcmService calls through
 * Common.bgGetUrl (pnsms/AppService/AppService.ashx, pnsms/AppService/GetMessageService.ashx;
 * the real host is a placeholder). It gives each device an auth code and hands each device the
 * stored messages it has not had yet. Messages come from a file named at start (one a line:
 * Subject|MsgPush|Content|Content2|MsgType) and from addMessage, which test code can call.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushServer implements HttpHandler {

	private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	/** auth code by device id, device id by auth code, and how many messages each auth code has had. */
	private final Map<String, String> authByDevice = new HashMap<String, String>();
	private final Map<String, String> tokenByAuth = new HashMap<String, String>();
	private final Map<String, Integer> delivered = new HashMap<String, Integer>();

	/** Loads the messages of a file, if a name is given. */
	PushServer(String file) throws IOException {
		if (file != null && !file.isEmpty())
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				String[] f = (line + "|||||").split("\\|");
				if (!line.trim().isEmpty())
					addMessage(f[0], f[1], f[2], f[3], f[4].trim().isEmpty() ? 0 : Integer.parseInt(f[4].trim()));
			}
	}

	/** Stores a message for every device; msgType 7 means content is a web address. */
	public synchronized void addMessage(String subject, String msgPush, String content, String content2, int msgType) {
		String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
		messages.add(Json.obj("BatchID", "" + (messages.size() + 1), "Subject", subject, "MsgPush", msgPush,
				"Content", content, "Content2", content2, "CreateTime", time, "MsgType", msgType));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(pair.substring(0, i), pair.substring(i + 1));
		}
		String reply;
		synchronized (this) {
			reply = answer(q.getOrDefault("ask", ""), q);
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private String answer(String ask, Map<String, String> q) {
		String auth = q.getOrDefault("auth_code", "");
		switch (ask) {
		case "registerDeviceToken": {
			String device = q.getOrDefault("device_id", "");
			if (device.isEmpty())
				return Json.write(Json.obj("IsSuccess", false));
			String code = authByDevice.get(device);
			if (code == null) {
				code = UUID.randomUUID().toString().replace("-", "");
				authByDevice.put(device, code);
				delivered.put(code, 0);
			}
			tokenByAuth.put(code, q.getOrDefault("device_token", ""));
			return Json.write(Json.obj("IsSuccess", true, "AuthCode", code));
		}
		case "setPushNotificationDeviceToken":
			if (!delivered.containsKey(auth))
				return Json.write(Json.obj("IsSuccess", false));
			tokenByAuth.put(auth, q.getOrDefault("device_token", ""));
			return Json.write(Json.obj("IsSuccess", true));
		case "getNewMessage": {
			List<Object> list = new ArrayList<Object>();
			Integer had = delivered.get(auth);
			if (had != null) {
				list.addAll(messages.subList(had, messages.size()));
				delivered.put(auth, messages.size());
			}
			return Json.write(Json.obj("MessageList", list));
		}
		default:
			return Json.write(Json.obj("IsSuccess", false));
		}
	}
}
