/*
 * Stands in for org.ksoap2.transport.HttpTransportSE of the ksoap2 library (not on Maven
 * Central): posts a SOAP 1.1 envelope over HttpURLConnection and parses the reply into it.
 * Setting: the system property "ksoap2.base" (e.g. http://127.0.0.1:8080), when set, replaces
 * scheme://host[:port] of every URL given to a transport, so the placeholder hosts the app names
 * reach a server on this machine.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
    public static final String BASE_PROPERTY = "ksoap2.base";

    protected final String url;
    protected final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** The endpoint with its scheme, host and port taken from the ksoap2.base setting, if set. */
    static String resolve(String url) {
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.isEmpty()) return url;
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        String rest = path < 0 ? "/" : url.substring(path);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();
            int status = conn.getResponseCode();
            // A SOAP 1.1 server answers faults with 500 and an envelope; read that too.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null || (status != 200 && status != 500))
                throw new IOException("HTTP " + status + " from " + conn.getURL());
            try {
                envelope.parse(in);
            } finally {
                in.close();
            }
        } catch (SocketTimeoutException e) {
            // The app recognises a timeout by the bare exception name, with no message.
            throw new SocketTimeoutException();
        } finally {
            conn.disconnect();
        }
    }
}
