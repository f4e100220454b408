package com.sun.image.codec.jpeg;

/**
 * Stand-in for the JPEG codec that older JDKs shipped in com.sun.image.codec.jpeg: the settings an
 * encoder writes with, here only the quality.
 */
public class JPEGEncodeParam {
    private float m_quality = 0.75f;

    /**
     * Quality from 0 (smallest file) to 1 (best picture). The javax.imageio writer always writes
     * baseline tables, so force_baseline changes nothing.
     */
    public void setQuality(float quality, boolean force_baseline) {
        m_quality = quality;
    }

    float getQuality() {
        return m_quality;
    }
}
