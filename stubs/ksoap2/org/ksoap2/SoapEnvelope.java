/*
 * Stands in for org.ksoap2.SoapEnvelope of the ksoap2 library (not on Maven Central).
 * A small replacement written from the app's callers: a SOAP 1.1 envelope that writes its body
 * as XML text and reads a reply with the JDK's DOM parser.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {
    /** SOAP 1.1, the only version the app uses. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;

    /** First element inside the reply's Body, set by parse. */
    protected Element bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request document. */
    public String write() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        writeBody(sb);
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    protected void writeBody(StringBuilder sb) {
    }

    /** Reads a reply envelope; a SOAP Fault becomes an IOException carrying its code and text. */
    public void parse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
        Element env = doc.getDocumentElement();
        if (!"Envelope".equals(env.getLocalName()))
            throw new IOException("Not a SOAP envelope: " + env.getNodeName());
        Element body = null;
        for (Element e = firstElement(env); e != null; e = nextElement(e))
            if ("Body".equals(e.getLocalName())) body = e;
        if (body == null) throw new IOException("SOAP reply without Body");
        bodyIn = firstElement(body);
        if (bodyIn != null && "Fault".equals(bodyIn.getLocalName()) && ENV.equals(bodyIn.getNamespaceURI())) {
            throw new IOException("SOAP fault " + childText(bodyIn, "faultcode") + ": " + childText(bodyIn, "faultstring"));
        }
    }

    public static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    public static Element nextElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static String childText(Element parent, String name) {
        for (Element e = firstElement(parent); e != null; e = nextElement(e))
            if (name.equals(e.getLocalName())) return e.getTextContent();
        return "";
    }

    /** Escapes text for element content and attribute values. */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
