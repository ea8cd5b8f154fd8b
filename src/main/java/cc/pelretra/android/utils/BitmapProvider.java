/*
 * Decodes bitmaps from files or streams so that they fit inside a given box, using a default box
 * of 800 by 800. It reads the image bounds first, picks a subsampling factor, and finishes with an
 * exact scale that keeps the aspect ratio. It also scales an already decoded bitmap to the box and
 * decodes a file at full size, turning OutOfMemoryError into null. Bitmaps are written as PNG
 * files, with I/O errors printed rather than thrown.
 */
package cc.pelretra.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapProvider {
  public static final String TAG = "BitmapProvider";
  /**
   * Default bounding box in pixels for the getDefaultScaleBitmap methods.
   */
  public static final int MAX_WIDTH = 800;// 默认宽度
  public static final int MAX_HEIGHT = 800;// 默认高度

  public static final Bitmap getScaleBitmap(String filepath, int width,
      int height) {

    BitmapFactory.Options options = new BitmapFactory.Options();
    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filepath, options);

    Bitmap bitmap = null;
    // Only images larger than the box in either dimension are scaled, and the smaller ratio keeps
    // the aspect while fitting both sides. Example: 1600 by 1200 into 800 by 800 gives ratios 0.5
    // and 0.667, so the target is 800 by 600 and calculateInSampleSize returns 2.
    if (options.outHeight > height || options.outWidth > width) {
      final float hRatio = (float) width / options.outWidth;
      final float vRatio = (float) height / options.outHeight;
      final float ratio = hRatio < vRatio ? hRatio : vRatio;
      options.inJustDecodeBounds = false;

      int w = (int) Math.ceil(options.outWidth * ratio);
      int h = (int) Math.ceil(options.outHeight * ratio);

      // Subsampling first avoids allocating the full-size image, and createScaledBitmap then
      // reaches the exact target.
      options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, w, h);

      Bitmap bmp = BitmapFactory.decodeFile(filepath, options);
      bitmap = Bitmap.createScaledBitmap(bmp, w, h, true);
    } else {
      options.inJustDecodeBounds = false;
      // Images already within the box are decoded at full size.
      bitmap = BitmapFactory.decodeFile(filepath);
    }
    return bitmap;
  }

  /**
   * Like the file version. The bounds are read first, and the stream is then rewound to its mark,
   * as the in-memory streams from HttpHelper allow.
   */
  public static final Bitmap getScaleBitmap(InputStream is, int width,
      int height) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    if (is != null) {
      // Marks the start with an unlimited read limit so the stream can be read again after the
      // bounds pass. An IOException from reset is only printed.
      is.mark(Integer.MAX_VALUE);
      BitmapFactory.decodeStream(is, null, options);
      try {
        is.reset();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    Bitmap bitmap = null;
    if (options.outHeight > height || options.outWidth > width) {
      final float hRatio = (float) width / options.outWidth;
      final float vRatio = (float) height / options.outHeight;
      final float ratio = hRatio < vRatio ? hRatio : vRatio;
      options.inJustDecodeBounds = false;

      int w = (int) Math.ceil(options.outWidth * ratio);
      int h = (int) Math.ceil(options.outHeight * ratio);

      options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, w, h);

      Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
      bitmap = Bitmap.createScaledBitmap(bmp, w, h, true);
    } else {
      options.inJustDecodeBounds = false;
      // Unlike the file version, this decode passes the options, now with inJustDecodeBounds
      // false.
      bitmap = BitmapFactory.decodeStream(is, null, options);
    }
    return bitmap;
  }

  /**
   * 压缩到默认大小(800*800)
   * 
   * @param is
   * @return
   */
  public static final Bitmap getDefaultScaleBitmap(InputStream is) {
    return getScaleBitmap(is, MAX_WIDTH, MAX_HEIGHT);
  }

  /**
   * 压缩到默认大小(800*800)
   * 
   * @param filepath
   * @return
   */
  public static final Bitmap getDefaultScaleBitmap(String filepath) {
    return getScaleBitmap(filepath, MAX_WIDTH, MAX_HEIGHT);
  }

  /**
   * 压缩到默认大小(800*800)
   * 
   * @param bitmap
   * @return
   */
  public static final Bitmap getDefaultScaleBitmap(Bitmap bitmap)
      throws OutOfMemoryError {

    // Output sizes are truncated here, while the decode methods round up. Example: 1000 by 500
    // gives ratios 0.8 and 1.6, so the result is 800 by 400. Bitmaps already within the box are
    // returned unchanged.
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    if (w > MAX_WIDTH || h > MAX_HEIGHT) {

      final float hRatio = (float) MAX_WIDTH / w;
      final float vRatio = (float) MAX_HEIGHT / h;
      final float ratio = hRatio < vRatio ? hRatio : vRatio;

      w = (int) (w * ratio);
      h = (int) (h * ratio);
      bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
    return bitmap;
  }

  /**
   * 计算取样大小inSampleSize
   * 
   * @param ow
   *          原始图片的宽度
   * @param oh
   *          原始图片的高度
   * @param w
   *          容器宽度
   * @param h
   *          容器高度
   * @return
   */
  public static int calculateInSampleSize(int ow, int oh, int w, int h) {
    // Raises the divisor by one until each side divided by it fits, and the second loop continues
    // from the first loop's result. Example: ow 1000 into w 300 tries 1000, 500 and 333, then
    // stops at 4 (250). The result is at least 1.
    int inSampleSize = 1;
    while (ow / inSampleSize > w) {
      inSampleSize += 1;
    }
    while (oh / inSampleSize > h) {
      inSampleSize += 1;
    }
    return inSampleSize;
  }

  public static Bitmap getBitmap(Context context, String filepath) {
    Bitmap bmp;
    try {
      bmp = BitmapFactory.decodeFile(filepath);
    } catch (OutOfMemoryError e) {
      bmp = null;
      e.printStackTrace();
    }
    return bmp;
  }

  /**
   * The whole image is compressed into memory as PNG before being written, replacing any file at
   * path.
   */
  public static void saveImage(Context context, String path, Bitmap bitmap) {
    try (FileOutputStream fos = new FileOutputStream(path)) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      byte[] bytes = stream.toByteArray();
      fos.write(bytes);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same as saveImage, but the path is the app's files directory plus fileName, where
   * BitmapManager looks for local images.
   */
  public static void saveImageOnDefaultDir(Context context, String fileName,
      Bitmap bitmap) {
    try (FileOutputStream fos = new FileOutputStream(context.getFilesDir()
        + File.separator + fileName)) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      byte[] bytes = stream.toByteArray();
      fos.write(bytes);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
