package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Reads and writes one empty "run" element with five attributes. During unmarshal the same object
 * also acts as the SAX content, error and lexical handler.
 */
public class RunImpl extends DefaultHandler 
    implements Unmarshallable,
        	   LexicalHandler,Run
{
    /********************************************************************
     *
     * Constructors
     *
     ********************************************************************/

    public RunImpl()
    {
	super();
	// Needed before any parse or write: startPrefixMapping adds to this map and
	// writeXMLRepresentation reads it.
	this.namespaceMappings = new HashMap();
    }

    /********************************************************************
     *
     * Structure handling methods
     *
     ********************************************************************/

     /**
     * Field classpath
     */
    private  String classpath;
    /**
     * An attribute is written only after its setter has run, whatever value it was given, empty
     * strings included. Fields never set are left out.
     */
    private boolean zeus_ClasspathSet = false;

    /** 
     * Method getClasspath
     *
     * @return value of classpath
     */
    public  String getClasspath(){
      return this.classpath;
    }
    
    /** 
     * Method setClasspath
     *
     * @param classpath Value to assign to classpath
     */
    public  void setClasspath(String classpath){
      this.classpath = classpath;
      this.zeus_ClasspathSet = true;
    }
    
    /**
     * Field properties
     */
    private  String properties;
    private boolean zeus_PropertiesSet = false;

    /** 
     * Method getProperties
     *
     * @return value of properties
     */
    public  String getProperties(){
      return this.properties;
    }
    
    /** 
     * Method setProperties
     *
     * @param properties Value to assign to properties
     */
    public  void setProperties(String properties){
      this.properties = properties;
      this.zeus_PropertiesSet = true;
    }
    
    /**
     * Field arguments
     */
    private  String arguments;
    private boolean zeus_ArgumentsSet = false;

    /** 
     * Method getArguments
     *
     * @return value of arguments
     */
    public  String getArguments(){
      return this.arguments;
    }
    
    /** 
     * Method setArguments
     *
     * @param arguments Value to assign to arguments
     */
    public  void setArguments(String arguments){
      this.arguments = arguments;
      this.zeus_ArgumentsSet = true;
    }
    
    /**
     * Field mainclassname
     */
    private  String mainclassname;
    private boolean zeus_MainclassnameSet = false;

    /** 
     * Method getMainclassname
     *
     * @return value of mainclassname
     */
    public  String getMainclassname(){
      return this.mainclassname;
    }
    
    /** 
     * Method setMainclassname
     *
     * @param mainclassname Value to assign to mainclassname
     */
    public  void setMainclassname(String mainclassname){
      this.mainclassname = mainclassname;
      this.zeus_MainclassnameSet = true;
    }
    
    /**
     * Field id
     */
    private  String id;
    private boolean zeus_IdSet = false;

    /** 
     * Method getId
     *
     * @return value of id
     */
    public  String getId(){
      return this.id;
    }
    
    /** 
     * Method setId
     *
     * @param id Value to assign to id
     */
    public  void setId(String id){
      this.id = id;
      this.zeus_IdSet = true;
    }
    
    /********************************************************************
     *
     * Marshalling methods
     *
     ********************************************************************/

    /**
     * Field docTypeString: The DOCTYPE declaration for this document.
     */
    private String docTypeString = "";

    /**
     * Method setDocType: Set the DOCTYPE
     * @param rootName the name of the root tag
     * @param publicId the public identifier
     * @param systemId the system identifier
     */
    public void setDocType( String rootName, String publicId, String systemId ) {
	try {
	    // The startDTD shown never throws, so nothing reaches this catch. Passing a null or empty
	    // rootName removes the DOCTYPE.
	    startDTD( rootName, publicId, systemId );
	} catch ( SAXException e ) {
	}
    } 

    /**
     * Field outputEncoding : Name of output encoding
     */
    private String outputEncoding;
    /**
     * Names the encoding in the declaration. marshal to a File or an OutputStream writes the bytes
     * in it; with a Writer they depend on the Writer's own charset.
     */
    public void setOutputEncoding(String outputEncoding) {
	this.outputEncoding = outputEncoding;
    } // setOutputEncoding

    /**
     * Method marshal: Marshal to a File object.
     * @param file the file to write to
     * @throws IOException if writing fails
     */
    public void marshal( File file ) throws IOException {
	OutputStream out = new FileOutputStream( file );
	try {
	    marshal( out );
	} finally {
	    out.close();
	}
    } // marshal

    /**
     * Method marshal: Marshal to an OutputStream.
     * @param out the output stream to write to
     * @throws IOException if writing fails
     */
    public void marshal( OutputStream out ) throws IOException {
	marshal( new OutputStreamWriter( out, (outputEncoding != null) ? outputEncoding : "UTF-8" ) );
    } // marshal

    /**
     * Method marshal: Marshal to a Writer
     * @param out the writer to write to
     * @throws IOException if writing fails
     */
    public void marshal( Writer out ) throws IOException {
	// write XML prolog, with encoding
	out.write( "<?xml version=\"1.0\" " );
	// Without an explicit encoding the declaration says UTF-8.
	if( outputEncoding != null ) {
	    out.write( "encoding=\"" );
	    out.write( outputEncoding );
	    out.write( "\"?>\n\n" );
	} else {
	    out.write( "encoding=\"UTF-8\"?>\n\n" );
	}
	// Always written; when no DOCTYPE is set this yields an empty line.
	out.write( docTypeString );
	out.write( "\n" );

	// write root tag and it's attributes
	writeXMLRepresentation( out, "" );
	
	out.flush();
	// The writer is closed here even when the caller supplied it, so it cannot be reused
	// afterwards.
	out.close();
    } // marshal

    /**
     * Write the XML representation of this element to a writer
     * @param out the writer to write to
     * @param indent a string of spaces to indent output by
     * @throws IOException if writing fails
     */
    protected void writeXMLRepresentation( Writer out, String indent ) 
	throws IOException 
    { 
	out.write( indent );
	out.write( "<run" );
	// Writes every namespace mapping collected during parsing onto this root element. HashMap
	// iteration order is unspecified, so their order can change.
	for (Iterator keys = namespaceMappings.keySet().iterator(); keys.hasNext(); ) {
	    String prefix = (String)(keys.next());
	    String uri = (String)namespaceMappings.get(prefix);
	    out.write(" xmlns");
	    // A blank prefix means the default namespace, written as xmlns="uri".
	    if (!prefix.trim().equals("")) {
		out.write(":");
		out.write(prefix);
	    }
	    out.write("=\"");
	    out.write(escapeAttributeValue(uri));
	    // Newline plus eight spaces so following attributes align.
	    out.write("\"\n        "); // 8 spaces for indentation
	} 
	    
	// Attributes are written in the order classpath, properties, arguments, mainclassname, id, the
	// same order as ZEUS_ATTRIBUTES.
	if (zeus_ClasspathSet) {
	    out.write( " classpath=\"" );
	    out.write( escapeAttributeValue( classpath ) );
	    out.write( "\"" );
	}
	if (zeus_PropertiesSet) {
	    out.write( " properties=\"" );
	    out.write( escapeAttributeValue( properties ) );
	    out.write( "\"" );
	}
	if (zeus_ArgumentsSet) {
	    out.write( " arguments=\"" );
	    out.write( escapeAttributeValue( arguments ) );
	    out.write( "\"" );
	}
	if (zeus_MainclassnameSet) {
	    out.write( " mainclassname=\"" );
	    out.write( escapeAttributeValue( mainclassname ) );
	    out.write( "\"" );
	}
	if (zeus_IdSet) {
	    out.write( " id=\"" );
	    out.write( escapeAttributeValue( id ) );
	    out.write( "\"" );
	}
	out.write( "/>\n" );
	
    } // writeXMLRepresentation

    /**
     * Method escapeAttributeValue
     *
     * @param value value to be escaped for output to XML file 
     *
     * @return an escaped String
     *
     */
    private String escapeAttributeValue(String value) {
	String tmp = value;

	// Replaces double quotes, ampersands and less-than signs. The scan goes on past the entity's
	// own '&', and the rest of it holds none of the three; x"y" becomes x&quot;y&quot;.
	for (int i=0; i<tmp.length(); ++i) {
	    if (tmp.charAt(i)=='"') {
		tmp = tmp.substring(0,i)+"&quot;"+tmp.substring(i+1);
	    } else if (tmp.charAt(i)=='&') {
		tmp = tmp.substring(0,i)+"&amp;"+tmp.substring(i+1);
	    } else if (tmp.charAt(i)=='<') {
		tmp = tmp.substring(0,i)+"&lt;"+tmp.substring(i+1);
	    }
	}
   
	return tmp;
    } // escapeAttributeValue

    private String escapeTextValue(String value) {
	String tmp = value;

	char c;
	// Turns < into &lt; and > into &gt;, so "a<b" becomes "a&lt;b". The inserted text has no
	// brackets, so the scan cannot loop on it.
	for (int i=0; i< tmp.length(); ++i) {
	    c = tmp.charAt(i);
	    if (c=='<') {
		tmp = tmp.substring(0,i)+"&lt;"+tmp.substring(i+1);
	    } else if (c=='>') {
		tmp = tmp.substring(0,i)+"&gt;"+tmp.substring(i+1);
	    }
	}
   
	return tmp;
    } // escapeTextValue

    /********************************************************************
     *
     * Unmarshalling methods
     *
     ********************************************************************/

    /**
     * Field entityResolver
     */
    private static EntityResolver entityResolver = null;

    /**
     * Field errorHandler
     */
    private static ErrorHandler errorHandler = null;

    /**
     * Static state: the resolver and handler set here serve every later unmarshal of this class,
     * in any thread.
     */
    public static void setEntityResolver( EntityResolver r ) {
	entityResolver = r;
    }

    public static void setErrorHandler( ErrorHandler h ) {
	errorHandler = h;
    }

    public static Run unmarshal( File file ) throws IOException {
	InputStream in = new FileInputStream( file );
	try {
	    return unmarshal( in );
	} finally {
	    in.close();
	}
    }
    
    public static Run unmarshal( File file, boolean validating ) 
	throws IOException 
    {
	InputStream in = new FileInputStream( file );
	try {
	    return unmarshal( in, validating );
	} finally {
	    in.close();
	}
    } // unmarshal

    public static Run unmarshal( InputStream in ) throws IOException {
	return unmarshal( in, false );
    } // unmarshal

        
    public static Run unmarshal( InputStream in, boolean validating ) 
        throws IOException 
    { 
	// The parser reads the bytes, so it decodes them in the encoding the document declares.
	return unmarshal( new InputSource( in ), validating );
    } // unmarshal

    public static Run unmarshal( Reader in ) throws IOException {
	return unmarshal( in, false );
    } // unmarshal

    
    /**
     * Creates a new instance and fills it from the whole document; the parser closes the reader.
     * Both parser setup and SAX errors are rethrown as IOException with the SAX message.
     */
    public static Run unmarshal(Reader r, boolean validating) 
	throws IOException 
    {
	return unmarshal( new InputSource( r ), validating );
    } // unmarshal

    private static Run unmarshal(InputSource in, boolean validating) 
	throws IOException 
    {
	// Being its own current node with no parent means this instance handles events itself, and its
	// closing tag hands control to no one.
	RunImpl inst = new RunImpl();
	inst.setValidating(validating);  
	inst.setCurrentUNode(inst);
	inst.setParentUNode(null);

	XMLReader reader;
	String parserClass;
	
	// set the XML parser
	parserClass = System.getProperty( "org.xml.sax.driver", 
					  "org.apache.xerces.parsers.SAXParser" );
	try {
	    // The org.xml.sax.driver system property overrides the Xerces default, which must
	    // otherwise be loadable.
	    reader = XMLReaderFactory.createXMLReader( parserClass );
	    if (entityResolver != null) {
		reader.setEntityResolver( entityResolver );
	    }
	    // Registering as lexical handler is what lets startDTD record a DOCTYPE found in the
	    // input.
	    reader.setErrorHandler( inst );
	    reader.setProperty("http://xml.org/sax/properties/lexical-handler",
			       inst);
	    reader.setContentHandler( inst );
	} catch ( SAXException e ) {
	    throw new IOException( "Could not load XML parser: " + e.getMessage() );
	}

	// do not resolve external general entities; ignored if the parser lacks the feature
	try {
	    // Set before parse. If the parser does not know the feature, its default stays.
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	} catch ( SAXException e ) {
	}
	
	// parse document
	try {
	    reader.setFeature("http://xml.org/sax/features/validation", 
			      validating);
	    // Namespace mode provides the local names that startElement checks. With prefixes off,
	    // xmlns attributes come through startPrefixMapping, not through attrs.
	    reader.setFeature("http://xml.org/sax/features/namespaces",
                                       true );
            reader.setFeature("http://xml.org/sax/features/namespace-prefixes",
                                       false);
	    reader.parse( in );
	} catch ( SAXException e ) {
	    throw new IOException( "Error parsing XML document: " + e.getMessage() );
	}
     
	return inst;
    } // unmarshal

    /********************************************************************
     *
     * Implement Unmarshallable methods
     *
     ********************************************************************/

    /**
     * Field zeus_parentUNode
     */
    private  Unmarshallable zeus_parentUNode;


    /**
     * Field zeus_currentUNode
     */
    private  Unmarshallable zeus_currentUNode;

    /**
     * Field zeus_thisNodeHandled
     */
    private boolean zeus_thisNodeHandled = false;

    /**
     * Field namespaceMappings
     */
    private Map namespaceMappings;
    
    /** 
     * Method getParentUNode
     *  :: Get the value of parentUNode
     *
     * @return value of parentUNode
     */
    public  Unmarshallable getParentUNode(){
      return this.zeus_parentUNode;
    }
    
    /** 
     * Method setParentUNode
     *  :: Set the value of parentUNode
     *
     * @param zeus_parentUNode Value to assign to parentUNode
     *
     */
    public  void setParentUNode(Unmarshallable zeus_parentUNode){
      this.zeus_parentUNode = zeus_parentUNode;
    }
    
    /** 
     * Method getCurrentUNode
     *  :: Get the value of currentUNode
     *
     * @return value of currentUNode
     */
    public  Unmarshallable getCurrentUNode(){
      return this.zeus_currentUNode;
    }
    
    /** 
     * Method setCurrentUNode
     *  :: Set the value of currentUNode
     *
     * @param zeus_currentUNode Value to assign to currentUNode
     *
     */
    public  void setCurrentUNode(Unmarshallable zeus_currentUNode){
      this.zeus_currentUNode = zeus_currentUNode;
    }
    
    /**
     * Field validate
     */
    private boolean  validate;
    
    public  void setValidating(boolean validate){
      this.validate = validate;
    }
    
    /********************************************************************
     *
     * Implement SAX DocumentHandler
     *
     ********************************************************************/

    public void startDocument() throws SAXException {
    }

    public void setDocumentLocator( Locator locator ) {
    } // setDocumentLocator

    public void startPrefixMapping( String prefix, String uri ) 
        throws SAXException
    {
        // A repeated prefix replaces the earlier URI, even one declared on a nested element.
        namespaceMappings.put(prefix, uri);
    }

    public void startElement( String namespaceURI,
			      String lName, // local name
			      String qName, // qualified name
			      Attributes attrs )
	throws SAXException
    { 
	Unmarshallable current = getCurrentUNode();
	// Forwards to the current node unless that node is this one.
	if ( current != this ) {
	    current.startElement( namespaceURI,
				      lName, // local name
				      qName, // qualified name
				      attrs );
	} else {
	    // do startElement normal stuff
	    if (lName.equals("run") && !zeus_thisNodeHandled) {
		// Handles only the first "run" element; any later one, or one with another name, is
		// ignored. Attributes are matched by local name, and unrecognised ones are skipped.
		String attrName;
		int numAttrs = attrs.getLength();
		for (int i=0; i<numAttrs; ++i) {
		    attrName = attrs.getLocalName(i);
		    String value = attrs.getValue(i);
		    if (attrName.equals("classpath")) {
			setClasspath(value);
		    }
		    if (attrName.equals("properties")) {
			setProperties(value);
		    }
		    if (attrName.equals("arguments")) {
			setArguments(value);
		    }
		    if (attrName.equals("mainclassname")) {
			setMainclassname(value);
		    }
		    if (attrName.equals("id")) {
			setId(value);
		    }
		}
		zeus_thisNodeHandled = true;
		return;
	    } // end-if
	} // end-else (current != this)
    } // startElement
                
   
    public void endElement( String namespaceURI,
			    String lName, // local name
			    String qName ) // qualified name 
	throws SAXException
    { 
	Unmarshallable current = getCurrentUNode();
	if (current != this) {
	    current.endElement( namespaceURI, lName, qName );
	} else {
	    // Do endElement normal stuff
	    Unmarshallable parent = getCurrentUNode().getParentUNode();
	    // Returns control to the parent; the root has no parent, so nothing happens.
	    if ( parent != null) {
		parent.setCurrentUNode( parent );
	    }
	}
    } // endElement

    public void characters( char[] ch, int start, int length )
	throws SAXException
    {
	// Text is not stored because the element has attributes only.
	Unmarshallable current = getCurrentUNode();
	if ( current != this ) {
	    current.characters( ch, start, length );
	} 
    } // characters


    /********************************************************************
     *
     * Implement org.xml.sax.ErrorHandler
     *
     ********************************************************************/

    public void comment (
		  char[] ch,
		  int start,
		  int length) 
	throws SAXException
    {
    } // comment

    public void warning(SAXParseException e) 
	throws SAXException 
    {
	if (errorHandler != null) {
	    errorHandler.warning(e);
	}
    } // warning

    public void error(SAXParseException e) 
	throws SAXException 
    {
	// A validating parse of a document with no DOCTYPE fails here before any handler sees the
	// error, and unmarshal reports it as an IOException.
	if (validate && !hasDTD) {
	    throw new SAXException( "Validation is turned on, but no DTD has " +
		    "been specified in the input XML document. Please supply " +
		    "a DTD through a DOCTYPE reference." );
	}
	// With no handler registered, warnings are ignored and parsing goes on; errors are ignored
	// too unless validation is on.
	if (errorHandler != null) {
	    errorHandler.error(e);
	} else if (validate) {
	    throw e;
	}
    } // error

    public void fatalError(SAXParseException e) 
	throws SAXException 
    {
	if (validate && !hasDTD) {
	    throw new SAXException( "Validation is turned on, but no DTD has " +
		    "been specified in the input XML document. Please supply " +
		    "a DTD through a DOCTYPE reference." );
	}

	if (errorHandler != null) {
	    errorHandler.fatalError(e);
	}
    } // fatalError

    /********************************************************************
     *
     * Implement Lexical Handler methods
     *
     ********************************************************************/

    /**
     * Field hasDTD
     */
    private boolean hasDTD = false;

    /**
     * Method startDTD: builds the DOCTYPE declaration
     *
     * @param name the name of the root tag
     * @param publicId the public identifier
     * @param systemId the system identifier
     *
     * @throws SAXException 
     *
     */
    public void startDTD( String name, String publicId, String systemId ) 
	throws SAXException 
    {
	// If the name is not set, we don't have what we need to set up
	if (name==null || name.equals("")) {
	    // hasDTD is not reset; only the DOCTYPE text is emptied.
	    docTypeString="";
	    return;
	}

	// Set either by setDocType or when the parser reports a DOCTYPE. error and fatalError check
	// it.
	hasDTD = true;

	StringBuffer sb = new StringBuffer();
	boolean hasPublicId = false;
	sb.append( "<!DOCTYPE " ).append( name );
	// With name run and system R: adding public Q gives <!DOCTYPE run PUBLIC "Q" "R">, R alone
	// gives <!DOCTYPE run SYSTEM "R">, and Q alone gives <!DOCTYPE run PUBLIC "Q">.
	if (publicId!=null && !publicId.equals("")) {
	    sb.append( " PUBLIC \"" ).append( publicId ).append( "\"" );
	    hasPublicId = true;
	} 
	if (systemId!=null && !systemId.equals("")) {
	    if (!hasPublicId) {
		sb.append( " SYSTEM" );
	    }
	    sb.append( " \"" ).append( systemId ).append( "\"" );
	} 
	sb.append( ">" );

	docTypeString = sb.toString();
    } // startDTD

    public void endDTD() throws SAXException {}
    public void startEntity(String str) throws SAXException {}
    public void endEntity(String str) throws SAXException {}
    public void startCDATA() throws SAXException {}
    public void endCDATA() throws SAXException {}
} // RunImpl
