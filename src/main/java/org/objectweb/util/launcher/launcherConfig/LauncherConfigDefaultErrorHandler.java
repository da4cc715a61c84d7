package org.objectweb.util.launcher.launcherConfig;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The handler that LauncherConfigUnmarshaller installs when a read validates and the caller set
 * none. A warning is reported on System.err and parsing goes on; an error or a fatal error is
 * thrown, so that an invalid document makes unmarshal fail with an IOException.
 */
public class LauncherConfigDefaultErrorHandler implements ErrorHandler {

    /**
     * A warning does not stop the parse and is recorded nowhere but System.err.
     */
    public void warning(SAXParseException e) throws SAXException {
        System.err.println("Parser warning: " + e.getMessage());
    }

    /**
     * Rethrowing aborts the parse, whereas the SAX default handler would ignore a validity error
     * and go on.
     */
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}
