package com.sun.image.codec.jpeg;

/**
 * Stand-in for the JPEG codec that older JDKs shipped in com.sun.image.codec.jpeg: thrown when an
 * image cannot be encoded as JPEG.
 */
public class ImageFormatException extends RuntimeException {

    public ImageFormatException(String message) {
        super(message);
    }
}
