/*
 * Decodes little-endian binary values from a DataInputStream, whose own readInt and readFloat
 * expect big-endian order, by reading raw bytes and assembling them by hand. Each value comes from
 * a fixed 4- or 2-byte readFully. An IOException is printed and swallowed, so the caller gets a
 * value built from the buffer contents instead of an exception.
 */
package ht.svbase.util;

import java.io.DataInputStream;
import java.io.IOException;

public class ByteUtil {
	public static float ReadFloatLE(DataInputStream fload_in) {
		byte[] readBuffer = new byte[4];
		int ch1, ch2, ch3, ch4;
		try {
			// readFully reads all 4 bytes or fails with EOFException; on failure the
			// unfilled bytes decode as zero.
			fload_in.readFully(readBuffer);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Masking with 0xFF stops sign extension, so byte 0x80 stays 128 instead of setting the
		// upper bits when OR-ed. The first byte is the least significant, so 00 00 80 3F gives
		// bits 0x3F800000, which is 1.0f.
		ch1 = readBuffer[0] & 0xFF;
		ch2 = readBuffer[1] & 0xFF;
		ch3 = readBuffer[2] & 0xFF;
		ch4 = readBuffer[3] & 0xFF;

		return Float.intBitsToFloat(((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0)));

	}

	/**
	 * Uses the same byte order as ReadFloatLE without the float conversion, so 01 00 00 00 reads
	 * as 1 and FF FF FF FF reads as -1.
	 */
	public static int ReadIntLE(DataInputStream fload_in) {
		byte[] readBuffer = new byte[4];
		int ch1, ch2, ch3, ch4;
		try {
			fload_in.readFully(readBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ch1 = readBuffer[0] & 0xFF;
		ch2 = readBuffer[1] & 0xFF;
		ch3 = readBuffer[2] & 0xFF;
		ch4 = readBuffer[3] & 0xFF;

		return (((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0)));

	}

	/**
	 * The 4-byte buffer is reused across iterations, so a read that hits the end of the stream
	 * leaves bytes from the previous value in place.
	 */
	public static float[] ReadFloatALE(DataInputStream fload_in, int foatNUMofArry) {
		byte[] readBuffer = new byte[4];
		float[] retfloat = new float[foatNUMofArry];
		int ch1, ch2, ch3, ch4;
		for (int i = 0; i < foatNUMofArry; i++) {
			try {
				fload_in.readFully(readBuffer);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			ch1 = readBuffer[0] & 0xFF;
			ch2 = readBuffer[1] & 0xFF;
			ch3 = readBuffer[2] & 0xFF;
			ch4 = readBuffer[3] & 0xFF;

			retfloat[i] = Float.intBitsToFloat(((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0)));
		}
		return retfloat;

	}

	/**
	 * Integer counterpart of ReadFloatALE, reusing its buffer the same way; a count of 0 returns
	 * an empty array and a negative count throws NegativeArraySizeException.
	 */
	public static int[] ReadIntALE(DataInputStream fload_in, int foatNUMofArry) {
		byte[] readBuffer = new byte[4];
		int[] retfloat = new int[foatNUMofArry];
		int ch1, ch2, ch3, ch4;
		for (int i = 0; i < foatNUMofArry; i++) {
			try {
				fload_in.readFully(readBuffer);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			ch1 = readBuffer[0] & 0xFF;
			ch2 = readBuffer[1] & 0xFF;
			ch3 = readBuffer[2] & 0xFF;
			ch4 = readBuffer[3] & 0xFF;

			retfloat[i] = (((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0)));
		}
		return retfloat;

	}

	/**
	 * Reads one 16-bit code unit, low byte first, so 41 00 gives 'A'.
	 */
	public static char ReadCharLE(DataInputStream fload_in) {
		byte[] readBuffer = new byte[2];
		int ch1, ch2;
		try {
			fload_in.readFully(readBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ch1 = readBuffer[0] & 0xFF;
		ch2 = readBuffer[1] & 0xFF;

		return (char) ((ch1 << 0) | (ch2 << 8));
	}
	/**
	 * Reads exactly foatNUMofArry two-byte chars with no terminator check, so zero chars stay
	 * inside the returned String; a 3-char field consumes 6 bytes.
	 */
	public static String ReadCharsLE(DataInputStream fload_in, int foatNUMofArry) {
		char[] retfloat = new char[foatNUMofArry];
		byte[] readBuffer = new byte[2];
		int ch1, ch2;
		for (int i = 0; i < foatNUMofArry; i++) {
			try {
				fload_in.readFully(readBuffer);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			ch1 = readBuffer[0] & 0xFF;
			ch2 = readBuffer[1] & 0xFF;

			retfloat[i] = (char) ((ch1 << 0) | (ch2 << 8));
		}
		return new String(retfloat);

	}
}
