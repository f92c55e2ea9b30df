package com.synoria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.synoria.map.bean.ImageItem;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the small pictures of local photos and videos for the picture grids: decodes them on a
 * few threads, in the order the queue type says (LIFO shows the latest asked first), keeps them
 * in a memory cache, and sets each on its view unless the view was reused for another item.
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private final LruCache<String, Bitmap> cache;
	private final ExecutorService pool;
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private final Type type;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/** Longest side of a decoded picture, in pixels. */
	private static final int MAX_SIDE = 300;

	private ImageLoader(int threadCount, Type type) {
		this.type = type;
		// The cache holds an eighth of the heap the VM allows, counted in bytes. A 256 MB limit
		// gives 32 MB of pictures.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// This returns the bitmap's bytes, so the limit above is in bytes, not entries.
				return value.getRowBytes() * value.getHeight();
			}
		};
		// There is at least one thread, even when 0 or less is asked.
		pool = Executors.newFixedThreadPool(Math.max(1, threadCount));
	}

	public static ImageLoader getInstance() {
		return getInstance(1, Type.LIFO);
	}

	/** One loader for the process; the first call's thread count and queue type are kept. */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/** The file that shows the item: its video's thumbnail, its thumbnail, or itself. */
	private static String pathOf(ImageItem item) {
		if (item.isVideo() && !TextUtils.isEmpty(item.getVideoThumbPath())) {
			return item.getVideoThumbPath();
		}
		if (!TextUtils.isEmpty(item.getImageThumbPath())) {
			return item.getImageThumbPath();
		}
		return item.getSourcePath();
	}

	public void loadImage(ImageItem item, final ImageView imageView) {
		final String path = item == null ? null : pathOf(item);
		if (TextUtils.isEmpty(path) || imageView == null) {
			return;
		}
		// The tag records which path the view now waits for. A reused view gets a new tag, and a
		// decode that finishes later for its old path is then not shown.
		imageView.setTag(path);
		Bitmap cached = cache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		synchronized (tasks) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = decode(path);
					if (bitmap != null) {
						// A failed decode (missing or unreadable file) is not cached, so the next
						// request tries again.
						cache.put(path, bitmap);
					}
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null && path.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			};
			// With LIFO the newest request goes to the head of the queue, and with FIFO to its
			// tail.
			if (type == Type.LIFO) {
				tasks.addFirst(task);
			} else {
				tasks.addLast(task);
			}
		}
		// Each pool job runs whatever task is at the head of the queue when it starts, not the
		// task it was posted with. There is one job per task, so every task runs once.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next;
				synchronized (tasks) {
					next = tasks.poll();
				}
				if (next != null) {
					next.run();
				}
			}
		});
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample size doubles until both sides fit in MAX_SIDE. A 4000x3000 photo gets 16 and
		// decodes as 250x187.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
