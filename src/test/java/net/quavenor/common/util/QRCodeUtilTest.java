/*
 * Checks QR encoding: one image file per requested size, in the order given, that ZXing decodes
 * back to the text. An icon drawn in the centre still leaves the code readable.
 */
package net.quavenor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class QRCodeUtilTest {

	/**
	 * Binarizes the image and decodes it with ZXing's multi-format reader.
	 */
	private static String decode(BufferedImage image) throws Exception {
		return new MultiFormatReader().decode(
				new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
	}

	@Test
	public void encodesOnePngASizeThatReadsBack() throws Exception {
		// Each size becomes a square image of that many pixels.
		File[] files = QRCodeUtil.encode("https://example.test/qr".getBytes(), new int[] { 300, 450 });
		assertEquals(2, files.length);
		BufferedImage image = ImageIO.read(files[1]);
		assertEquals(450, image.getWidth());
		assertEquals(450, image.getHeight());
		assertEquals("https://example.test/qr", decode(image));
		assertEquals(300, ImageIO.read(files[0]).getWidth());

		// A solid red 120×80 icon, deliberately not square.
		BufferedImage icon = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 80; y++) {
				icon.setRGB(x, y, Color.RED.getRGB());
			}
		}
		BufferedImage withIcon = ImageIO.read(QRCodeUtil.encode("https://example.test/qr".getBytes(),
				new int[] { 400 }, icon)[0]);
		// Pixel (200, 200) is the centre of the 400-pixel image and has to be the icon's red.
		Color centre = new Color(withIcon.getRGB(200, 200));
		assertTrue(centre.toString(), centre.getRed() > 200 && centre.getGreen() < 60 && centre.getBlue() < 60);
		// The code still decodes with the icon covering its centre.
		assertEquals("https://example.test/qr", decode(withIcon));
	}
}
