package com.sun.media.jai.codec;

public class TIFFDecodeParam {
}
