/*
 * Declares what an item showing video must support: hiding, its VideoBean, play state, enlargement
 * and size.
 */
package ht.sview.util;

import com.prirozo.conference.domain.VideoBean;

public interface VideoItem {
  void setStatus(boolean isHidden);
  void setVideoBean(VideoBean vb);
  boolean isPlaying();
  void setLarge(boolean presentLarge);
  void setSize(int viewWidth, int viewHeight);
}
