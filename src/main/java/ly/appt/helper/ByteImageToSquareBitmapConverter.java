package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns encoded image bytes (a camera JPEG or a picked gallery file) into the square photo the
 * app works on: the centre square of the image, scaled to SQUARE_SIDE pixels.
 */
public class ByteImageToSquareBitmapConverter {
    private final static String TAG = ByteImageToSquareBitmapConverter.class.getSimpleName();

    /**
     * Side in pixels of every square photo.
     */
    private final static int SQUARE_SIDE = 640;

    /**
     * Reads the stream to its end and closes it. A read error is logged, and the bytes read until
     * then are returned.
     */
    public static byte[] readBytesFromInputStream(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];

        try {
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not read the image", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not close the image stream", e);
            }
        }

        return out.toByteArray();
    }

    /**
     * Decodes the bytes and returns their centre square, SQUARE_SIDE wide, or null when the bytes
     * are not an image.
     */
    public static Bitmap scaleAndCropBytes(byte[] bytes) {
        return scaleCropAndRotateBytes(0, bytes);
    }

    /**
     * Like scaleAndCropBytes, then rotated clockwise by the given degrees.
     */
    public static Bitmap scaleCropAndRotateBytes(float degrees, byte[] bytes) {
        Bitmap source = decodeBytes(bytes);

        if (source == null) {
            return null;
        }

        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;

        float scale = (float) SQUARE_SIDE / side;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);

        Bitmap square = Bitmap.createBitmap(source, x, y, side, side, matrix, true);

        if (square != source) {
            source.recycle();
        }

        return square;
    }

    /**
     * Decodes the bytes at the smallest power-of-two reduction that still leaves the short side at
     * least SQUARE_SIDE, so large camera photos do not fill the memory.
     */
    private static Bitmap decodeBytes(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int shortSide = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (shortSide / (sampleSize * 2) >= SQUARE_SIDE) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
