package com.interactivemesh.jfx.importer;

import java.net.URL;

/**
 * A file reference as written in the model file, and the URL it was resolved to.
 */
public final class FilePath {

    private final String path;
    private final URL url;

    public FilePath(String path, URL url) {
        this.path = path;
        this.url = url;
    }

    /**
     * @return the path as written in the model file
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the resolved URL
     */
    public URL getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return path + " -> " + url;
    }
}
