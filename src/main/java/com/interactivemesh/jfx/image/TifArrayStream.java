package com.interactivemesh.jfx.image;

import com.sun.media.jai.codec.SeekableStream;

final class TifArrayStream extends SeekableStream {

    void setup(byte[] array, int limit) {
    }

    void clear() {
    }

    @Override
    public int read() {
        return -1;
    }
}
