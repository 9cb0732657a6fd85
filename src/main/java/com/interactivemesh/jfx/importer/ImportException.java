package com.interactivemesh.jfx.importer;

/**
 * Thrown when a model file can't be read or imported.
 */
public class ImportException extends RuntimeException {

    public ImportException(String message) {
        super(message);
    }

    public ImportException(String message, Throwable cause) {
        super(message, cause);
    }
}
