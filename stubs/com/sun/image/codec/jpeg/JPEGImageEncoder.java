package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the JPEG codec that older JDKs shipped in com.sun.image.codec.jpeg: encodes an image
 * as JPEG onto the stream it was made with, through javax.imageio's JPEG writer. The stream is left
 * open.
 */
public class JPEGImageEncoder {
    private OutputStream m_out;
    private JPEGEncodeParam m_param = new JPEGEncodeParam();

    JPEGImageEncoder(OutputStream out) {
        m_out = out;
    }

    public void encode(BufferedImage image) throws IOException {
        // The JPEG writer takes no alpha, so such an image is drawn onto an RGB one first.
        if (image.getColorModel().hasAlpha()) {
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            image = rgb;
        }
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new ImageFormatException("no JPEG writer");
        }
        ImageWriter writer = writers.next();
        ImageWriteParam write_param = writer.getDefaultWriteParam();
        write_param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        write_param.setCompressionQuality(m_param.getQuality());
        ImageOutputStream ios = ImageIO.createImageOutputStream(m_out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), write_param);
        } finally {
            ios.close();
            writer.dispose();
        }
    }

    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new JPEGEncodeParam();
    }

    public void setJPEGEncodeParam(JPEGEncodeParam param) {
        m_param = param;
    }
}
