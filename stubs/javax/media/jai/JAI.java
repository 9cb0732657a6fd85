// Stand-in for the JAI API, which no package registry serves; written from the calls this project makes.
package javax.media.jai;

import java.awt.RenderingHints;

public final class JAI {

    /** Only the "TIFF" operation is known. */
    public static RenderedOp create(String operationName, ParameterBlockJAI args, RenderingHints hints) {
        if (!"TIFF".equalsIgnoreCase(operationName)) {
            throw new IllegalArgumentException("Unknown operation: " + operationName);
        }
        return new RenderedOp(args);
    }
}
