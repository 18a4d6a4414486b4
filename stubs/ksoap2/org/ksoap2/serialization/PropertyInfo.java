/*
 * Stands in for org.ksoap2.serialization.PropertyInfo of the ksoap2 library (not on Maven
 * Central): one named request parameter, holding only what the app's callers set.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;
    Object type;

    public PropertyInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The Java type of the value (String.class, long.class); kept, values are written as text. */
    public void setType(Object type) {
        this.type = type;
    }
}
