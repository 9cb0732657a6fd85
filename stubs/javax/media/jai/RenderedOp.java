// Stand-in for the JAI API, which no package registry serves; written from the calls this project makes.
package javax.media.jai;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStreamImpl;

public class RenderedOp {

    private final ParameterBlockJAI args;

    RenderedOp(ParameterBlockJAI args) {
        this.args = args;
    }

    /** Decodes the page ("page", null = 0) of the TIFF in "stream". */
    public BufferedImage getAsBufferedImage() {
        SeekableStream s = (SeekableStream) args.params.get("stream");
        Object page = args.params.get("page");
        // Unlike JAI, whose TIFF operation decodes with its own codec, this stub hands the stream
        // to the first ImageIO TIFF reader, and it throws UnsupportedOperationException when none
        // is installed.
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
        if (!readers.hasNext()) {
            throw new UnsupportedOperationException("No TIFF reader");
        }
        ImageReader reader = readers.next();
        try {
            reader.setInput(new ImageInputStreamImpl() {
                @Override
                public int read() throws IOException {
                    bitOffset = 0;
                    s.seek(streamPos);
                    int b = s.read();
                    if (b >= 0) streamPos++;
                    return b;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    bitOffset = 0;
                    s.seek(streamPos);
                    int n = s.read(b, off, len);
                    if (n > 0) streamPos += n;
                    return n;
                }
            });
            return reader.read(page == null ? 0 : ((Number) page).intValue());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            reader.dispose();
        }
    }
}
