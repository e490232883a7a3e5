package ht.svbase.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads in little-endian order, unlike DataInputStream, whose method names it mirrors.
 */
public class  CppInputStream extends FilterInputStream{
	
	private byte[] readBuffer = new byte[8];

	/**
	 * Creates a CppInputStream that uses the specified underlying InputStream.
	 * @param in the specified input stream
	 */
	public CppInputStream(InputStream in) {
		super(in);
	}

	/**
	 * reads some bytes from an input stream.
	 * @param b the buffer into which the data is read.
	 * @exception IOException if an I/O error occurs.
	 * @see java.io.FilterInputStream#in
	 */
	@Override
	public final int read(byte[] b) throws IOException {
		// Passes straight to the wrapped stream and may return fewer bytes than b.length.
		return in.read(b, 0, b.length);
	}

	/**
	 * reads len bytes from an input stream.
	 * @param b the buffer into which the data is read.
	 * @param off an int specifying the offset into the data.
	 * @param len an int specifying the number of bytes to read.
	 * @exception IOException if an I/O error occurs.
	 * @see java.io.FilterInputStream#in
	 */
	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	/**
	 * See the general contract of the <code>readFully</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @param    b   the buffer into which the data is read.
	 */
	public final void readFully(byte b[]) throws IOException {
		readFully(b, 0, b.length);
	}

	/**
	 * See the general contract of the <code>readFully</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @param     b     the buffer into which the data is read.
	 * @param     off   the start offset of the data.
	 * @param     len   the number of bytes to read.
	 */
	public final void readFully(byte b[], int off, int len) throws IOException {
		// A zero length reads nothing; a negative one is rejected before the loop.
		if (len < 0)
			throw new IndexOutOfBoundsException();
		int n = 0;
		// Keeps reading until len bytes arrive, since a single read may return fewer; end of
		// stream before that throws EOFException.
		while (n < len) {
			int count = in.read(b, off + n, len - n);
			if (count < 0)
				throw new EOFException();
			n += count;
		}
	}

	/** 
	 * See the general contract of the <code>skipBytes</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the number of bytes skipped.
	 */
	public final int skipBytes(int n) throws IOException {
		int total = 0;
		int cur = 0;

		// Stops early when skip returns 0, so the result can be less than n at end of stream.
		while ((total < n) && ((cur = (int) in.skip(n - total)) > 0)) {
			total += cur;
		}

		return total;
	}

	/** 
	 * See the general contract of the <code>readByte</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next byte of this input stream as a signed 8-bit
	 *             <code>byte</code>.
	 */
	public final byte readByte() throws IOException {
		int ch = in.read();
		if (ch < 0)
			throw new EOFException();
		return (byte) (ch);
	}

	/** 
	 * See the general contract of the <code>readUnsignedByte</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 * @return     the next byte of this input stream, interpreted as an
	 *             unsigned 8-bit number.
	 * @see         java.io.FilterInputStream#in
	 */
	public final int readUnsignedByte() throws IOException {
		int ch = in.read();
		if (ch < 0)
			throw new EOFException();
		return ch;
	}

	/** 
	 * See the general contract of the <code>readShort</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next two bytes of this input stream, interpreted as a
	 *             signed 16-bit number.
	 */
	public final short readShort() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		// OR-ing is negative only if a read returned -1, which catches end of stream in one test.
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		// Bytes are combined low byte first: 34 12 gives 0x1234. The short cast keeps the sign, so
		// FF FF gives -1.
		return (short) ((ch1 << 0) + (ch2 << 8));
	}

	/** 
	 * See the general contract of the <code>readUnsignedShort</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next two bytes of this input stream, interpreted as an
	 *             unsigned 16-bit integer.
	 */
	public final int readUnsignedShort() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		// No cast, so the result stays within 0 to 65535; FF FF gives 65535.
		return (ch1 << 0) + (ch2 << 8);
	}

	/**
	 * See the general contract of the <code>readChar</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next two bytes of this input stream, interpreted as a
	 *             <code>char</code>.
	 */
	public final char readChar() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (char) ((ch1 << 0) + (ch2 << 8));
	}

	/**
	 * Reads a fixed-length, NUL-terminated single-byte string; the rest of the
	 * field after the terminator is skipped. A length of 0 skips 4 bytes and
	 * returns null.
	 */
	public final String readChars(int len) throws IOException {
		StringBuffer str = new StringBuffer();
		char ch;
		int t_int;
		// An empty field still takes 4 bytes in the stream; a skip failure is only printed and
		// null is returned anyway.
		if(len==0){
			try {
				skipBytes(4);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		for(int i=0;i<len;i++) {
			t_int = in.read();
			if(t_int<0) throw new EOFException();
			// Each byte becomes one char directly; no charset decoding is applied.
			ch = (char) t_int;
			// The terminator is appended before the check, so a returned string that hit it ends
			// in '\0'.
			str.append(ch);
			if(ch == '\0') {
				try {
					// Consumes the rest of the fixed-width field so the next read starts at the
					// right offset; a field of 8 with NUL at index 2 skips 5 bytes.
					skipBytes(len-i-1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
		return str.toString();
	}

	/** 
	 * See the general contract of the <code>readInt</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next four bytes of this input stream, interpreted as an
	 *             <code>int</code>.
	 */
	public final int readInt() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		// Bytes 78 56 34 12 give 0x12345678; the top byte shifted by 24 sets the sign.
		return ((ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
	}
	/**
	 * Reads len consecutive little-endian ints and fails as a whole on end of stream, leaving
	 * earlier values unreturned.
	 */
	public final int[] readIntA(int len) throws IOException {
		int[] ret_int = new int[len];
		int ch1,ch2,ch3,ch4;
		for(int i = 0;i<len;i++) {
			ch1 = in.read();
			ch2 = in.read();
			ch3 = in.read();
			ch4 = in.read();
			if ((ch1 | ch2 | ch3 | ch4) < 0)
				throw new EOFException();

			ret_int[i] = ((ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
		}
		return ret_int;
	}

	/** 
	 * See the general contract of the <code>readLong</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next eight bytes of this input stream, interpreted as a
	 *             <code>long</code>.
	 */
	public final long readLong() throws IOException {
		// Uses the shared readBuffer, so concurrent calls on one instance interfere.
		readFully(readBuffer, 0, 8);
		// Only the top byte keeps its sign; the others are masked with 255 so sign extension can't
		// corrupt the upper bits.
		return (((long) readBuffer[7] << 56) +
				((long) (readBuffer[6] & 255) << 48) +
				((long) (readBuffer[5] & 255) << 40) +
				((long) (readBuffer[4] & 255) << 32) +
				((long) (readBuffer[3] & 255) << 24) +
				((readBuffer[2] & 255) << 16) +
				((readBuffer[1] & 255) << 8) +
				((readBuffer[0] & 255) << 0));
	}
	/** 
	 * See the general contract of the <code>readFloat</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next four bytes of this input stream, interpreted as a
	 *             <code>float</code>.
	 * @see        java.io.DataInputStream#readInt()
	 * @see        java.lang.Float#intBitsToFloat(int)
	 */
	public final float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}
	public final float[] readFloatA(int len) throws IOException {

		float[] ret_float = new float[len];

		int ch1,ch2,ch3,ch4;
		for(int i = 0;i<len;i++) {
			ch1 = in.read();
			ch2 = in.read();
			ch3 = in.read();
			ch4 = in.read();
			if ((ch1 | ch2 | ch3 | ch4) < 0)
				throw new EOFException();

			// Decoded like readInt, one float per 4 bytes, so len floats use 4*len bytes.
			ret_float[i] = Float.intBitsToFloat((ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
		}
		return ret_float;

	}
	/** 
	 * See the general contract of the <code>readDouble</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next eight bytes of this input stream, interpreted as a
	 *             <code>double</code>.
	 * @see        java.io.DataInputStream#readLong()
	 * @see        java.lang.Double#longBitsToDouble(long)
	 */
	public final double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Reads len little-endian doubles from the contained input stream.
	 */
	public final double[] readDoubleA(int len) throws IOException {

		double[] ret_double = new double[len];

		for(int i = 0;i<len;i++) {
			// Each element consumes 8 bytes, using readLong's little-endian order.
			ret_double[i] = Double.longBitsToDouble(readLong());
		}
		return ret_double;

	}
}
