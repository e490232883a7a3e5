/*
 * Converts Java lists, arrays and SPoint sequences into flat primitive arrays or NIO buffers. Each
 * buffer-returning method copies the values into a newly allocated direct ByteBuffer in native
 * byte order. It then returns either that ByteBuffer or a typed view over it, and the typed views
 * are rewound to position 0. The point methods lay out each SPoint as three consecutive floats: X,
 * Y, Z. Calls share no state.
 */
package ht.svbase.util;

import ht.svbase.model.SPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class Buffer {

	/**
	 * Size in bytes of one float, used to size the float buffer allocations below.
	 */
	public static final int BYTE_PER_FLOAT = 4;
	public static final int BYTE_PER_SHORT = 1;

	/**
	 * Narrows each Integer with shortValue, which keeps only the low 16 bits, so 40000 becomes
	 * -25536 (40000 - 65536); an empty list gives an empty array.
	 */
	public static short[] VectorInt2ShortArry(ArrayList<Integer> InputList) {
		short[] OutPutShortArry = new short[InputList.size()];
		for (int i = 0; i < InputList.size(); i++) {
			OutPutShortArry[i] = InputList.get(i).shortValue();
		}
		return OutPutShortArry;
	}
	/**
	 * InputList is read as flat X, Y, Z triples, and each entry of Index selects a whole triple,
	 * so index 2 copies elements 6, 7 and 8. The result holds Index.size()*3 floats in Index
	 * order, and an index past the last triple throws IndexOutOfBoundsException.
	 */
	public static FloatBuffer FloatList2FloatBufferUseIndex(List<Float> InputList,List<Integer> Index) {
		float[] floatArry = new float[Index.size()*3];
		int i=0;
		for(int index:Index){
			floatArry[i++] = InputList.get(index*3);
			floatArry[i++] = InputList.get(index*3+1);
			floatArry[i++] = InputList.get(index*3+2);
		}
		// The buffer is direct and in native byte order so native code can read the floats as laid
		// out, four bytes per float.
		ByteBuffer bb = ByteBuffer.allocateDirect(floatArry.length*BYTE_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer mBuffer = bb.asFloatBuffer();
		mBuffer.put(floatArry);
		// put leaves the position at the end of the data, so rewinding to 0 makes all floats
		// remaining for the reader.
		mBuffer.position(0);
		return mBuffer;
	}
	/**
	 * Narrows values the same way as above, but writes the shorts through a short view and returns
	 * the underlying ByteBuffer, at two bytes per value, so three Integers need 6 bytes.
	 */
	public static ByteBuffer VectorInt2ByteBuffer(ArrayList<Integer> InputList) {
		short[] shortArry = new short[InputList.size()];
		for (int i = 0; i < InputList.size(); i++) {
			shortArry[i] = InputList.get(i).shortValue();
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(shortArry.length * 2);
		bb.order(ByteOrder.nativeOrder());
		// Writing through the view moves only the view's position, so bb stays at position 0 and
		// needs no rewind.
		bb.asShortBuffer().put(shortArry);
		return bb;
	}

	/**
	 * Same steps as IntList2ShortBuffer below, but limited to ArrayList input.
	 */
	public static ShortBuffer VectorInt2ShortBuffer(ArrayList<Integer> InputList) {
		short[] shortArry = new short[InputList.size()];
		for (int i = 0; i < InputList.size(); i++) {
			shortArry[i] = InputList.get(i).shortValue();
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(shortArry.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer mBuffer = bb.asShortBuffer();
		mBuffer.put(shortArry);
		mBuffer.position(0);
		return mBuffer;
	}

	public static ShortBuffer IntList2ShortBuffer(List<Integer> InputList) {
		short[] shortArry = new short[InputList.size()];
		for (int i = 0; i < InputList.size(); i++) {
			shortArry[i] = InputList.get(i).shortValue();
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(shortArry.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer mBuffer = bb.asShortBuffer();
		mBuffer.put(shortArry);
		mBuffer.position(0);
		return mBuffer;
	}

	public static FloatBuffer FloatList2FloatBuffer(List<Float> InputList) {
		float[] floatArry = new float[InputList.size()];
		for (int i = 0; i < floatArry.length; i++) {
			floatArry[i] = InputList.get(i);
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(floatArry.length * BYTE_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer mBuffer = bb.asFloatBuffer();
		mBuffer.put(floatArry);
		mBuffer.position(0);
		return mBuffer;
	}

	/**
	 * Point i lands at indices 3i, 3i+1 and 3i+2, so two points give six floats.
	 */
	public static float[] VectorPoint3fs2FloatArry(ArrayList<SPoint> InputList) {
		float[] floatArry = new float[InputList.size() * 3];
		for (int i = 0; i < InputList.size(); i++) {
			floatArry[i * 3] = InputList.get(i).X();
			floatArry[i * 3 + 1] = InputList.get(i).Y();
			floatArry[i * 3 + 2] = InputList.get(i).Z();
		}
		return floatArry;
	}

	public static FloatBuffer VectorPoint3fs2FloatBuffer(ArrayList<SPoint> InputList) {
		float[] floatArry = new float[InputList.size() * 3];
		for (int i = 0; i < InputList.size(); i++) {
			floatArry[i * 3] = InputList.get(i).X();
			floatArry[i * 3 + 1] = InputList.get(i).Y();
			floatArry[i * 3 + 2] = InputList.get(i).Z();
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(floatArry.length * BYTE_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer mBuffer = bb.asFloatBuffer();
		mBuffer.put(floatArry);
		mBuffer.position(0);
		return mBuffer;
	}

	/**
	 * Returns the raw ByteBuffer rather than a float view, at 12 bytes per point; its position
	 * stays at 0 because the floats go in through the view.
	 */
	public static ByteBuffer VectorPoint3fs2ByteBuffer(List<SPoint> InputList) {
		float[] floatArry = new float[InputList.size() * 3];
		for (int i = 0; i < InputList.size(); i++) {
			floatArry[i * 3] = InputList.get(i).X();
			floatArry[i * 3 + 1] = InputList.get(i).Y();
			floatArry[i * 3 + 2] = InputList.get(i).Z();
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(floatArry.length * BYTE_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		bb.asFloatBuffer().put(floatArry);
		return bb;
	}

	public static FloatBuffer ListPoint3fs2FloatBuffer(List<SPoint> InputList) {
		float[] floatArry = new float[InputList.size() * 3];
		for (int i = 0; i < InputList.size(); i++) {
			floatArry[i * 3] = InputList.get(i).X();
			floatArry[i * 3 + 1] = InputList.get(i).Y();
			floatArry[i * 3 + 2] = InputList.get(i).Z();
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(floatArry.length * BYTE_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer mBuffer = bb.asFloatBuffer();
		mBuffer.put(floatArry);
		mBuffer.position(0);
		return mBuffer;
	}

	public static ByteBuffer ListPoint3fs2ByteBuffer(ArrayList<SPoint> InputList) {
		float[] floatArry = new float[InputList.size() * 3];
		for (int i = 0; i < InputList.size(); i++) {
			floatArry[i * 3] = InputList.get(i).X();
			floatArry[i * 3 + 1] = InputList.get(i).Y();
			floatArry[i * 3 + 2] = InputList.get(i).Z();
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(floatArry.length * BYTE_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		bb.asFloatBuffer().put(floatArry);
		return bb;
	}

	/**
	 * Values go straight into the view one at a time, with no intermediate array; a null element
	 * throws NullPointerException at floatValue.
	 */
	public static FloatBuffer ListPoints2FloatBuffer(List<Float> InputList) {
		ByteBuffer bb = ByteBuffer.allocateDirect(InputList.size() * BYTE_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer mBuffer = bb.asFloatBuffer();
		for (Float f : InputList) {
			mBuffer.put(f.floatValue());
		}
		mBuffer.position(0);
		return mBuffer;
	}

	/**
	 * Widens each Integer to a long, so negative values keep their sign, and uses eight bytes per
	 * long, so two values need 16 bytes.
	 */
	public static LongBuffer ListInt2LongBuffer(List<Integer> InputList) {
		long[] longArry = new long[InputList.size()];
		for (int i = 0; i < InputList.size(); i++) {
			longArry[i] = InputList.get(i).longValue();
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(longArry.length * 8);
		bb.order(ByteOrder.nativeOrder());
		LongBuffer mBuffer = bb.asLongBuffer();
		mBuffer.put(longArry);
		mBuffer.position(0);
		return mBuffer;
	}

	public static FloatBuffer FloatArry2FloatBuffer(float[] InputArry) {
		ByteBuffer bb = ByteBuffer.allocateDirect(InputArry.length * BYTE_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer mBuffer = bb.asFloatBuffer();
		mBuffer.put(InputArry);
		mBuffer.position(0);
		return mBuffer;
	}

	/**
	 * The cast keeps the low 16 bits of each int, so 65535 becomes -1; each short takes two bytes,
	 * hence length*2.
	 */
	public static ShortBuffer IntArry2ShortBuffer(int[] InputArry) {
		short[] shortArry = new short[InputArry.length];
		for (int i = 0; i < InputArry.length; i++) {
			shortArry[i] = (short) InputArry[i];
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(InputArry.length * 2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer ib;
		ib = bb.asShortBuffer();
		ib.put(shortArry);
		ib.position(0);
		return ib;
	}

}
