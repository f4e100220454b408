package com.sun.image.codec.jpeg;

import java.io.OutputStream;

/**
 * Stand-in for the JPEG codec that older JDKs shipped in com.sun.image.codec.jpeg: it hands out
 * encoders that write through javax.imageio's JPEG writer.
 */
public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
