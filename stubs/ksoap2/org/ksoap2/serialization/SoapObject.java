/*
 * Stands in for org.ksoap2.serialization.SoapObject of the ksoap2 library (not on Maven Central):
 * a named element with ordered named properties. Request objects are built by the app; reply
 * objects are built from the reply XML, with leaf elements held as their text (a String).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo pi) {
        properties.add(pi);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo pi = new PropertyInfo();
        pi.setName(name);
        pi.setValue(value);
        return addProperty(pi);
    }

    /** The first property of that name: a SoapObject, its text, or null when absent or nil. */
    public Object getProperty(String name) {
        for (PropertyInfo pi : properties)
            if (pi.name.equals(name)) return pi.value;
        return null;
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo pi : properties)
            sb.append(pi.name).append('=').append(pi.value).append("; ");
        return sb.append('}').toString();
    }
}
