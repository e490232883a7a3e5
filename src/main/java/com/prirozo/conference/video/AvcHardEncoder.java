package com.prirozo.conference.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** H.264 hardware encoding on this device. */
public class AvcHardEncoder {

	private static final String MIME_TYPE = "video/avc";

	/** True when the device has an H.264 encoder. */
	public static boolean IsSupportHardEncode() {
		try {
			// REGULAR_CODECS needs API 21; a RuntimeException while listing is printed and
			// reported as false.
			MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
			for (MediaCodecInfo info : infos) {
				if (!info.isEncoder()) {
					continue;
				}
				for (String type : info.getSupportedTypes()) {
					// Any encoder for the type counts, matched ignoring case; the first one found
					// ends the search.
					if (MIME_TYPE.equalsIgnoreCase(type)) {
						return true;
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}
}
