/*
 * A JAI SeekableStream over the first limit bytes of an array that can be reused. setup binds the
 * array and rewinds to 0; clear and close drop it, after which reads return -1 because limit is 0.
 */
package com.interactivemesh.jfx.image;

import com.sun.media.jai.codec.SeekableStream;

/**
 * Reads the first limit bytes of an array. A seek past the end is clamped to it.
 */
final class TifArrayStream extends SeekableStream {

    private byte[] array = null;
    private int limit = 0;
    private int pos = 0;

    void setup(byte[] array, int limit) {
        this.array = array;
        this.limit = limit;
        pos = 0;
    }

    void clear() {
        setup(null, 0);
    }

    @Override
    public int read() {
        return pos < limit ? array[pos++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (pos >= limit) {
            return -1;
        }
        // Clamps to the bytes left; with limit 10 and pos 8, a request for 5 copies 2.
        len = Math.min(len, limit - pos);
        System.arraycopy(array, pos, b, off, len);
        pos += len;
        return len;
    }

    @Override
    public void seek(long p) {
        // A seek past the end lands at limit, so the next read returns -1.
        pos = (int) Math.min(p, limit);
    }

    @Override
    public void close() throws java.io.IOException {
        clear();
    }
}
