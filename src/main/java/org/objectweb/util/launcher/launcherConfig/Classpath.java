package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

/**
 * Data object for a classpath element: an optional id attribute and an ordered list of path child
 * elements. It can write itself out as a standalone XML document.
 */
public interface Classpath extends Serializable {

    /**
     * XML local name.
     */
    String ZEUS_XML_NAME = "classpath";

    /**
     * Names of XML attributes.
     */
    String[] ZEUS_ATTRIBUTES = new String[]{"id"};

    /**
     * Names of XML elements.
     */
    String[] ZEUS_ELEMENTS = new String[]{"path"};

    /**
     * Getter for property pathList.
     */
    List getPathList();

    /**
     * Setter for property pathList.
     */
    void setPathList(List pathList);

    /**
     * Add an element to the list pathList.
     */
    void addPath(Path toAdd);

    /**
     * Remove an element from the list pathList.
     */
    void removePath(Path toRemove);

    /**
     * Getter for property id.
     */
    String getId();

    /**
     * Setter for property id.
     */
    void setId(String id);

    /**
     * This method will save the contents of this object to an XML file.
     */
    void marshal(File file) throws IOException;

    /**
     * This method will save the contents of this object as an XML 
     * document to the supplied output stream.
     */
    void marshal(OutputStream out) throws IOException;

    /**
     * This method will save the contents of this object as an XML 
     * document to the supplied writer.
     */
    void marshal(Writer writer) throws IOException;

    /**
     * This method sets the DOCTYPE (DTD) declaration that will appear 
     * at the top of the XML instance document when the marshal() 
     * methods are called.
     */
    void setDocType(String doctypeRootElement, String publicID, String systemID);

    /**
     * Names the encoding in the XML declaration; without this call, marshal declares UTF-8.
     * marshal to a File or an OutputStream encodes the characters in it; a Writer encodes them in
     * its own charset.
     */
    void setOutputEncoding(String encoding);

}
