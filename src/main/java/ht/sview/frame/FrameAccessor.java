/*
 * Holds one SViewFrame and hands out that frame's quick bar and command bar controllers by asking
 * the frame on each call.
 */
package ht.sview.frame;

/**
 * 框架访问器，用于获取框架及其视角栏和命令栏
 */
public class FrameAccessor {

	private SViewFrame frame;

	/**
	 * 初始化访问器
	 * 
	 * @param frame
	 */
	public FrameAccessor(SViewFrame frame) {
		setFrame(frame);
	}

	public SViewFrame getFrame() {
		return frame;
	}

	public void setFrame(SViewFrame frame) {
		this.frame = frame;
	}
	
	
	/**
	 * 获得视角栏
	 * 
	 * @return
	 */
	public QuickBarController getQuickBar() {
		// Reads through the current frame, so a frame replaced with setFrame takes effect at once.
		return frame.getQuickBar();
	}
	
	public ModelBarController getCommandBar() {
		return frame.getCommandBar();
	}

}
