package web;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagesTest {
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private static void assertColor(Color expected, BufferedImage image, int x, int y) {
		Color c = new Color(image.getRGB(x, y));
		assertTrue("colour at " + x + "," + y + " was " + c,
				Math.abs(c.getRed() - expected.getRed()) < 40 && Math.abs(c.getGreen() - expected.getGreen()) < 40 && Math.abs(c.getBlue() - expected.getBlue()) < 40);
	}

	@Test
	public void rotationAndJpegFiles() throws Exception {
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 40, 20);
		g.setColor(Color.RED);
		g.fillRect(0, 0, 8, 8);
		String dir = m_folder.getRoot().getPath();
		Images.writeJpeg(image, dir + "/pic.jpg");
		File thumb = new File(m_folder.newFolder("thumbs"), "pic.jpg");
		assertTrue(thumb.createNewFile());

		Images.rotateClockwise(dir, "pic.jpg", 100);
		BufferedImage rotated = ImageIO.read(new File(dir, "pic.jpg"));
		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());
		assertColor(Color.RED, rotated, 17, 2);
		assertColor(Color.WHITE, rotated, 2, 2);
		assertFalse(thumb.exists());

		// the top-right corner goes back to the top-left
		Images.rotateCounterclockwise(dir, "pic.jpg", 100);
		rotated = ImageIO.read(new File(dir, "pic.jpg"));
		assertEquals(40, rotated.getWidth());
		assertEquals(20, rotated.getHeight());
		assertColor(Color.RED, rotated, 2, 2);
		assertColor(Color.WHITE, rotated, 37, 2);
		assertColor(Color.WHITE, rotated, 2, 17);
	}
}
