package org.objectweb.util.launcher.launcherConfig;

import java.io.Serializable;

/**
 * Data object for an include element: the url of another launcherConfig document.
 */
public interface Include
    extends Serializable {
    /**
     * Metadata for the include element: its XML name, its one attribute, and no child elements.
     */
    String ZEUS_XML_NAME = "include";
    String [] ZEUS_ATTRIBUTES = {"url"};
    String [] ZEUS_ELEMENTS = {};
    /**
     * Null on an include read without a url attribute.
     */
    String getUrl();

    void setUrl(String url);
}
