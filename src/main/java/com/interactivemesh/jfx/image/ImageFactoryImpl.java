/*
 * Decodes an image from a URL with ImageIO into a JavaFX WritableImage. setupImageBuffer loads the
 * bytes first: a file URL is mapped read-only, and any other URL is read into an array that is
 * kept and grown across calls. readImage then wraps those bytes in an ImageInputStream that reads
 * them in place, decodes them, and copies the pixels out as ARGB ints. The three fields are shared
 * between these steps and across calls, so only one read may run at a time. close drops the array
 * and the buffer.
 */
package com.interactivemesh.jfx.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.util.Arrays;

import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

/**
 * Decodes images with ImageIO and its registered plug-ins, e.g. TGA. The bytes of a local file
 * are mapped (BUFFER), those of any other URL are read into an array that is kept and reused
 * (ARRAY).
 */
class ImageFactoryImpl {

    byte[] currImageArray = null;
    int currImageArrayLimit = 0;
    ByteBuffer currImageBuffer = null;

    WritableImage readImage(String ext, URL url) throws IOException {
        // ARRAY wraps only the filled prefix of the array. BUFFER takes a duplicate so reading
        // leaves the mapped buffer's own position alone; the field is then cleared, and only the
        // local buf keeps the mapping for this read.
        ByteBuffer buf = (setupImageBuffer(url) == ImageData.ARRAY)
                ? ByteBuffer.wrap(currImageArray, 0, currImageArrayLimit) : currImageBuffer.duplicate();
        currImageBuffer = null;
        // Reads the bytes in place; ImageIO picks the decoder from their content.
        ImageInputStream iis = new ImageInputStreamImpl() {
            @Override
            public int read() {
                // A byte read ends any bit-level reading, so the bit offset goes back to 0.
                bitOffset = 0;
                // The absolute get at streamPos honours seeks, which the ImageInputStreamImpl base
                // applies by setting streamPos.
                return streamPos < buf.limit() ? buf.get((int) streamPos++) & 0xFF : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                bitOffset = 0;
                if (streamPos >= buf.limit()) {
                    return -1;
                }
                // Clamps the read to the bytes left; with limit 100, streamPos 90 and len 64, it
                // copies 10 bytes.
                len = (int) Math.min(len, buf.limit() - streamPos);
                buf.position((int) streamPos).get(b, off, len);
                streamPos += len;
                return len;
            }

            @Override
            public long length() {
                // Reporting a known length lets readers check offsets against the data size.
                return buf.limit();
            }
        };
        BufferedImage bImage = ImageIO.read(iis);
        // ImageIO.read returns null when no registered reader recognises the bytes.
        if (bImage == null) {
            throw new IOException("No decoder for " + ext + " image " + url);
        }
        return bImageToWImage(bImage);
    }

    void close() {
        currImageArray = null;
        currImageArrayLimit = 0;
        currImageBuffer = null;
    }

    ImageData setupImageBuffer(URL url) throws IOException {
        // Resetting the limit means the array's old contents no longer count.
        currImageBuffer = null;
        currImageArrayLimit = 0;
        if ("file".equals(url.getProtocol())) {
            // The mapping stays valid after the channel is closed by try-with-resources.
            try (FileChannel ch = FileChannel.open(Path.of(url.toURI()))) {
                currImageBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
                return ImageData.BUFFER;
            } catch (URISyntaxException | IllegalArgumentException ex) {
                // not a plain file path, e.g. unescaped blanks: read it as a stream
            }
        }
        if (currImageArray == null) {
            // Starts with 64 KiB, and the same array is reused on later calls.
            currImageArray = new byte[1 << 16];
        }
        try (InputStream in = url.openStream()) {
            int n;
            // Each read fills the free tail of the array; the loop stops at end of stream (-1) or
            // when a read returns 0.
            while ((n = in.read(currImageArray, currImageArrayLimit,
                    currImageArray.length - currImageArrayLimit)) > 0) {
                currImageArrayLimit += n;
                if (currImageArrayLimit == currImageArray.length) {
                    // Doubling when the array is full keeps room for the next read; a full
                    // 65536-byte array grows to 131072.
                    currImageArray = Arrays.copyOf(currImageArray, 2 * currImageArray.length);
                }
            }
        }
        return ImageData.ARRAY;
    }

    WritableImage bImageToWImage(BufferedImage bImage) {
        int w = bImage.getWidth();
        int h = bImage.getHeight();
        // getRGB converts any image type to default ARGB ints in rows of w, which matches the
        // int-ARGB pixel format used to write.
        int[] argb = bImage.getRGB(0, 0, w, h, null, 0, w);
        WritableImage wImage = new WritableImage(w, h);
        wImage.getPixelWriter().setPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), argb, 0, w);
        return wImage;
    }
}
