/*
 * Decodes TIFF images through Java Advanced Imaging and passes every other extension to the
 * superclass reader. For a TIFF, setupImageBuffer from the superclass reports whether the bytes
 * are in currImageArray or in currImageBuffer. A matching SeekableStream wrapper is then filled,
 * JAI's TIFF operator decodes it, and bImageToWImage turns the result into a JavaFX image. The two
 * wrappers are created on first use, reused for later reads and closed in close().
 */
package com.interactivemesh.jfx.image;

import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javafx.scene.image.WritableImage;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

final class ImageFactoryJAIImpl extends ImageFactoryImpl {

    /**
     * Created lazily in readTifImage and kept between reads; only close() sets these back to null.
     */
    private TifArrayStream tiffArrayStream = null;
    private TifBufferStream tiffBufferStream = null;


    ImageFactoryJAIImpl() {}


    @Override
    void close() {
        super.close();
        try {
            if (tiffArrayStream != null) {
                tiffArrayStream.close();
            }
            if (tiffBufferStream != null) {
                tiffBufferStream.close();
            }
            // Clearing the fields makes the next TIFF read build fresh wrappers.
            tiffArrayStream = null;
            tiffBufferStream = null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

    @Override
    WritableImage readImage(String ext, URL url) throws IOException {
        WritableImage wImage = null;

        // The match ignores case, so "TIF" or "Tiff" also take the JAI path.
        if (ext.equalsIgnoreCase("tif") || ext.equalsIgnoreCase("tiff")) {
            wImage = readTifImage(url);
        } else {
            wImage = super.readImage(ext, url);
        }

        return wImage;
    }

    private WritableImage readTifImage(URL url) throws IOException {
        WritableImage wImage = null;
        ImageData imageData = setupImageBuffer(url);

        // When setupImageBuffer returns neither ARRAY nor BUFFER, no stream is set up and null is
        // returned.
        if (imageData == ImageData.ARRAY) {
            if (tiffArrayStream == null) {
                tiffArrayStream = new TifArrayStream();
            }
            tiffArrayStream.setup(currImageArray, currImageArrayLimit);
            wImage = createTiff(tiffArrayStream);
            tiffArrayStream.clear(); //cleanup references
        } else if (imageData == ImageData.BUFFER) {
            if (tiffBufferStream == null) {
                tiffBufferStream = new TifBufferStream();
            }
            tiffBufferStream.setup(currImageBuffer);
            wImage = createTiff(tiffBufferStream);
            tiffBufferStream.clear(); //cleanup references  
        }

        return wImage;
    }

    private WritableImage createTiff(SeekableStream sStream) throws IOException {
        Object page = null;
        RenderingHints rHints = null;
        TIFFDecodeParam param = new TIFFDecodeParam();

        // Page and rendering hints stay null and the TIFFDecodeParam keeps its defaults.
        ParameterBlockJAI pbjDec = new ParameterBlockJAI("TIFF", "rendered");
        pbjDec.setParameter("stream", sStream);
        pbjDec.setParameter("param", param);
        pbjDec.setParameter("page", page);
        final RenderedOp rOp = JAI.create("TIFF", pbjDec, rHints);

        // getAsBufferedImage makes JAI render the operation, so the actual decoding happens at
        // this call.
        BufferedImage bImage = rOp.getAsBufferedImage();
        return bImageToWImage(bImage);
    }

}
