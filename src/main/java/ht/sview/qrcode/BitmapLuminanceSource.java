/*
 * Converts an Android bitmap, or an image file decoded from a path, into one 8-bit greyscale value
 * per pixel for ZXing's decoders to read. The conversion runs once in the constructor. After that,
 * getRow copies slices of the same array and getMatrix returns it directly.
 */
package ht.sview.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.LuminanceSource;

import java.io.FileNotFoundException;

public final class BitmapLuminanceSource extends LuminanceSource {

	  private final byte[] luminances;

	  /**
	   * A path that BitmapFactory cannot decode is reported as FileNotFoundException instead of
	   * passing a null bitmap to the other constructor.
	   */
	  public BitmapLuminanceSource(String path) throws FileNotFoundException {
	    this(decodeBitmap(path));
	  }

	  public BitmapLuminanceSource(Bitmap img) {
	    super(img.getWidth(), img.getHeight());

	    int width = img.getWidth();
	    int height = img.getHeight();
	    int[] pixelsArgb = new int[width * height];
	    // getPixels fills the array row by row with a stride equal to width, so pixel (x, y) sits
	    // at index y * width + x.
	    img.getPixels(pixelsArgb, 0, width, 0, 0, width, height);

	    // Convert the entire image to a greyscale array up front.
	    luminances = new byte[width * height];
	    for (int y = 0; y < height; y++) {
	      int offset = y * width;
	      for (int x = 0; x < width; x++) {
	        int pixel = pixelsArgb[offset + x];
	        int r = (pixel >> 16) & 0xff;
	        int g = (pixel >> 8) & 0xff;
	        int b = pixel & 0xff;
	        // Example: r=200, g=100, b=0 takes the weighted branch and gives (200+100+100+0)>>2 =
	        // 100. Grey pixels would get the same value from that formula, since 4r>>2 = r.
	        if (r == g && g == b) {
	          // Image is already greyscale, so pick any channel.
	          luminances[offset + x] = (byte) r;
	        } else {
	          // Calculate luminance cheaply, favoring green.
	          luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
	        }
	      }
	    }
	  }

	  @Override
	  public byte[] getRow(int y, byte[] row) {
	    if (y < 0 || y >= getHeight()) {
	      throw new IllegalArgumentException("Requested row is outside the image: " + y);
	    }
	    int width = getWidth();
	    // A null or too-short buffer is replaced. A longer buffer is reused, and only its first
	    // width bytes are overwritten.
	    if (row == null || row.length < width) {
	      row = new byte[width];
	    }
	    System.arraycopy(luminances, y * width, row, 0, width);
	    return row;
	  }

	  @Override
	  public byte[] getMatrix() {
	    // Returns the internal array itself, so any write to it also changes what later getRow
	    // calls return.
	    return luminances;
	  }

	  private static Bitmap decodeBitmap(String path) throws FileNotFoundException {
	    Bitmap bitmap = BitmapFactory.decodeFile(path);
	    if (bitmap == null) {
	      throw new FileNotFoundException("Couldn't open " + path);
	    }
	    return bitmap;
	  }

	}
