/*
 * Starts the stand-in servers for the outside systems the app talks to (booking server, push
 * messages, card gateway, plus the X-card SOAP services' XCardSoapServer, whose paid transfers the
 * booking server records) on 127.0.0.1 and points
 * the app at them: ConnectData's bases, GcmService's URLs and System property ksoap2.base all get
 * the loopback base, also left in System property standin.base. Port: property standin.port
 * (default 0, any free port). The card gateway's fixed https://irs.payment.example/ reaches the
 * HTTPS gateway on 127.0.0.1:443 (property standin.gatewayPort) when the JVM runs with
 * -Djdk.net.hosts.file=stubs/servers/standin/hosts; its certificate is made at start with keytool
 * and becomes the JVM's trust store. Push messages to serve may be named by property standin.messages.
 */
package standin;

import com.android.gcm.GcmService;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import ecom.thsr.common.ConnectData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {

	public static final String GATEWAY_HOST = "irs.payment.example";

	private static String base;
	public static BookingServer booking;
	public static PushServer push;
	public static CardGateway gateway;

	/** Starts the servers once and returns the loopback base, e.g. http://127.0.0.1:PORT. */
	public static synchronized String start() {
		if (base != null)
			return base;
		try {
			InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
			HttpServer server = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.port", 0)), 0);
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			booking = new BookingServer();
			push = new PushServer(System.getProperty("standin.messages"));
			gateway = new CardGateway(url);
			server.createContext("/ETS/", booking);
			server.createContext("/NewETS/", booking);
			server.createContext("/pnsms/", push);
			server.createContext("/gateway/", gateway);
			registerSoap(server);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			startHttpsGateway(loopback);
			point(url);
			base = url;
			return base;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers did not start", e);
		}
	}

	/** Points the app's server settings at base. */
	public static void point(String base) throws ReflectiveOperationException {
		System.setProperty("standin.base", base);
		System.setProperty("ksoap2.base", base);
		ConnectData.CONNECT_PRODUCT = ConnectData.CONNECT_TEST = ConnectData.CONNECT_INTER_TEST = base + "/ETS/";
		ConnectData.CONNECT_NEWPRODUCT = ConnectData.CONNECT_NEWTEST = ConnectData.CONNECT_INTER_NEWTEST = base + "/NewETS/";
		Field urls = GcmService.class.getDeclaredField("URL");
		urls.setAccessible(true);
		String[] list = (String[]) urls.get(null);
		for (int i = 0; i < list.length; i++)
			list[i] = base + "/";
	}

	/** XCardSoapServer (the X-card SOAP stand-ins) is written apart; it is called when present. */
	private static void registerSoap(HttpServer server) throws ReflectiveOperationException {
		Class<?> soap;
		try {
			soap = Class.forName("standin.XCardSoapServer");
		} catch (ClassNotFoundException e) {
			System.err.println("standin: no XCardSoapServer, the SOAP services are not served");
			return;
		}
		soap.getMethod("register", HttpServer.class).invoke(null, server);
		soap.getField("bookingPayment").set(null, (Function<Map<String, String>, String>) booking::transferPaid);
	}

	/**
	 * ThsrPay posts to https://irs.payment.example/ (port 443) through the JVM's default trust
	 * managers, so the gateway answers there with a certificate for that name, and the JVM trusts it.
	 */
	private static void startHttpsGateway(InetAddress loopback) throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		File store = new File(dir, "gateway.p12");
		String pass = UUID.randomUUID().toString();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", pass, "-keypass", pass,
				"-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=" + GATEWAY_HOST, "-ext", "SAN=dns:" + GATEWAY_HOST).inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, pass.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.gatewayPort", 443)), 0);
		} catch (IOException e) {
			System.err.println("standin: card gateway not served on https (" + e + "); card payments end with 04");
			return;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/gateway/", gateway);
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-https");
			t.setDaemon(true);
			return t;
		}));
		https.start();
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", pass);
		if (System.getProperty("jdk.net.hosts.file") == null)
			System.err.println("standin: run the JVM with -Djdk.net.hosts.file=stubs/servers/standin/hosts so "
					+ GATEWAY_HOST + " reaches the card gateway");
	}
}
