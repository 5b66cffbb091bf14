/*
 * Blurs a bitmap on a shared fixed thread pool and sends the result as a BitmapDrawable inside a
 * Message to the caller's Handler. The work is several paired box-blur passes, then one pair of
 * three-tap passes for the fractional part of the radius. Each pass writes its output transposed,
 * so calling it twice with width and height swapped covers rows, then columns, and restores the
 * original layout. The static settings are read when a task runs, not when it is submitted.
 */
package dorralin.pro.Utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlurUtil {
	/**
	 * Static and mutable; a change affects every blur that has not started processing yet.
	 */
	public static float radiusX=5;
	public static float radiusY=5;
	public static int iterations = 8;
	public static boolean cropToTwoThirds=false;

	private static ExecutorService executor;
	/**
	 * Pool size is cores times this value, so 4 cores give 8 threads.
	 */
	private static int threadsPerCore=2;

	public static void blur(Bitmap bitmap, Handler handler) {
		ExecutorService executor = getExecutor();
		executor.submit(new BlurTask(bitmap,handler));
	}

	private static ExecutorService getExecutor() {
		// Created on first use and never shut down.
		if (executor == null) {
			int coreCount = Runtime.getRuntime().availableProcessors();
			executor =
					Executors.newFixedThreadPool(coreCount * threadsPerCore);
		}
		return executor;
	}

	private static class BlurTask implements Runnable {
		private Bitmap bitmap;
		private Handler handler;
		public BlurTask(Bitmap bitmap,Handler handler) {
			this.bitmap=bitmap;
			this.handler=handler;
		}

		@Override
		public void run() {
			processBlur(bitmap,handler);
		}
	}

	private static void processBlur(Bitmap bitmap,Handler handler){
		int width = bitmap.getWidth();
		// Integer division runs first, so a height of 100 gives 100/3*2 = 66, keeping the top
		// rows.
		int height = cropToTwoThirds ? bitmap.getHeight() / 3 * 2 : bitmap.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		// RGB_565 has no alpha channel, so the computed alpha is dropped in the output.
		Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < iterations; i++) {
			boxBlurPass(inPixels, outPixels, width, height, radiusX);
			// Arrays and dimensions swap because the first pass wrote columns as rows; after the
			// pair, inPixels again holds the image in its original layout.
			boxBlurPass(outPixels, inPixels, height, width, radiusY);
		}
		gaussianBlurPass(inPixels, outPixels, width, height, radiusX);
		gaussianBlurPass(outPixels, inPixels, height, width, radiusY);
		// The source bitmap is left unchanged; a new bitmap is delivered.
		myBitmap.setPixels(inPixels, 0, width, 0, 0, width, height);
		// With a null handler the blur still runs, but the result is thrown away.
		if (handler != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(myBitmap);
			Message message = new Message();
			message.obj = bitmapDrawable;
			handler.sendMessage(message);
		}
	}

	// Blurs each row and writes it transposed, so two passes cover both directions
	private static void boxBlurPass(int[] inPixels,int[] outPixels,int width,int height,float radius){
		// Last valid column index, used to clamp reads so border pixels repeat at the edges.
		int newWidth = width - 1;
		int iRadius = (int)radius;
		int kernel = iRadius * 2 + 1;
		int kernelMul = 256 * kernel;
		// A lookup table replaces division: a sum s maps to s / kernel. With radius 5 the kernel
		// is 11 and the table has 2816 entries, enough for sums up to 11*255.
		int[] kernelTable = new int[kernelMul];
		for (int i = 0 ; i < kernelMul ; i++) {
			kernelTable[i] = i / kernel;
		}
		for (int y = 0, yi = 0 ; y < height ; y++) {
			int a = 0;
			int r = 0;
			int g = 0;
			int b = 0;
			for (int x = -iRadius ; x <= iRadius ; x++) {
				// The window for column 0 clamps negative indices to 0, so the left edge pixel is
				// counted several times.
				int c = inPixels[yi + clamp(x, 0, newWidth)];
				a += c >> 24 & 0xff;
				r += c >> 16 & 0xff;
				g += c >> 8 & 0xff;
				b += c & 0xff;
			}
			for (int x = 0, outIndex = y ; x < width ; x++) {
				// outIndex starts at y and steps by height, so this row becomes column y of the
				// transposed output.
				outPixels[outIndex] = kernelTable[a] << 24 | kernelTable[r] << 16 | kernelTable[g] << 8 | kernelTable[b];
				// Slides the window by adding the pixel that enters on the right and subtracting
				// the one that leaves on the left, both clamped to the row.
				int i1 = x + iRadius + 1;
				if (i1 > newWidth) i1 = newWidth;
				int i2 = x - iRadius;
				if (i2 < 0) i2 = 0;
				int i3 = inPixels[yi + i1];
				int i4 = inPixels[yi + i2];
				a += (i3 >> 24 & 0xff) - (i4 >> 24 & 0xff);
				// Subtraction binds tighter than the shift, so the masked difference is shifted as
				// a whole and stays exact.
				r += (i3 & 0xff0000) - (i4 & 0xff0000) >> 16;
				g += (i3 & 0xff00) - (i4 & 0xff00) >> 8;
				b += (i3 & 0xff) - (i4 & 0xff);
				outIndex += height;
			}
			yi += width;
		}
	}

	// Blends the fractional part of the radius, writing the result transposed
	private static void gaussianBlurPass(int[] inPixels,int[] outPixels,int width,int height,float radius){
		int newWidth = width - 1;
		int iRadius = (int)radius;
		// With radius 5 the fraction is 0 and f2 is 1, so the pass only transposes. With 5.5, f
		// and f2 are both 0.5, so a center of 100 with neighbours 80 and 120 gives (100 + 100) *
		// 0.5 = 100.
		float f = radius - iRadius;
		float f2 = 1 / (1 + 2 * f);
		for (int y = 0, yi = 0, yw = 0 ; y < height ; y++) {
			// The first and last pixel of each row lack a neighbour, so they are copied unblurred.
			outPixels[y] = inPixels[yi];
			for (int x = 1, p = yi + 1, outIndex = y + height ; x < newWidth; x++, p++, outIndex += height) {
				int center = inPixels[p];
				int left = inPixels[p - 1];
				int right = inPixels[p + 1];
				outPixels[outIndex] = (int)((
						(center >> 24 & 0xff) + (int)(((left >> 24 & 0xff) + (right >> 24 & 0xff)) * f)) * f2) << 24 |
						(int)((
								(center >> 16 & 0xff) + (int)(((left >> 16 & 0xff) + (right >> 16 & 0xff)) * f)) * f2) << 16 |
						(int)((
								(center >> 8 & 0xff) + (int)(((left >> 8 & 0xff) + (right >> 8 & 0xff)) * f)) * f2) << 8 |
						(int)((
								(center & 0xff) + (int)(((left & 0xff) + (right & 0xff)) * f)) * f2);
			}
			outPixels[y + height * newWidth] = inPixels[newWidth + yw];
			yi += width;
			yw += width;
		}
	}

	public static int clamp(int x, int a, int b) {
		// Returns a when x < a, b when x > b, else x; this assumes a <= b.
		return (x < a) ? a : (x > b) ? b : x;
	}
}
