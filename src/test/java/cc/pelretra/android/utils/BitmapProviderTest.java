/*
 * Checks how BitmapProvider fits images into a box, keeping the aspect ratio and never enlarging.
 * It covers a file path, a stream and an in-memory bitmap, plus its choice of decode sample size.
 * The default-box cases here all agree with 800 by 800.
 */
package cc.pelretra.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapProviderTest {

	/**
	 * Writes a black RGB PNG of the given size to the app's files directory, named after its size,
	 * and returns the path. Equal sizes overwrite the same file.
	 */
	private static String pngFile(int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), width + "x" + height + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	@Test
	public void fileIsFittedInsideTheBoxKeepingItsRatioAndDecodedSubsampled() throws Exception {
		Bitmap wide = BitmapProvider.getDefaultScaleBitmap(pngFile(4000, 1000));
		assertEquals(800, wide.getWidth());
		assertEquals(200, wide.getHeight());
		// The sample size comes from the image's own size: 4000x1000 is decoded at a fifth, 800x200.
		assertEquals(800, shadowOf(wide).getCreatedFromBitmap().getWidth());

		// 300x200 already fits an 800x800 box, so it keeps its size rather than being enlarged.
		Bitmap small = BitmapProvider.getScaleBitmap(pngFile(300, 200), 800, 800);
		assertEquals(300, small.getWidth());
		assertEquals(200, small.getHeight());
	}

	@Test
	public void streamIsFittedAndDecodedSubsampledLikeAFile() throws Exception {
		byte[] png = Files.readAllBytes(new File(pngFile(4000, 1000)).toPath());
		// The same PNG read from a stream must go through the same fitting and subsampling as the
		// file.
		Bitmap wide = BitmapProvider.getDefaultScaleBitmap(new ByteArrayInputStream(png));
		assertEquals(800, wide.getWidth());
		assertEquals(800, shadowOf(wide).getCreatedFromBitmap().getWidth());
	}

	@Test
	public void bitmapOverTheDefaultBoxIsScaledDownAndOneWithinIsKept() {
		// 2000 is the longer side, so both sides scale by 800/2000 = 0.4, and 1000x2000 becomes
		// 400x800.
		Bitmap tall = BitmapProvider.getDefaultScaleBitmap(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
		assertEquals(400, tall.getWidth());
		assertEquals(800, tall.getHeight());
		Bitmap fits = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		// A bitmap already within the box comes back as the very same object.
		assertSame(fits, BitmapProvider.getDefaultScaleBitmap(fits));
	}

	@Test
	public void sampleSizeIsTheSmallestThatFitsBothSides() {
		// Each answer is the smallest whole factor, not only a power of two, that brings both
		// sides inside the box. For 1000 into 300, 3 gives 333, still over, so the answer is 4
		// (250). 3000/3 is exactly 1000. 100x100 needs no reduction and gets 1.
		assertEquals(2, BitmapProvider.calculateInSampleSize(1600, 1200, 800, 600));
		assertEquals(4, BitmapProvider.calculateInSampleSize(1000, 1000, 300, 300));
		assertEquals(1, BitmapProvider.calculateInSampleSize(100, 100, 800, 800));
		assertEquals(3, BitmapProvider.calculateInSampleSize(800, 3000, 800, 1000));
	}
}
