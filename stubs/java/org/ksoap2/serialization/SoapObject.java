// Stand-in for the outside ksoap2 library, written from this app's callers (mytools.basic.WS*).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP method call: its name, namespace and parameters in the order they were added. */
public class SoapObject {
    public final String namespace, name;
    private final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new String[]{name, value == null ? null : value.toString()});
        return this;
    }

    /** The method element; a null value is sent as an empty element marked nil. */
    public String toXml(boolean dotNet) {
        StringBuilder sb = new StringBuilder("<" + name + " xmlns=\"" + escape(namespace) + "\">");
        String ns = dotNet ? "" : " xmlns=\"\"";
        for (String[] p : properties) {
            sb.append(p[1] == null ? "<" + p[0] + ns + " i:nil=\"true\"/>"
                    : "<" + p[0] + ns + ">" + escape(p[1]) + "</" + p[0] + ">");
        }
        return sb.append("</").append(name).append(">").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
