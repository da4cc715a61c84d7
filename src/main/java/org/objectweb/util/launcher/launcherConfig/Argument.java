package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * Data object for one argument element with two optional attributes, arguments and value. It can
 * write itself back out as a standalone XML document through the marshal methods.
 */
public interface Argument extends Serializable {

    /**
     * XML local name.
     */
    String ZEUS_XML_NAME = "argument";

    /**
     * Names of XML attributes.
     */
    String[] ZEUS_ATTRIBUTES = new String[]{"arguments", "value"};

    /**
     * Names of XML elements.
     */
    String[] ZEUS_ELEMENTS = new String[]{};

    /**
     * Getter for property arguments.
     */
    String getArguments();

    /**
     * Setter for property arguments.
     */
    void setArguments(String arguments);

    /**
     * Getter for property value.
     */
    String getValue();

    /**
     * Setter for property value.
     */
    void setValue(String value);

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
