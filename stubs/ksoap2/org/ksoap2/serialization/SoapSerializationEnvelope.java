/*
 * Stands in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2 library (not on
 * Maven Central). Writes the outgoing SoapObject as the Body of a SOAP 1.1 request and turns the
 * reply's result element into a SoapObject tree (leaf elements become their text).
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * .NET style: the operation element carries its namespace as the default namespace, so its
     * parameters are qualified in it. Otherwise the operation is prefixed and parameters are
     * unqualified.
     */
    public boolean dotNet;

    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (bodyOut == null) return;
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(bodyOut.namespace)).append("\">");
        writeProperties(sb, bodyOut);
        sb.append("</").append(tag).append('>');
    }

    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (PropertyInfo pi : object.properties) {
            if (pi.value == null) {
                sb.append('<').append(pi.name).append(" xsi:nil=\"true\" />");
                continue;
            }
            sb.append('<').append(pi.name).append('>');
            if (pi.value instanceof SoapObject)
                writeProperties(sb, (SoapObject) pi.value);
            else
                sb.append(escape(pi.value.toString()));
            sb.append("</").append(pi.name).append('>');
        }
    }

    /**
     * The single result inside the operation's response element (e.g. opResult of opResponse):
     * a SoapObject when it has child elements, else its text; null when the reply has none.
     */
    public Object getResponse() throws IOException {
        if (bodyIn == null) return null;
        Element result = firstElement(bodyIn);
        return result == null ? null : read(result);
    }

    private static Object read(Element e) {
        if ("true".equals(e.getAttributeNS(XSI, "nil"))) return null;
        Element child = firstElement(e);
        if (child == null) return e.getTextContent();
        SoapObject object = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (; child != null; child = nextElement(child))
            object.addProperty(child.getLocalName(), read(child));
        return object;
    }
}
