package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the frame being drawn into a Bitmap, for snapshots to share.
 */
public class GLSnapshotHelper {

	/**
	 * The w x h pixels at x, y of the frame being drawn (call it on the GL thread). glReadPixels
	 * gives RGBA bytes, bottom row first; read into ints they are 0xAABBGGRR (little-endian), so
	 * red and blue are swapped and the rows turned upside down.
	 */
	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
		int[] glPixels = new int[w * h];
		IntBuffer buffer = IntBuffer.wrap(glPixels);
		buffer.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

		int[] pixels = new int[w * h];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int pixel = glPixels[row * w + col];
				int red = (pixel << 16) & 0x00ff0000;
				int blue = (pixel >> 16) & 0x000000ff;
				pixels[(h - 1 - row) * w + col] = (pixel & 0xff00ff00) | red | blue;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * A copy of bmp (a snapshot of the w x h frame) with the watermark drawn in its bottom-right
	 * corner.
	 */
	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap bmp, Bitmap watermark) {
		Bitmap result = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(watermark, result.getWidth() - watermark.getWidth(),
				result.getHeight() - watermark.getHeight(), null);
		return result;
	}
}
