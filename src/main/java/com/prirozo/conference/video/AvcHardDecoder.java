package com.prirozo.conference.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AvcHardDecoder {
	private static final String MIME_TYPE = "video/avc";
	public static final int AVC_DECODE_STATE_TRUE = 0;
	public static final int AVC_DECODE_STATE_FALSE = 1;
	private MediaCodec mCodec = null;
	private int mCount = 0;
	private boolean isNeedSps = false;
	/**
	 * If a codec already exists, setup is skipped and true is returned.
	 */
	public boolean initDecoder(SurfaceView mAvcSurfaceView) {
		//The decoded video is rendered to this surface view.
		if (mCodec == null) {
			isDecoderClose = false;
			try {
				// Get decoder.
				mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			try {
				// Create the format object with its resolution.
				MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 720);
				//Here to configure the MediaFormat and Surface to mCodec.
				mCodec.configure(format, mAvcSurfaceView.getHolder().getSurface(), null, 0);
			} catch (Exception e) {
				e.printStackTrace();
				mCodec.release();
				mCodec = null;
				return false;
			}
			//Mi-4c使用SCALE_TO_FIT，其他机型使用SCALE_TO_FIT_WITH_CROPPING
			if(Build.MODEL.equalsIgnoreCase("Mi-4c")||Build.MODEL.equalsIgnoreCase("Mi4c")){
				mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			}else{
				mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);	
			}
			mCodec.start();
			
			// A freshly started decoder drops input until an SPS arrives.
			isNeedSps = true;
		}
		Log.i("AvcHardDecoder", "initDecoder success");
		return true;
	}

	private boolean isDecoderClose = false;
	/*
	 * Here to release the Decoder
	 */
	public synchronized void releaseDecoder() {
		if (mCodec != null) {
			// This is set first so decodeFrame returns FALSE from now on. The finally block clears
			// state even if stop or release throws.
			isDecoderClose = true;

			try {
				Log.i("AvcHardDecoder", "releaseDecoder success stop"); 
				mCodec.stop();
				Log.i("AvcHardDecoder", "releaseDecoder success release"); 
				mCodec.release();
				Log.i("AvcHardDecoder", "releaseDecoder success release end"); 
			} catch (Exception e) {
				Log.i("AvcHardDecoder", "releaseDecoder error:" + e.getMessage()); 
				e.printStackTrace();
			} finally {
				mCodec = null;
				mCount = 0;
				isNeedSps = false;
			}
		}
	}

	private static final long timeoutUs = 100;
	private static final int TIME_INTERNAL = 30;
	/*
	 * byte[] frame :raw data.
	 * int inputlen:the len of the raw data.
	 * Decode the raw data.
	 */
	public int decodeFrame(byte[] frame, int inputlen) {
		if(isDecoderClose)
			return AVC_DECODE_STATE_FALSE;
		
		// Before initDecoder has run, frames are discarded with a success result.
		if (mCodec == null) {
			return AVC_DECODE_STATE_TRUE;
		}
		//需要SPS时，丢弃直到SPS(NAL 0x67或0x27)的帧
		if (isNeedSps) {
			// Byte 4 is the NAL header after a four-byte start code, and 0x67 and 0x27 are SPS
			// headers. A frame shorter than five bytes throws here, outside the try block.
			if (!(frame[4] == 0x67 || frame[4] == 0x27)) {
				return AVC_DECODE_STATE_FALSE;
			}
			isNeedSps = false;
		}
		int result = AVC_DECODE_STATE_TRUE;
		 try {
			//Get input buffers, the data to decode will be placed into this.
			ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
			//Get the index of MediaCodec's input buffers which are available,here we get the inputbuffer index.
			int inputBufferIndex = mCodec.dequeueInputBuffer(timeoutUs);
				if (inputBufferIndex >= 0) {
					//Get the input buffer at the given index.
					ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
					//Clear the buffer, to be ready for receiving the new frame.
					inputBuffer.clear();
					//Fill the inputBuffer with input frame which will decoded by MediaCodec.
					inputBuffer.put(frame, 0, inputlen);
					//Let the input frame decoding.
					mCodec.queueInputBuffer(inputBufferIndex, 0, inputlen, TIME_INTERNAL * mCount, 0);
					// mCount sets the presentation time, TIME_INTERNAL * mCount microseconds, so a
					// count of 100 gives 3000.
					mCount++;
				}else{
					// With no free input buffer this frame is lost, so later frames are dropped
					// until the next SPS arrives.
					isNeedSps =  true;
					Log.i("AvcHardDecoder", "No input buffer available!");
					result = AVC_DECODE_STATE_FALSE;
				}
				//Here we release the decoded data
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				// The first call waits up to timeoutUs, then polling with 0 drains every ready
				// buffer. Passing true renders it to the surface. Negative codes such as try-again
				// end the loop.
				int index = mCodec.dequeueOutputBuffer(info, timeoutUs);
				while (index >= 0) {
					mCodec.releaseOutputBuffer(index, true);
					index = mCodec.dequeueOutputBuffer(info, 0);
				}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AvcHardDecoder", "hardware decoder throw exception.");
			return AVC_DECODE_STATE_FALSE;
		}
		 return result;
	}

}
