/*
 * Shows images in ImageViews by trying, in order, a soft-reference memory map, then a file in the
 * app's files directory named from the URL by FileUtils, then a download on a shared pool of five
 * threads. A downloaded image is decoded and scaled to at most 800 by 800 on a pool thread. It is
 * then handed to a Handler on the thread that queued it and shown only if the view is still mapped
 * to that URL. Finally it is saved to the files directory, so later loads read it from disk.
 */
package cc.pelretra.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {
  public static final String TAG = "BitmapManager";

  /**
   * Keyed by URL. Soft references let the VM reclaim bitmaps under memory pressure, so a key that
   * is present can still yield null.
   */
  private static HashMap<String, SoftReference<Bitmap>> cache;
  private static ExecutorService pool;
  /**
   * Holds the latest URL requested from the network for each view; weak keys let views that are no
   * longer referenced drop out. When a view is reused for another URL, results from older
   * downloads are dropped.
   */
  private static Map<ImageView, String> imageViews = Collections
      .synchronizedMap(new WeakHashMap<ImageView, String>());

  private static BitmapManager instance = null;

  /**
   * All state is static, so every instance shares the same cache, map and pool.
   */
  public static BitmapManager getInstance() {
    if (instance == null) {
      instance = new BitmapManager();
    }
    return instance;
  }

  static {
    cache = new HashMap<String, SoftReference<Bitmap>>();
    // 设置线程池的线程数量为5个
    pool = Executors.newFixedThreadPool(5);
  }

  /**
   * Returns the local copy when it exists in the files directory, otherwise null; uses the same
   * file naming as loadBitmap.
   */
  public File getFileByUrl(Context context, String url) {
    File file;
    String filename = FileUtils.getFileName(url);
    String filepath = context.getFilesDir() + File.separator + filename;
    File temp = new File(filepath);
    if (temp.exists()) {
      file = temp;
    } else {
      file = null;
    }
    return file;
  }

  /**
   * Memory hits and disk hits are set at once. A disk file that fails to decode shows
   * defaultDrawable. A miss on both shows defaultDrawable (when not null) until the download
   * arrives.
   */
  public void loadBitmap(String imageUrl, ImageView imageView,
      Drawable defaultDrawable) {

    Bitmap bitmap = getBitmapFromCache(imageUrl);

    if (bitmap != null) {
      // 缓存中有图像，直接显示
      imageView.setImageBitmap(bitmap);
    } else {
      String filename = FileUtils.getFileName(imageUrl);
      String filepath = imageView.getContext().getFilesDir() + File.separator
          + filename;
      File file = new File(filepath);
      if (file.exists()) {
        // Decoded without scaling; getBitmap returns null on OutOfMemoryError.
        bitmap = BitmapProvider.getBitmap(imageView.getContext(), filepath);
        if (bitmap != null) {
          imageView.setImageBitmap(bitmap);
        } else {
          imageView.setImageDrawable(defaultDrawable);
        }
      } else {
        // 本地没有图像，则从网络上取出并显示
        imageViews.put(imageView, imageUrl);
        if (defaultDrawable != null) {
          imageView.setImageDrawable(defaultDrawable);
        }
        queueJob(imageUrl, imageView);
      }

    }
  }

  public Bitmap getBitmapFromCache(String url) {
    Bitmap bitmap = null;
    if (cache.containsKey(url)) {
      bitmap = cache.get(url).get();
    }
    return bitmap;
  }

  // 主线程
  public void queueJob(final String url, final ImageView imageView) {

    /* Create handler in UI thread. */
    final Handler handler = new Handler() {
      // The no-argument Handler binds to the looper of the thread that calls queueJob, so this
      // runs back on that thread. A result is applied only while the view's mapped URL still
      // equals this job's URL.
      @Override
      public void handleMessage(Message msg) {
        String tag = imageViews.get(imageView);
        if (tag != null && tag.equals(url)) {
          if (msg.obj != null) {
            try {
              Bitmap bmp = (Bitmap) msg.obj;
              // Scales again if the bitmap exceeds 800 by 800, then shows it and writes it as PNG
              // under the URL's file name, which loadBitmap checks next time.
              bmp = BitmapProvider.getDefaultScaleBitmap(bmp);
              if (bmp != null) {
                imageView.setImageBitmap(bmp);
                String filename = FileUtils.getFileName(url);
                BitmapProvider.saveImageOnDefaultDir(imageView.getContext(),
                    filename, bmp);
              }
            } catch (Exception e) {
              // 注意：如果未捕获异常，会crash
            }
          }
        }
      }
    };

    // A null bitmap is still sent, and the handler skips it.
    pool.execute(new Runnable() {
      @Override
      public void run() {

        Message message = Message.obtain();
        message.obj = downloadBitmap(imageView.getContext(), url);
        handler.sendMessage(message);
      }
    });
  }

  // 下载线程
  private Bitmap downloadBitmap(Context context, String url) {
    // Returns null when decoding runs out of memory.
    Bitmap bitmap = null;
    try {
      InputStream is = HttpHelper.getPicInputStream(context, url);
      bitmap = BitmapProvider.getDefaultScaleBitmap(is);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    return bitmap;
  }
}
