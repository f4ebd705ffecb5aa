/*
 * Decodes, scales, greys and rounds Android bitmaps, and keeps two static soft-reference caches
 * keyed by strings, one for Bitmaps and one for raw byte arrays. Each value is wrapped in a
 * BitmapRef or DataRef registered with a reference queue. When the collector clears a value,
 * purgeCollected drains the queue and removes the matching map entry. The caching helpers
 * (createBitmap with a key, getGrayBitmap, getRoundBitmap) either look the key up first or store
 * the result after producing it. Every method that touches the maps is synchronized on the class.
 */
package com.zalnolia.emp.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalnolia.emp.BorderBitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 图片处理集合
 */
public class BitmapManager
{
	/**
	 * 图片缓存，key=bitmap路径或者唯一标识，value=bitmap数据。</br>softRef内存不够时可被回收
	 */
	private static HashMap		bitmapCache	= new HashMap();
	/**
	 * bitmap缓存清空队列
	 */
	private static ReferenceQueue	bitmapQueue	= new ReferenceQueue();
	/**
	 * 普通图片缓存，key=路径或者唯一标识，value=bytes数据。</br>softRef内存不够时可被回收
	 */
	private static HashMap		dataCache	= new HashMap();
	/**
	 * data[]缓存清空队列
	 */
	private static ReferenceQueue	dataQueue	= new ReferenceQueue();

	/**
	 * 矩形指定位置放图片
	 * 
	 * @param img
	 *            要放在矩形中的图
	 * @param w
	 *            矩形的宽
	 * @param h
	 *            矩形的高
	 * @param rect
	 *            图片要放在矩形的哪个位置
	 * @return 包含图片的矩形
	 */
	public static Bitmap PutImgToCanvas(Bitmap img, int w, int h, Rect rect)
	{
		// Draws the whole of img stretched into rect on a transparent w by h ARGB_8888 canvas. For
		// example, a 100x50 image with w=h=200 and rect (0,0,100,100) fills the top-left quarter,
		// squashed to 100x100. A null img or a non-positive size gives null.
		if (img != null && w > 0 && h > 0)
		{
			// 得到一个指定大小的空白Bitmap,再往该Bitmap中填充图片
			Bitmap bgBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bgBitmap);

			Paint paint = new Paint();

			// 将整张图画入指定位置
			canvas.drawBitmap(img, null, rect, paint);
			return bgBitmap;
		}
		return null;

	}

	/**
	 * 灰度处理
	 * 
	 * @param bitmap
	 *            原图
	 * @return 灰度图，原图为null时返回null
	 */
	private static Bitmap toGrayscale(Bitmap bitmap)
	{
		if (bitmap == null)
			return null;
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		Bitmap bmpGray = null;
		bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel's RGB to its luminance while the alpha row stays identity,
		// so transparency is kept. The result is always a new bitmap of the same size.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bitmap, 0, 0, paint);
		return bmpGray;
	}

	/**
	 * 清空引用
	 */
	private static synchronized void purgeCollected()
	{
		BitmapRef ref;
		DataRef ref2;
		// Each polled wrapper has already lost its referent. The identity check matters: if the
		// key was put again after this wrapper was made, the map holds the newer wrapper, and that
		// must not be removed.
		while ((ref = (BitmapRef) bitmapQueue.poll()) != null)
		{
			if (bitmapCache.get(ref.key) == ref)
				bitmapCache.remove(ref.key);
		}

		while ((ref2 = (DataRef) dataQueue.poll()) != null)
		{
			if (dataCache.get(ref2.key) == ref2)
				dataCache.remove(ref2.key);
		}
	}

	/**
	 * 添加bitmap至缓存
	 * 
	 * @param key
	 *            bitmap存储路径
	 * @param bitmap
	 *            bitmap对象
	 */
	private static synchronized void putBitmap(String key, Bitmap bitmap)
	{
		// 先清理已被回收的引用
		purgeCollected();
		// 新建图片引用，绑定清空队列
		BitmapRef ref = new BitmapRef(bitmap, bitmapQueue, key);
		// 添加入缓存
		bitmapCache.put(key, ref);
	}

	/**
	 * 给图片添加边框
	 * 
	 * @param bitmap
	 *            要添加边框的bitmap
	 * @param borderWidth
	 *            边框宽度
	 * @param borderRadii
	 *            边框弧度
	 * @param borderColors
	 *            边框颜色
	 * @return 带边框的drawable，bitmap为null时返回null
	 */
	public static Drawable addBorder(Bitmap bitmap, int borderWidth,
			int[] borderRadii, int[] borderColors)
	{
		// A negative radius returns a plain BitmapDrawable as soon as it is met, so {4,-1,9,9}
		// gives a plain drawable. Radii that sum to zero also give a plain drawable. Only then are
		// borderWidth and borderColors used, to build a BorderBitmapDrawable. A null borderRadii
		// throws NullPointerException in this loop.
		if (bitmap != null)
		{
			// 检查边框弧度，如果是负数直接返回bitmapdrawable
			int totalRadius = 0;
			for (int i = 0; i < borderRadii.length; i++)
			{
				if (borderRadii[i] < 0)
				{
					return new BitmapDrawable(bitmap);
				}
				totalRadius += borderRadii[i];
			}
			// 检查边框是否有弧度
			if (totalRadius == 0)// 无弧度，不需要处理
			{
				return new BitmapDrawable(bitmap);
			}
			// 有弧度，需要处理
			else
			{
				BorderBitmapDrawable border = new BorderBitmapDrawable(bitmap,
						borderWidth, borderRadii, borderColors);
				return border;
			}
		}

		return null;
	}

	/**
	 * 添加图片数据到数据缓存
	 * 
	 * @param key
	 *            存储路径
	 * @param data
	 *            数据
	 */
	public static synchronized void cacheImgData(String key, byte[] data)
	{
		// 新建图片引用，绑定清空队列
		DataRef ref = new DataRef(data, dataQueue, key);
		// This method does not call purgeCollected, so cleared DataRef entries stay in the map
		// until the next putBitmap or clearCache. A repeated key replaces the earlier wrapper.
		dataCache.put(key, ref);
	}

	/**
	 * 图片缓存
	 * 
	 * @param cacheKey
	 *            图片缓存在bitmapCache的key
	 * @param data
	 *            图片数据
	 * @return 返回创建好的bitmap，cacheKey不为null时同时缓存
	 */
	public static final Bitmap createBitmap(String cacheKey, byte[] data)
	{
		// Null or empty data returns null without decoding. RGB_565 uses two bytes per pixel and
		// drops alpha. A failed decode returns null and is not cached. Any exception is logged and
		// also ends in null.
		if (data != null && data.length > 0)
		{
			try
			{
				// options初始化
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// 创建bitmap
				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
				if (cacheKey != null && bm != null)
				{
					// 添加入对象缓存
					putBitmap(cacheKey, bm);
				}
				return bm;
			}
			catch (Exception e)
			{
				Utils.printException(e);
			}
		}
		return null;
	}

	/**
	 * 图片缓存
	 * 
	 * @param cacheKey
	 *            图片缓存在bitmapCache的key
	 * @param data
	 *            图片数据
	 * @param desizeScaleW
	 *            宽度缩小比例（未使用）
	 * @param desizeScalrH
	 *            高度缩小比例
	 * @return 返回按高度缩小后的bitmap，cacheKey不为null时同时缓存
	 */
	public static final Bitmap createBitmap(String cacheKey, byte[] data,
			float desizeScaleW, float desizeScalrH)
	{
		if (data != null && data.length > 0)
		{
			try
			{
				// 获得宽高大小
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 只读图片尺寸
				options.inJustDecodeBounds = true;
				// 读图片宽高
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// 取消只读图片尺寸
				options.inJustDecodeBounds = false;
				// 缩小比例
				int inSize = (int) (options.outHeight / desizeScalrH);
				// The first decode only fills outHeight, and the sample size is that height
				// divided by desizeScalrH, truncated. For example, an 800-pixel image with
				// desizeScalrH 200 gives 4, keeping about one pixel in four per side. A target
				// taller than the image gives 0, which is raised to 1, meaning no reduction. The
				// decoder rounds other values down to a power of two, so 3 acts as 2.
				options.inSampleSize = inSize > 0 ? inSize : 1;
				// 创建bitmap
				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
				if (bm != null && cacheKey != null)
				{
					// 添加入对象缓存
					putBitmap(cacheKey, bm);
				}
				return bm;
			}
			catch (Exception e)
			{
				Utils.printException(e);
			}
		}
		return null;
	}

	/**
	 * 从资源中读取图片
	 * 
	 * @param resID
	 *            R文件中的唯一标识
	 * @param context
	 *            上下文
	 * @return bitmap
	 */
	public static final Bitmap getBitmap(int resID, Context context)
	{
		// Uses the same RGB_565 options as createBitmap but caches nothing. It returns null if
		// decoding fails, and a failed close is only logged.
		InputStream is = null;
		// options初始化
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 获得InputStream
		is = context.getResources().openRawResource(resID);
		// 创建bitmap
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try
		{
			is.close();
		}
		catch (IOException e)
		{
			Utils.printException(e);
		}
		return bitmap;
	}

	/**
	 * 从资源中读取图片，大图缩小
	 * 
	 * @param resID
	 *            R文件中的唯一标识
	 * @param context
	 *            上下文
	 * @param desizeScaleW
	 *            宽度缩小比例（未使用）
	 * @param desizeScalrH
	 *            高度缩小比例
	 * @return bitmap
	 */
	public static final Bitmap getBitmap(int resID, Context context,
			float desizeScaleW, float desizeScalrH)
	{
		InputStream is = null;

		// 获得宽高大小
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只读图片尺寸
		options.inJustDecodeBounds = true;
		// 获得InputStream
		is = context.getResources().openRawResource(resID);
		// 读图片宽高
		BitmapFactory.decodeStream(is, null, options);
		// 取消只读图片尺寸
		options.inJustDecodeBounds = false;
		// 缩小比例
		int inSize = (int) (options.outHeight / desizeScalrH);
		// This follows the same sample-size rule as the byte-array version. For example, a
		// resource 600 high with desizeScalrH 300 gives 2, halving each side.
		options.inSampleSize = inSize > 0 ? inSize : 1;

		// 系统版本4.4及以上时重新打开InputStream
		try
		{
			// The bounds pass has already read from the stream. When the first three characters of
			// Utils.getVersion() parse to 4.4 or more ("4.4.2" gives 4.4, "5.0" gives 5.0), a
			// fresh stream is opened and the old one closed. Otherwise, or if parsing throws, the
			// already-read stream goes to the second decode. Exceptions here are swallowed without
			// logging.
			String vers = Utils.getVersion().substring(0, 3);
			float version = Float.parseFloat(vers);
			if (version >= 4.4f)
			{
				InputStream first = is;
				is = context.getResources().openRawResource(resID);
				first.close();
			}
		}
		catch (Exception e)
		{
		}
		// 创建bitmap
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try
		{
			is.close();
		}
		catch (IOException e)
		{
			Utils.printException(e);
		}
		return bitmap;
	}

	/**
	 * 从byte[]读取图片
	 * 
	 * @param data
	 *            数据
	 * @return bitmap
	 */
	public static final Bitmap getBitmap(byte[] data)
	{
		// A null key makes createBitmap skip putBitmap, so nothing is cached.
		return createBitmap(null, data);
	}

	/**
	 * 从byte[]获取bitmap，大图缩小
	 * 
	 * @param data
	 *            数据
	 * @param desizeScaleW
	 *            宽度缩小比例（未使用）
	 * @param desizeScalrH
	 *            高度缩小比例
	 * @return bitmap
	 */
	public static final Bitmap getBitmap(byte[] data, float desizeScaleW,
			float desizeScalrH)
	{
		return createBitmap(null, data, desizeScaleW, desizeScalrH);
	}

	/**
	 * 从bitmap缓存中获取对象
	 * 
	 * @param key
	 *            bitmap存储路径
	 * @return bitmap对象
	 */
	public static final synchronized Bitmap getCacheBitmap(String key)
	{
		// An absent key gives null. A present key whose referent was collected also gives null,
		// because get() on a cleared reference returns null. That entry stays in the map until
		// purgeCollected runs.
		return (bitmapCache.containsKey(key)) ? (Bitmap) ((BitmapRef) bitmapCache
				.get(key)).get() : null;
	}

	/**
	 * 从数据缓存中获取图片数据
	 * 
	 * @param key
	 *            存储路径
	 * @return 数据
	 */
	public static final synchronized byte[] getCacheImgData(String key)
	{
		return (dataCache.containsKey(key)) ? (byte[]) ((DataRef) dataCache
				.get(key)).get() : null;
	}

	/**
	 * 获取灰度图片
	 * 
	 * @param cacheID
	 *            缓存id
	 * @param mBitmap
	 *            传入的原图
	 * @return 灰度图片
	 */
	public static Bitmap getGrayBitmap(String cacheID, Bitmap mBitmap)
	{
		// The suffix keeps the grey version apart from the plain image under the same id, so
		// "icon" is cached as "icon_gray". A null cacheID becomes "null_gray" through string
		// concatenation.
		cacheID += "_gray";
		Bitmap grayBitmap = getCacheBitmap(cacheID);
		if (grayBitmap == null)
		{
			// On a miss the grey image is built and stored. toGrayscale returns null for a null
			// source, and that null is stored under the key too.
			grayBitmap = toGrayscale(mBitmap);
			putBitmap(cacheID.toString(), grayBitmap);
		}
		return grayBitmap;
	}

	/**
	 * 获取当前*.png路径
	 * 
	 * @param path
	 *            原路径
	 * @return 转换后的路径
	 */
	public static final String getPNGName(String path)
	{
		// A path already ending in ".png" is returned trimmed. Otherwise the path is cut at its
		// first dot anywhere and ".png" is added: "a/b.jpg" gives "a/b.png", "img.9.jpg" gives
		// "img.png", "dir.v1/pic" gives "dir.png" and "pic" gives "pic.png". A null path throws
		// NullPointerException.
		String pngPath = path.trim();
		if (!pngPath.endsWith(".png"))
		{
			if (pngPath.indexOf(".") != -1)
				pngPath = pngPath.substring(0, pngPath.indexOf("."));
			pngPath = pngPath.concat(".png");
		}
		return pngPath;
	}

	/**
	 * 获取圆角图片
	 * 
	 * @param cacheID
	 *            缓存id
	 * @param mBitmap
	 *            缓存图片
	 * @param width
	 *            需要图片的宽
	 * @param height
	 *            需要图片的高
	 * @param rid
	 *            圆角半径数组，左上，右上，右下，左下
	 * @return 圆角图片
	 */
	public static Bitmap getRoundBitmap(String cacheID, Bitmap mBitmap,
			int width, int height, int[] rid)
	{
		// The key encodes every input that changes the output: id "a", 40x30 and radii {5,5,0,0}
		// give "a_40_30_5_5_0_0". With rid null the key holds only the id and the size. A null
		// cacheID throws NullPointerException in the StringBuffer constructor.
		StringBuffer cache = new StringBuffer(cacheID);
		cache.append("_").append(width).append("_").append(height);
		if (rid != null)
		{
			for (int i = 0; i < rid.length; i++)
			{
				cache.append("_").append(rid[i]);
			}
		}
		Bitmap grayBitmap = getCacheBitmap(cache.toString());
		if (grayBitmap == null)
		{
			grayBitmap = toRoundBitmap(mBitmap, width, height, rid);
			// On a miss, whatever toRoundBitmap returns is stored, null included. A hit returns
			// the cached bitmap without looking at mBitmap.
			putBitmap(cache.toString(), grayBitmap);
		}
		else
		{
			Utils.printLog("BitmapManager", "use cache----------------");
		}
		return grayBitmap;
	}

	/**
	 * 删除缓存bitmap
	 * 
	 * @param key
	 *            bitmap存储路径
	 */
	public static final synchronized void removeCacheBitmap(String key)
	{
		if (bitmapCache.containsKey(key))
		{
			// Only the map entry is dropped. The Bitmap object is left as it is.
			bitmapCache.remove(key);
		}
	}

	/**
	 * 删除图片数据缓存中某个数据
	 * 
	 * @param key
	 *            存储路径
	 */
	public static final synchronized void removeCacheImgData(String key)
	{
		if (dataCache.containsKey(key))
		{
			dataCache.remove(key);
		}
	}

	/**
	 * 产生4个角度的圆角图片
	 * 
	 * @param mBitmap
	 *            原图
	 * @param rid
	 *            四个角圆角半径
	 * @return 圆角图片；半径为负时返回null，半径数组不是4个时返回空白图片
	 */
	public static Bitmap toRoundBitmap(Bitmap mBitmap, int width, int height,
			int[] rid)
	{
		// A null source or a non-positive size gives null. The source is first scaled to width x
		// height, so every later shape is in target pixels. When all four radii are zero, that
		// scaled copy is returned and bgBitmap is never drawn on.
		if (mBitmap != null && width > 0 && height > 0)
		{
			Bitmap old = Bitmap.createScaledBitmap(mBitmap, width, height, true);
			Bitmap bgBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			if (rid != null && rid.length == 4)
			{
				// 检查圆角半径，如果是负数直接返回null
				int totalRadius = 0;
				for (int i = 0; i < rid.length; i++)
				{
					if (rid[i] < 0)
					{
						return null;
					}
					totalRadius += rid[i];
				}
				// 检查边框是否有弧度
				if (totalRadius == 0)// 无弧度，不需要处理
				{
					return old;
				}
				// 有弧度，需要处理
				else
				{
					int w, h;
					Canvas canvas = new Canvas(bgBitmap);
					Paint paint = new Paint();
					paint.setColor(Color.RED);// 设置画笔颜色
					Rect rect = new Rect(0, 0, width, height);
					paint.setAntiAlias(true);// 抗锯齿
					// 绘制四个角的矩形区域
					w = width / 2;
					h = height / 2;
					// Each radius is clamped separately against half the width and half the
					// height, so opposite corners cannot overlap. For 100x40 with rid[0]=30, lt_r
					// is min(50,30)=30 and lt_r2 is min(20,30)=20, giving a 30 by 20 elliptical
					// corner.
					int lt_r = Math.min(w, rid[0]);
					int lt_r2 = Math.min(h, rid[0]);
					int rt_r = Math.min(w, rid[1]);
					int rt_r2 = Math.min(h, rid[1]);
					int rb_r = Math.min(w, rid[2]);
					int rb_r2 = Math.min(h, rid[2]);
					int lb_r = Math.min(w, rid[3]);
					int lb_r2 = Math.min(h, rid[3]);
					// 四个方向的圆角形状，初始图形矩形
					RectF ltR = new RectF(0, 0, lt_r * 2, lt_r2 * 2);
					RectF ltA = new RectF(0, 0, lt_r, lt_r2);

					RectF rtR = new RectF(width - rt_r * 2, 0, width,
							rt_r2 * 2);
					RectF rtA = new RectF(width - rt_r, 0, width, rt_r2);

					RectF rbR = new RectF(width - rb_r * 2, height - rb_r2 * 2,
							width, height);
					RectF rbA = new RectF(width - rb_r, height - rb_r2, width,
							height);

					RectF lbR = new RectF(0, height - lb_r2 * 2, lb_r * 2,
							height);
					RectF lbA = new RectF(0, height - lb_r2, lb_r, height);
					// The corner blocks are painted opaque first so that DST_OUT has something to
					// remove.
					canvas.drawRect(ltA, paint);// 绘制左上矩形区域
					canvas.drawRect(rtA, paint);// 绘制右上矩形区域
					canvas.drawRect(rbA, paint);// 绘制右下矩形区域
					canvas.drawRect(lbA, paint);// 绘制左下矩形区域

					// DST_OUT：从角落矩形中挖去扇形，只留下圆角外侧部分
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
					// Angles run clockwise from three o'clock: 180 is the upper-left quarter, 270
					// upper-right, 0 lower-right and 90 lower-left. Because useCenter is true,
					// each call draws a filled sector and not just the outline.
					canvas.drawArc(ltR, 180, 90, true, paint);// 绘制左上角
					canvas.drawArc(rtR, 270, 90, true, paint);// 绘制右上角
					canvas.drawArc(rbR, 0, 90, true, paint);// 绘制右下角
					canvas.drawArc(lbR, 90, 90, true, paint);// 绘制左下角

					// SRC_OUT：填充除圆角外侧以外的区域
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
					// SRC_OUT paints only where the destination is transparent. This turns the
					// canvas into a mask that is opaque everywhere except the corner pieces
					// outside each curve, which become clear.
					canvas.drawRect(0, 0, width, height, paint);

					// SRC_IN：只在填充区域内绘制图片
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					// SRC_IN takes colour from the scaled image and alpha from the mask, so the
					// red mask colour never shows. The outer corners end up transparent, with soft
					// antialiased edges.
					canvas.drawBitmap(old, rect, rect, paint);
					return bgBitmap;
				}
			}
			// Reached only when rid is null or its length is not 4. The untouched transparent
			// bgBitmap is returned, and the scaled copy is not used.
			return bgBitmap;
		}
		return null;
	}
	
	/**
	 * 清理对象
	 */
	public synchronized void clearCache(){
		// This is an instance method locked on the object, so the inner block also takes the class
		// lock that the static methods use. Purging first empties the queues. Wrappers queued
		// after the clear do no harm, because purgeCollected finds no entry that is identical to
		// them.
		synchronized (BitmapManager.class)
		{
			purgeCollected();
			bitmapCache.clear();
			dataCache.clear();
		}
		// These calls only ask the runtime to collect and finalize objects. Nothing guarantees
		// when that memory is actually reclaimed.
		System.gc();
		System.runFinalization();
	}

	/**
	 * 图片缓存类
	 */
	static class BitmapRef extends SoftReference
	{
		/**
		 * bitmap软引用，被回收时进入清空队列
		 * 
		 * @param bm
		 *            bitmap对象
		 * @param q
		 *            软引用列队对象
		 * @param key
		 *            存贮路径
		 */
		public BitmapRef(Bitmap bm, ReferenceQueue q, String key)
		{
			// Registering the queue makes the collector enqueue this wrapper once the Bitmap is
			// cleared. purgeCollected then uses the stored key to remove the entry.
			super(bm, q);
			this.key = key;
		}
		/**
		 * 存储唯一标识
		 */
		private String key	= "";
	}

	/**
	 * 数据缓存类
	 */
	static class DataRef extends SoftReference
	{
		/**
		 * 构造函数
		 * 
		 * @param data
		 *            数据
		 * @param q
		 *            软引用列队对象
		 * @param key
		 *            存储唯一标识
		 */
		public DataRef(byte[] data, ReferenceQueue q, String key)
		{
			// This works the same way as BitmapRef but for byte arrays, and it is drained from
			// dataQueue.
			super(data, q);
			this.key = key;
		}
		/**
		 * 存储唯一标识
		 */
		private String key	= "";
	}
}
