/*
 * Declares the contract for a properties element: an id attribute and an ordered list of Property
 * entries, plus marshalling to a file, stream or writer with a chosen DOCTYPE and output encoding.
 * The ZEUS_ constants give the element's name, its one attribute and its one child element.
 */
package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

public interface Properties extends Serializable
{
    static final String ZEUS_XML_NAME = "properties";
    static final String[] ZEUS_ATTRIBUTES = {"id"};
    static final String[] ZEUS_ELEMENTS = {"property"};

    List getPropertyList();

    void setPropertyList(List propertyList);

    void addProperty(Property property);

    void removeProperty(Property property);

    String getId();

    void setId(String id);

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
