/*
 * Declares a run element with five string attributes that can write itself as XML, along with the
 * DOCTYPE and declared encoding of that output. In RunImpl each setter also marks its attribute as
 * set, and only set attributes are written, in the order ZEUS_ATTRIBUTES lists them.
 */
package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

public interface Run extends Serializable
{
    /**
     * In RunImpl the getters return null until a value is set or read from the document.
     */
    String getClasspath();
    void setClasspath(String newClasspath);

    String getProperties();
    void setProperties(String newProperties);

    String getArguments();
    void setArguments(String newArguments);

    String getMainclassname();
    void setMainclassname(String newMainclassname);

    String getId();
    void setId(String newId);

    /**
     * In RunImpl the File and OutputStream forms both end in the Writer form, which closes the
     * writer once it has written.
     */
    void marshal( File file ) throws IOException;

    /********************************************************************
     *
     * Stream marshalling methods
     *
     ********************************************************************/
    void marshal( OutputStream out ) throws IOException;

    /********************************************************************
     *
     * Writer marshalling methods
     *
     ********************************************************************/
    void marshal( Writer writer ) throws IOException;

    /**
     * In RunImpl a null or empty root name clears the DOCTYPE; a public id gives PUBLIC, and a
     * system id alone gives SYSTEM.
     */
    void setDocType( String rootName, String publicId, String systemId );
    /**
     * With null, RunImpl declares UTF-8 and, for the stream forms, also writes the bytes in UTF-8.
     */
    void setOutputEncoding(String encoding);
    /********************************************************************
     *
     * Zeus constants
     *
     ********************************************************************/

    /**
     * Field ZEUS_XML_NAME: The name of the XML tag represented by this 
     * class.
     */
    final static String ZEUS_XML_NAME = "run";

    /**
     * Field ZEUS_ATTRIBUTES: The array of attribute names
     */
    final static String[] ZEUS_ATTRIBUTES = {
	"classpath","properties","arguments","mainclassname","id"};

    /**
     * Field ZEUS_ELEMENTS
     */
    final static String[] ZEUS_ELEMENTS = new String[0];


}
