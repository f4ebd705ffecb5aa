// Stand-in for the GifView library (com.ant.liao), which no registry serves: an ImageView that
// decodes the frames of a GIF itself and shows them in turn on the main thread.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class GifView extends ImageView implements Runnable {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap[] frames = null;
	private int[] delays = null;
	private int current = 0;
	/** passes to play, -1 = for ever */
	private int loops = -1;
	private int passes = 0;
	private boolean paused = false;
	private boolean hidden = false;
	private GifListener listener = null;
	/** 1 = report frames, 2 = report pass ends */
	private int listenerMode = 0;

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(byte[] data) {
		handler.removeCallbacks(this);
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ArrayList<Integer> times = new ArrayList<Integer>();
		decode(data, bitmaps, times);
		if (bitmaps.isEmpty()) {
			return;
		}
		delays = new int[times.size()];
		for (int i = 0; i < delays.length; i++) {
			delays[i] = times.get(i);
		}
		frames = bitmaps.toArray(new Bitmap[bitmaps.size()]);
		current = 0;
		passes = 0;
		handler.post(this);
	}

	public void setLoopAnimation() {
		loops = -1;
	}

	public void setLoopNumber(int number) {
		loops = number;
	}

	public void setListener(GifListener listener, int mode) {
		this.listener = listener;
		this.listenerMode = mode;
	}

	public void pauseGifAnimation() {
		paused = true;
		handler.removeCallbacks(this);
	}

	public void restartGifAnimation() {
		paused = false;
		handler.removeCallbacks(this);
		handler.post(this);
	}

	public void setVisibilityGif(int visibility) {
		hidden = visibility != View.VISIBLE;
		handler.removeCallbacks(this);
		if (!hidden) {
			handler.post(this);
		}
	}

	public void destroy() {
		handler.removeCallbacks(this);
		frames = null;
	}

	@Override
	public void run() {
		Bitmap[] shown = frames;
		if (shown == null || paused || hidden) {
			return;
		}
		int frame = current;
		boolean last = frame + 1 == shown.length;
		current = last ? 0 : frame + 1;
		if (last) {
			passes++;
		}
		setImageBitmap(shown[frame]);
		if (listener != null && (listenerMode & 1) != 0) {
			listener.frameCount(frame + 1);
		}
		if (last && listener != null && (listenerMode & 2) != 0) {
			listener.gifEnd(shown.length);
		}
		if (!paused && frames == shown && shown.length > 1 && !(last && loops >= 0 && passes >= loops)) {
			handler.postDelayed(this, delays[frame]);
		}
	}

	private static int u16(byte[] d, int p) {
		return (d[p] & 0xff) | (d[p + 1] & 0xff) << 8;
	}

	private static int[] colors(byte[] d, int p, int n) {
		int[] table = new int[n];
		for (int i = 0; i < n; i++, p += 3) {
			table[i] = 0xff000000 | (d[p] & 0xff) << 16 | (d[p + 1] & 0xff) << 8 | (d[p + 2] & 0xff);
		}
		return table;
	}

	/**
	 * Reads the frames of a GIF87a/89a file, each drawn over the ones before as the disposal
	 * methods say. Stops quietly at the end of the data or at anything it does not know.
	 */
	static void decode(byte[] d, ArrayList<Bitmap> frames, ArrayList<Integer> delays) {
		if (d == null || d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
			return;
		}
		int w = u16(d, 6), h = u16(d, 8), flags = d[10] & 0xff, p = 13;
		int[] global = null;
		if ((flags & 0x80) != 0) {
			global = colors(d, p, 2 << (flags & 7));
			p += 3 * (2 << (flags & 7));
		}
		int[] canvas = new int[w * h];
		int delay = 100, transparent = -1, dispose = 0;
		try {
			while (p < d.length) {
				int block = d[p++] & 0xff;
				if (block == 0x21) {
					if ((d[p] & 0xff) == 0xf9) {
						int packed = d[p + 2] & 0xff;
						dispose = (packed >> 2) & 7;
						delay = u16(d, p + 3) * 10;
						transparent = (packed & 1) != 0 ? d[p + 5] & 0xff : -1;
					}
					p++;
					while ((d[p] & 0xff) != 0) {
						p += (d[p] & 0xff) + 1;
					}
					p++;
				} else if (block == 0x2c) {
					int x0 = u16(d, p), y0 = u16(d, p + 2), iw = u16(d, p + 4), ih = u16(d, p + 6);
					int packed = d[p + 8] & 0xff;
					p += 9;
					int[] table = global;
					if ((packed & 0x80) != 0) {
						table = colors(d, p, 2 << (packed & 7));
						p += 3 * (2 << (packed & 7));
					}
					int minCode = d[p++] & 0xff;
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					while ((d[p] & 0xff) != 0) {
						data.write(d, p + 1, d[p] & 0xff);
						p += (d[p] & 0xff) + 1;
					}
					p++;
					byte[] pixels = lzw(data.toByteArray(), minCode, iw * ih);
					int[] before = dispose == 3 ? canvas.clone() : null;
					boolean interlaced = (packed & 0x40) != 0;
					int pass = 0, step = interlaced ? 8 : 1, line = 0;
					for (int row = 0; row < ih; row++) {
						int y = y0 + line;
						for (int x = 0; x < iw && y < h; x++) {
							int index = pixels[row * iw + x] & 0xff;
							if (index != transparent && table != null && index < table.length && x0 + x < w) {
								canvas[y * w + x0 + x] = table[index];
							}
						}
						line += step;
						while (interlaced && line >= ih && pass < 3) {
							pass++;
							line = 8 >> pass;
							step = line * 2;
						}
					}
					frames.add(Bitmap.createBitmap(canvas, w, h, Bitmap.Config.ARGB_8888));
					delays.add(delay > 0 ? delay : 100);
					if (dispose == 2) {
						for (int y = y0; y < y0 + ih && y < h; y++) {
							for (int x = x0; x < x0 + iw && x < w; x++) {
								canvas[y * w + x] = 0;
							}
						}
					} else if (before != null) {
						canvas = before;
					}
					delay = 100;
					transparent = -1;
					dispose = 0;
				} else {
					break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// a cut file keeps the frames read so far
		}
	}

	/** Variable-length-code LZW as GIF stores it; missing data leaves the rest of the pixels 0. */
	private static byte[] lzw(byte[] data, int minCode, int count) {
		byte[] out = new byte[count];
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int clear = 1 << minCode, end = clear + 1, avail = clear + 2;
		int size = minCode + 1, mask = (1 << size) - 1, old = -1, first = 0;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int bits = 0, datum = 0, top = 0, pos = 0, n = 0;
		while (n < count) {
			if (top == 0) {
				while (bits < size) {
					if (pos >= data.length) {
						return out;
					}
					datum |= (data[pos++] & 0xff) << bits;
					bits += 8;
				}
				int code = datum & mask;
				datum >>= size;
				bits -= size;
				if (code == clear) {
					size = minCode + 1;
					mask = (1 << size) - 1;
					avail = clear + 2;
					old = -1;
					continue;
				}
				if (code == end || code > avail) {
					return out;
				}
				if (old == -1) {
					stack[top++] = suffix[code];
					old = code;
					first = code;
					continue;
				}
				int in = code;
				if (code == avail) {
					stack[top++] = (byte) first;
					code = old;
				}
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (avail < 4096) {
					prefix[avail] = (short) old;
					suffix[avail] = (byte) first;
					avail++;
					if ((avail & mask) == 0 && avail < 4096) {
						size++;
						mask += avail;
					}
				}
				old = in;
			}
			out[n++] = stack[--top];
		}
		return out;
	}
}
