/*
 * Front end over LauncherConfigImpl's parser. Each overload wraps a file, stream or reader in an
 * InputSource and ends in the private two-argument method, which copies this class's static
 * resolver and error handler into LauncherConfigImpl's statics before parsing. Overloads without a
 * validating flag read it from a system property.
 */
package org.objectweb.util.launcher.launcherConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

public class LauncherConfigUnmarshaller {
    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;

    public static void setEntityResolver(EntityResolver resolver) {
        LauncherConfigUnmarshaller.entityResolver = resolver;
    }

    public static void setErrorHandler(ErrorHandler handler) {
        LauncherConfigUnmarshaller.errorHandler = handler;
    }

    public static LauncherConfig unmarshal(File file)
        throws IOException {
        InputStream inputStream = new FileInputStream(file);

        try {
            return unmarshal(inputStream);
        } finally {
            inputStream.close();
        }
    }

    public static LauncherConfig unmarshal(File file, boolean validating)
        throws IOException {
        InputStream inputStream = new FileInputStream(file);

        try {
            return unmarshal(inputStream, validating);
        } finally {
            inputStream.close();
        }
    }

    /**
     * The parser reads the bytes, so it decodes them in the encoding the document declares.
     */
    public static LauncherConfig unmarshal(InputStream inputStream)
        throws IOException {
        return unmarshal(new InputSource(inputStream));
    }

    public static LauncherConfig unmarshal(InputStream inputStream,
                                                        boolean validating)
        throws IOException {
        return unmarshal(new InputSource(inputStream), validating);
    }

    public static LauncherConfig unmarshal(Reader reader)
        throws IOException {
        return unmarshal(new InputSource(reader));
    }

    private static LauncherConfig unmarshal(InputSource source)
        throws IOException {
        // Only a case-insensitive "true" turns validation on; any other value, or an absent
        // property, leaves it off.
        String validating = System.getProperty("org.enhydra.zeus.validation",
                                               "false");
        boolean val = false;

        if (validating.equalsIgnoreCase("true")) {
            val = true;
        }

        return unmarshal(source, val);
    }

    public static LauncherConfig unmarshal(Reader reader,
                                                        boolean validating)
        throws IOException {
        return unmarshal(new InputSource(reader), validating);
    }

    private static LauncherConfig unmarshal(InputSource source,
                                                        boolean validating)
        throws IOException {
        // Values are copied only when non-null, so clearing one here does not clear what
        // LauncherConfigImpl already holds. Those statics persist for every later parse.
        if (entityResolver != null) {
            LauncherConfigImpl.setEntityResolver(entityResolver);
        }

        if (errorHandler != null) {
            LauncherConfigImpl.setErrorHandler(errorHandler);
        } else if (validating) {
            // When no handler was set here and validation is requested, a
            // LauncherConfigDefaultErrorHandler is installed, and it stays set for later parses
            // too.
            LauncherConfigImpl.setErrorHandler(new LauncherConfigDefaultErrorHandler());
        }

        return LauncherConfigImpl.unmarshal(source, validating);
    }
}
