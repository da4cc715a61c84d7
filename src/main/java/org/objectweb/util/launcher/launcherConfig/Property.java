/*
 * Declares the contract for a single property element with name, properties and value attributes
 * and no child elements, plus the same marshalling, DOCTYPE and encoding setters as the other
 * element types. The ZEUS_ constants list that element name, its three attributes and an empty set
 * of elements.
 */
package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

public interface Property extends Serializable
{
    static final String ZEUS_XML_NAME = "property";
    static final String[] ZEUS_ATTRIBUTES = {"name", "properties", "value"};
    static final String[] ZEUS_ELEMENTS = {};

    String getName();

    void setName(String name);

    String getProperties();

    void setProperties(String properties);

    String getValue();

    void setValue(String value);

    void marshal(File f)
         throws IOException;

    void marshal(OutputStream o)
         throws IOException;

    void marshal(Writer w)
         throws IOException;

    void setDocType(String name,
                           String publicId,
                           String systemId);

    void setOutputEncoding(String outputEncoding);
}
