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
 * Reads and writes one empty "property" element whose three attributes map to the fields below.
 * During unmarshal the same object is also the SAX content, error and lexical handler.
 */
public class PropertyImpl extends DefaultHandler 
    implements Unmarshallable,
        	   LexicalHandler, Property
{
    /********************************************************************
     *
     * Constructors
     *
     ********************************************************************/

    public PropertyImpl()
    {
	super();
	// Must exist before parsing or writing, since startPrefixMapping fills it and
	// writeXMLRepresentation iterates over it.
	this.namespaceMappings = new HashMap();
    }

    /********************************************************************
     *
     * Structure handling methods
     *
     ********************************************************************/

     /**
     * Field name
     */
    private  String name;
    /**
     * The Set flags, not null checks, decide which attributes are written. An attribute appears
     * only once its setter has been called, even with an empty string.
     */
    private boolean zeus_NameSet = false;

    /**
     * Get the value of name
     * @return value of name
     */
    public  String getName(){
      return this.name;
    }
    
    /**
     * Set the value of name
     * @param name Value to assign to name
     */
    public  void setName(String name){
      this.name = name;
      this.zeus_NameSet = true;
    }
    
    /**
     * Field properties
     */
    private  String properties;
    private boolean zeus_PropertiesSet = false;

    /**
     * Get the value of properties
     * @return value of properties
     */
    public  String getProperties(){
      return this.properties;
    }
    
    /**
     * Set the value of properties
     * @param properties Value to assign to properties
     */
    public  void setProperties(String properties){
      this.properties = properties;
      this.zeus_PropertiesSet = true;
    }
    
    /**
     * Field value
     */
    private  String value;
    private boolean zeus_ValueSet = false;

    /**
     * Get the value of value
     * @return value of value
     */
    public  String getValue(){
      return this.value;
    }
    
    /**
     * Set the value of value
     * @param value Value to assign to value
     */
    public  void setValue(String value){
      this.value = value;
      this.zeus_ValueSet = true;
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
	    // The startDTD shown never throws, so the empty catch only satisfies its signature. A null
	    // or empty rootName clears the DOCTYPE.
	    startDTD( rootName, publicId, systemId );
	} catch ( SAXException e ) {
	}
    } 

    /**
     * Field outputEncoding : Name of output encoding
     */
    private String outputEncoding;
    /**
     * Names the encoding in the XML declaration. marshal to a File or an OutputStream encodes the
     * characters in it; a Writer encodes them in its own charset.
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
	// With no encoding set, the declaration names UTF-8.
	if( outputEncoding != null ) {
	    out.write( "encoding=\"" );
	    out.write( outputEncoding );
	    out.write( "\"?>\n\n" );
	} else {
	    out.write( "encoding=\"UTF-8\"?>\n\n" );
	}
	// Written even when empty, which leaves just a blank line before the root tag.
	out.write( docTypeString );
	out.write( "\n" );

	// write root tag and it's attributes
	writeXMLRepresentation( out, "" );
	
	out.flush();
	// Closes the writer, including one passed in by the caller, so nothing more can be written to
	// it afterwards.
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
	out.write( "<property" );
	// Re-emits every prefix mapping seen while parsing, all on this one element. Their order
	// follows the HashMap and may differ between runs.
	for (Iterator keys = namespaceMappings.keySet().iterator(); keys.hasNext(); ) {
	    String prefix = (String)(keys.next());
	    String uri = (String)namespaceMappings.get(prefix);
	    out.write(" xmlns");
	    // A blank prefix is the default namespace and is written as plain xmlns="uri".
	    if (!prefix.trim().equals("")) {
		out.write(":");
		out.write(prefix);
	    }
	    out.write("=\"");
	    out.write(escapeAttributeValue(uri));
	    // Each declaration ends with a newline and eight spaces so the next attribute lines up
	    // under it.
	    out.write("\"\n        "); // 8 spaces for indentation
	} 
	    
	if (zeus_NameSet) {
	    out.write( " name=\"" );
	    out.write( escapeAttributeValue( name ) );
	    out.write( "\"" );
	}
	if (zeus_PropertiesSet) {
	    out.write( " properties=\"" );
	    out.write( escapeAttributeValue( properties ) );
	    out.write( "\"" );
	}
	if (zeus_ValueSet) {
	    out.write( " value=\"" );
	    out.write( escapeAttributeValue( value ) );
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

	// Double quotes, ampersands and less-than signs are replaced. Scanning goes on past the
	// inserted entity's own '&' and never matches inside it; for example a"b becomes a&quot;b.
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
	// Maps < and > to entities, so "<a>" becomes "&lt;a&gt;". The entities contain neither
	// bracket, so scanning over them changes nothing.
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
     * These static setters apply to every later unmarshal of this class in the process, across all
     * threads.
     */
    public static void setEntityResolver( EntityResolver r ) {
	entityResolver = r;
    }

    public static void setErrorHandler( ErrorHandler h ) {
	errorHandler = h;
    }

    public static Property unmarshal( File file ) throws IOException {
	InputStream in = new FileInputStream( file );
	try {
	    return unmarshal( in );
	} finally {
	    in.close();
	}
    }
    
    public static Property unmarshal( File file, boolean validating ) 
	throws IOException 
    {
	InputStream in = new FileInputStream( file );
	try {
	    return unmarshal( in, validating );
	} finally {
	    in.close();
	}
    } // unmarshal

    public static Property unmarshal( InputStream in ) throws IOException {
	return unmarshal( in, false );
    } // unmarshal

        
    public static Property unmarshal( InputStream in, boolean validating ) 
        throws IOException 
    { 
	// The parser reads the bytes, so it decodes them in the encoding the document declares.
	return unmarshal( new InputSource( in ), validating );
    } // unmarshal

    public static Property unmarshal( Reader in ) throws IOException {
	return unmarshal( in, false );
    } // unmarshal

    
    /**
     * Builds a fresh instance, parses the whole document into it and returns it. The parser closes
     * the reader. Parser setup failures and SAX errors both surface as IOException carrying the
     * SAX message.
     */
    public static Property unmarshal(Reader r, boolean validating) 
	throws IOException 
    {
	return unmarshal( new InputSource( r ), validating );
    } // unmarshal

    private static Property unmarshal(InputSource in, boolean validating) 
	throws IOException 
    {
	// The instance starts as its own current node with no parent. This makes startElement handle
	// events itself, and endElement at the root has nothing to hand back to.
	PropertyImpl inst = new PropertyImpl();
	inst.setValidating(validating);  
	inst.setCurrentUNode(inst);
	inst.setParentUNode(null);

	XMLReader reader;
	String parserClass;
	
	// set the XML parser
	parserClass = System.getProperty( "org.xml.sax.driver", 
					  "org.apache.xerces.parsers.SAXParser" );
	try {
	    // The class named by the org.xml.sax.driver system property takes precedence. Xerces is
	    // only the fallback and must then be on the classpath.
	    reader = XMLReaderFactory.createXMLReader( parserClass );
	    if (entityResolver != null) {
		reader.setEntityResolver( entityResolver );
	    }
	    // One object receives error, lexical and content events. The lexical events are what let
	    // startDTD set hasDTD while parsing.
	    reader.setErrorHandler( inst );
	    reader.setProperty("http://xml.org/sax/properties/lexical-handler",
			       inst);
	    reader.setContentHandler( inst );
	} catch ( SAXException e ) {
	    throw new IOException( "Could not load XML parser: " + e.getMessage() );
	}

	// do not resolve external general entities; ignored if the parser lacks the feature
	try {
	    // Must be set before parse. A parser that rejects the feature keeps its own default.
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	} catch ( SAXException e ) {
	}
	
	// parse document
	try {
	    reader.setFeature("http://xml.org/sax/features/validation", 
			      validating);
	    // Namespace processing supplies the local names that startElement compares. With prefixes
	    // off, xmlns attributes are not reported as attributes and arrive through
	    // startPrefixMapping instead.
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
        // A prefix declared again, even on a nested element, overwrites the earlier URI.
        namespaceMappings.put(prefix, uri);
    }

    public void startElement( String namespaceURI,
			      String lName, // local name
			      String qName, // qualified name
			      Attributes attrs )
	throws SAXException
    { 
	Unmarshallable current = getCurrentUNode();
	// Events go to whichever node is current; this one acts only when it is current itself.
	if ( current != this ) {
	    current.startElement( namespaceURI,
				      lName, // local name
				      qName, // qualified name
				      attrs );
	} else {
	    // do startElement normal stuff
	    if (lName.equals("property") && !zeus_thisNodeHandled) {
		// Only the first "property" element is read; later ones and elements with other names are
		// ignored. Attributes match by local name, and unknown names are skipped.
		String attrName;
		int numAttrs = attrs.getLength();
		for (int i=0; i<numAttrs; ++i) {
		    attrName = attrs.getLocalName(i);
		    String value = attrs.getValue(i);
		    if (attrName.equals("name")) {
			setName(value);
		    }
		    if (attrName.equals("properties")) {
			setProperties(value);
		    }
		    if (attrName.equals("value")) {
			setValue(value);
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
	    // Hands control back to the parent. At the root the parent is null, so nothing happens.
	    if ( parent != null) {
		parent.setCurrentUNode( parent );
	    }
	}
    } // endElement

    public void characters( char[] ch, int start, int length )
	throws SAXException
    {
	// Text outside delegated nodes is kept nowhere, since this element carries only attributes.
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
	// Checked before the error handler, so a validating parse of a document without a DOCTYPE
	// fails outright. unmarshal turns that into an IOException.
	if (validate && !hasDTD) {
	    throw new SAXException( "Validation is turned on, but no DTD has " +
		    "been specified in the input XML document. Please supply " +
		    "a DTD through a DOCTYPE reference." );
	}
	// With no handler set, warnings are dropped and parsing continues; errors are dropped too
	// unless validation is on.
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
	    // Leaves hasDTD as it was; only the DOCTYPE text is cleared.
	    docTypeString="";
	    return;
	}

	// Set both by setDocType and by the parser reporting a DOCTYPE. error and fatalError read it.
	hasDTD = true;

	StringBuffer sb = new StringBuffer();
	boolean hasPublicId = false;
	sb.append( "<!DOCTYPE " ).append( name );
	// With name run: public P and system S give <!DOCTYPE run PUBLIC "P" "S">, system S alone
	// gives <!DOCTYPE run SYSTEM "S">, and public P alone gives <!DOCTYPE run PUBLIC "P">.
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
} // PropertyImpl
