/*
 * Decodes H.264 with Android's MediaCodec and renders it into a SurfaceView's surface. initDecoder
 * must run first to create, configure and start the codec. Each decodeFrame call then queues one
 * input buffer and drains any ready output, and releaseDecoder stops the codec and frees it. The
 * fields are shared between these calls: isNeedSps holds back input until an accepted first frame,
 * mCount numbers frames for timestamps, isDecoderClose makes decodeFrame fail after a release, and
 * isRender decides whether decoded frames are shown or dropped.
 */
package com.prirozo.conference.shareDt;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AvcHardDecoder {
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * Timestamp step per queued frame, so frame n is stamped n*30 microseconds.
     */
    private static final int TIME_INTERNAL = 30;
    public static final int AVC_DECODE_STATE_TRUE = 0;
    public static final int AVC_DECODE_STATE_FALSE = 1;

    /**
     * Microseconds that dequeueInputBuffer and the first dequeueOutputBuffer may wait.
     */
    private static final long timeoutUs = 100;
    
    private MediaCodec mCodec = null;
    private int mCount = 0;
    /**
     * While true, decodeFrame rejects frames until one passes the byte check in decodeFrame.
     */
    private boolean isNeedSps = false;
    private boolean isDecoderClose = false;
    private boolean isRender = false;
    
    /**
     * If a codec already exists, this returns true without touching it; on a create or configure
     * failure it returns false, and configure failure also releases the codec and nulls it.
     */
    public boolean initDecoder(SurfaceView view) {
    		if(mCodec == null){
	        	isDecoderClose = false;
	        	
	        	try {
					mCodec  = MediaCodec.createDecoderByType(MIME_TYPE);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
	        	
	            MediaFormat format;
	            try {
	                // The size is fixed at 1280x720 whatever the incoming stream's size.
	                format = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 720);
	                mCodec.configure(format, view.getHolder().getSurface(), null, 0);
	            } catch (Exception e) {
						e.printStackTrace();
						mCodec.release();
						mCodec = null;
						return false;
	            }
	            
	    		// These two model names get plain scale-to-fit; every other device gets
	    		// scale-to-fit with cropping.
	    		if (Build.MODEL.equalsIgnoreCase("Mi-4c") || Build.MODEL.equalsIgnoreCase("Mi4c")){
	    			mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
	    		}else{
	    			mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
	    		}
	    		mCodec.start();
	    		
	    		// Freshly started, the codec must not be fed until an accepted first frame
	    		// arrives.
	    		isNeedSps = true;
        }
    		
    		Log.i("AvcHardDecoder", "initDecoder success");
    		
    		return true;
    }
    
    /**
     * The finally block nulls the codec and resets the counter and gate even if stop or release
     * throws, so a later initDecoder builds a new codec and clears isDecoderClose again.
     */
    public synchronized void releaseDecoder() {
    		if(mCodec != null){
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
			    	}finally{
			        	mCodec = null;
			        	mCount = 0;
			        	isNeedSps = false;
			    	}
    		}
    }

    /**
     * 解码入口
     * 
     * @param data
     * @param len
     * @return 0:成功，1:失败
     */
    public int decodeFrame(byte []data,int len) {
    		// After a release this returns 1, whereas before any init the null check below returns
    		// 0.
    		if (isDecoderClose) {
    			return AVC_DECODE_STATE_FALSE;
    		}
    	
    		if ( null == mCodec) {
    			return AVC_DECODE_STATE_TRUE;
    		}
    		
    		if (isNeedSps) {
    			// data must hold at least five bytes; this read is outside the try, so a shorter
    			// array throws to the caller.
    			if (data[4] == 0x67 || data[4] == 0x27) {
    				isNeedSps = false;
    			}
    			else {
    				return AVC_DECODE_STATE_FALSE;
    			}
    		}
    	
    		int result;
    		try {
    	    		ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
			// A negative index means no buffer freed up within 100 microseconds, so this frame is
			// dropped.
			int inputBufferIndex = mCodec.dequeueInputBuffer(timeoutUs);
		    	if (inputBufferIndex >= 0) {
		    		ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
		    		inputBuffer.clear();
		    		inputBuffer.put(data, 0, len);
		    		
		    		// Example: the third frame queued has mCount 2 and gets timestamp 2*30 = 60.
		    		mCodec.queueInputBuffer(inputBufferIndex, 0, len, mCount*TIME_INTERNAL, 0);
		    		mCount++;
		    		result = AVC_DECODE_STATE_TRUE;
		    	} else {
		    		// Because a frame was dropped, input is gated again until the next frame that
		    		// passes the byte check.
		    		isNeedSps = true;
		    		Log.i("AvcHardDecoder", "No input buffer available!");
		    		result = AVC_DECODE_STATE_FALSE;
		    	}
		    	
		    	MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		    	
		    	// output is drained even when no input buffer was available
		    	int outputBufferIndex = mCodec.dequeueOutputBuffer(info, timeoutUs);
			// Only the first dequeue waits; later ones use timeout 0, so the loop drains whatever
			// is ready and stops without blocking.
			while (outputBufferIndex >= 0) {
				// True draws the frame to the surface; false releases it without showing it.
				mCodec.releaseOutputBuffer(outputBufferIndex, isRender);
				outputBufferIndex = mCodec.dequeueOutputBuffer(info, 0);
			}
			
    		} catch (Exception e) {
    			// Any codec exception returns 1 but leaves isNeedSps unchanged.
    			e.printStackTrace();
    			Log.e("AvcHardDecoder", "hardware decoder throw exception.");
    			return AVC_DECODE_STATE_FALSE;
    		}

    		return result;
	}

	public boolean isRender() {
		return isRender;
	}

	/**
	 * Takes effect for output buffers released by later decodeFrame calls.
	 */
	public void setRender(boolean isRender) {
		this.isRender = isRender;
	}
    

}
