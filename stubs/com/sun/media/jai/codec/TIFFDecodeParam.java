// Stand-in for the JAI API, which no package registry serves; written from the calls this project makes.
package com.sun.media.jai.codec;

public class TIFFDecodeParam {
}
