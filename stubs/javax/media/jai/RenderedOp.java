package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp {

    public BufferedImage getAsBufferedImage() {
        return null;
    }
}
