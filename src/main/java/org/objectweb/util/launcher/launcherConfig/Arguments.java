package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

/**
 * Data object for an arguments element: an optional id attribute plus an ordered list of argument
 * child elements. It can write itself out as a standalone XML document.
 */
public interface Arguments extends Serializable {

    /**
     * XML local name.
     */
    String ZEUS_XML_NAME = "arguments";

    /**
     * Names of XML attributes.
     */
    String[] ZEUS_ATTRIBUTES = new String[]{"id"};

    /**
     * Names of XML elements.
     */
    String[] ZEUS_ELEMENTS = new String[]{"argument"};

    /**
     * Getter for property argumentList.
     */
    List getArgumentList();

    /**
     * Setter for property argumentList.
     */
    void setArgumentList(List argumentList);

    /**
     * Add an element to the list argumentList.
     */
    void addArgument(Argument toAdd);

    /**
     * Remove an element from the list argumentList.
     */
    void removeArgument(Argument toRemove);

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
