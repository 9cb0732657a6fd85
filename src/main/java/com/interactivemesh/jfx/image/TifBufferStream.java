package com.interactivemesh.jfx.image;

import com.sun.media.jai.codec.SeekableStream;

final class TifBufferStream extends SeekableStream {

    void setup(java.nio.ByteBuffer buffer) {
    }

    void clear() {
    }

    @Override
    public int read() {
        return -1;
    }
}
