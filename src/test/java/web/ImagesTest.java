/*
 * Runs Images methods inside the Jetty container from Container, since they take a Request, and
 * checks the thumbnail files they leave by name and pixel size. thumbs() sets the page, requests
 * it, and lists the thumbs folder. The rotation test works on a JPEG in a temporary folder and
 * checks size and corner colours.
 */
package web;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagesTest extends Container {
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/** Runs the page in the container and gives the thumbs folder's files with their sizes. */
	private static String thumbs(Page page) throws Exception {
		// s_page is shared and static, so it must be set before the request that runs it.
		s_page = page;
		get("/");
		File thumbs = new File(s_base, "file/pics/thumbs");
		String[] names = thumbs.list();
		// Sorting makes the listing order fixed, since File.list gives no order.
		Arrays.sort(names);
		StringBuilder s = new StringBuilder();
		for (String name : names) {
			BufferedImage image = ImageIO.read(new File(thumbs, name));
			s.append(name).append(' ').append(image.getWidth()).append('x').append(image.getHeight()).append(';');
		}
		return s.toString();
	}

	@Test
	public void thumbnails() throws Exception {
		File pics = new File(s_base, "file/pics");
		pics.mkdirs();
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", new File(pics, "a.png"));
		ImageIO.write(new BufferedImage(100, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(pics, "b.jpg"));
		// The hidden file, the .tif name and the unreadable .png are expected to get no thumbs.
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", new File(pics, ".hidden.png"));
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", new File(pics, "c.tif"));
		Files.write(new File(pics, "d.png").toPath(), "not a picture".getBytes());
		// a transparent one that already fits is encoded without its alpha
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB), "png", new File(pics, "e.png"));

		// At 100 with true, the longer side is fitted: 400x200 gives 100x50, 100x300 gives 33x100
		// (33.3 cut down), and 20x20 already fits and stays.
		assertEquals("a.png 100x50;b.jpg 33x100;e.png 20x20;", thumbs(r -> Images.makeThumbs("file/pics", 100, true, false, r)));
		// With false the width is set: 400x200 gives 50x25, 100x300 gives 50x150, and 20x20 is
		// enlarged to 50x50, so existing thumbs are rewritten.
		assertEquals("a.png 50x25;b.jpg 50x150;e.png 50x50;", thumbs(r -> Images.makeThumbs("file/pics", 50, false, false, r)));
		assertTrue(new File(pics, "thumbs/b.jpg").delete());
		// With the last argument true only the deleted b.jpg is made again; a.png and e.png keep
		// their 50-wide thumbs.
		assertEquals("a.png 50x25;b.jpg 33x100;e.png 50x50;", thumbs(r -> Images.makeThumbs("file/pics", 100, true, true, r)));
		assertTrue(new File(pics, "a.png").delete());
		// The thumb for a.png goes because its original was deleted.
		assertEquals("b.jpg 33x100;e.png 50x50;", thumbs(r -> Images.deleteUnneededThumbs("file/pics", r)));
		// a folder with no thumbs has none to delete
		s_page = r -> Images.deleteUnneededThumbs("file", r);
		get("/");
	}

	private static void assertColor(Color expected, BufferedImage image, int x, int y) {
		Color c = new Color(image.getRGB(x, y));
		// JPEG compression shifts colours, so each channel may be up to 39 off.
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
		// An existing thumb for the picture, which rotating is expected to remove.
		assertTrue(thumb.createNewFile());

		// Clockwise, 40x20 becomes 20x40 and the red top-left square moves to the top-right, near
		// x 17.
		Images.rotateClockwise(dir, "pic.jpg", 100);
		BufferedImage rotated = ImageIO.read(new File(dir, "pic.jpg"));
		assertEquals(20, rotated.getWidth());
		assertEquals(40, rotated.getHeight());
		assertColor(Color.RED, rotated, 17, 2);
		assertColor(Color.WHITE, rotated, 2, 2);
		assertFalse(thumb.exists());

		// the top-right corner goes back to the top-left
		Images.rotateCounterclockwise(dir, "pic.jpg", 100);
		// Turning back restores 40x20 with red at the top-left and white in the other corners
		// checked.
		rotated = ImageIO.read(new File(dir, "pic.jpg"));
		assertEquals(40, rotated.getWidth());
		assertEquals(20, rotated.getHeight());
		assertColor(Color.RED, rotated, 2, 2);
		assertColor(Color.WHITE, rotated, 37, 2);
		assertColor(Color.WHITE, rotated, 2, 17);
	}
}
