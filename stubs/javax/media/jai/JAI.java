package javax.media.jai;

import java.awt.RenderingHints;

public final class JAI {

    public static RenderedOp create(String operationName, ParameterBlockJAI args, RenderingHints hints) {
        return null;
    }
}
