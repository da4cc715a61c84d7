/*
 * Declares a serializable path element holding two string attributes, classpath and url, along
 * with its XML element and attribute names, and the marshalling, DOCTYPE and encoding operations
 * that the other element types share.
 */
package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

public interface Path
    extends Serializable {
    String ZEUS_XML_NAME = "path";
    String [] ZEUS_ATTRIBUTES = {"classpath", "url"};
    String [] ZEUS_ELEMENTS = {};
    String getClasspath();

    void setClasspath(String classpath);

    String getUrl();

    void setUrl(String url);

    void marshal(File file)
        throws IOException;

    void marshal(OutputStream os)
        throws IOException;

    void marshal(Writer writer)
        throws IOException;

    void setDocType(String documentType, String publicId, String systemId);

    void setOutputEncoding(String outputEncoding);
}
