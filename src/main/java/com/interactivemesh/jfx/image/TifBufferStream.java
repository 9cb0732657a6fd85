package com.interactivemesh.jfx.image;

import com.sun.media.jai.codec.SeekableStream;

import java.nio.ByteBuffer;

/**
 * Reads a buffer from 0 to its limit through a duplicate, so the given buffer's position is
 * left alone. A seek past the end is clamped to it.
 */
final class TifBufferStream extends SeekableStream {

    private ByteBuffer buffer = null;

    void setup(ByteBuffer buffer) {
        this.buffer = buffer.duplicate();
        this.buffer.position(0);
    }

    void clear() {
        buffer = null;
    }

    @Override
    public int read() {
        return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (!buffer.hasRemaining()) {
            return -1;
        }
        len = Math.min(len, buffer.remaining());
        buffer.get(b, off, len);
        return len;
    }

    @Override
    public void seek(long p) {
        buffer.position((int) Math.min(p, buffer.limit()));
    }

    @Override
    public void close() throws java.io.IOException {
        clear();
    }
}
