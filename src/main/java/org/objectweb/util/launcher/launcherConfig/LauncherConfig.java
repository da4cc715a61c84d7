package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

/**
 * Data object for the launcherConfig root element: ordered lists of its include, run, classpath,
 * arguments and properties child elements. It can write itself out as a standalone XML document.
 */
public interface LauncherConfig extends Serializable {

    /**
     * XML local name.
     */
    String ZEUS_XML_NAME = "launcherConfig";

    /**
     * Names of XML attributes.
     */
    String[] ZEUS_ATTRIBUTES = new String[]{};

    /**
     * Names of XML elements.
     */
    String[] ZEUS_ELEMENTS = new String[]{"include", "run", "classpath", "arguments", "properties"};

    /**
     * Getter for property includeList.
     */
    List getIncludeList();

    /**
     * Setter for property includeList.
     */
    void setIncludeList(List includeList);

    /**
     * Add an element to the list includeList.
     */
    void addInclude(Include toAdd);

    /**
     * Remove an element from the list includeList.
     */
    void removeInclude(Include toRemove);

    /**
     * Getter for property runList.
     */
    List getRunList();

    /**
     * Setter for property runList.
     */
    void setRunList(List runList);

    /**
     * Add an element to the list runList.
     */
    void addRun(Run toAdd);

    /**
     * Remove an element from the list runList.
     */
    void removeRun(Run toRemove);

    /**
     * Getter for property classpathList.
     */
    List getClasspathList();

    /**
     * Setter for property classpathList.
     */
    void setClasspathList(List classpathList);

    /**
     * Add an element to the list classpathList.
     */
    void addClasspath(Classpath toAdd);

    /**
     * Remove an element from the list classpathList.
     */
    void removeClasspath(Classpath toRemove);

    /**
     * Getter for property argumentsList.
     */
    List getArgumentsList();

    /**
     * Setter for property argumentsList.
     */
    void setArgumentsList(List argumentsList);

    /**
     * Add an element to the list argumentsList.
     */
    void addArguments(Arguments toAdd);

    /**
     * Remove an element from the list argumentsList.
     */
    void removeArguments(Arguments toRemove);

    /**
     * Getter for property propertiesList.
     */
    List getPropertiesList();

    /**
     * Setter for property propertiesList.
     */
    void setPropertiesList(List propertiesList);

    /**
     * Add an element to the list propertiesList.
     */
    void addProperties(Properties toAdd);

    /**
     * Remove an element from the list propertiesList.
     */
    void removeProperties(Properties toRemove);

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
