/*
 * Forwards walkthrough camera settings for one SView to the native layer through ViewNatives,
 * keyed by the view's native id. Most setters store the value in a field and then call native
 * code, so the getters report what was last set through this object rather than values read back.
 * The virtual-key methods store nothing. The constructor never pushes the initial field values to
 * native code.
 */
package ht.svbase.walkthrough;

import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;

public class WalkThroughManager {
	private SView sview;
	private boolean bridEye;
	private boolean fixedPointRotate;
	private float brideyeSpeed = 1;
	private float fixedPointRotateSpeed = 1;
	
	public float getBrideyeSpeed() {
		return brideyeSpeed;
	}

	public void setBrideyeSpeed(float brideyeSpeed) {
		this.brideyeSpeed = brideyeSpeed;
		ViewNatives.setBirdEyeSpeed(sview.getNativeViewID(), brideyeSpeed);
	}

	public int getUpDirection() {
		return upDirection;
	}

	public float getFixedPointRotateSpeed() {
		return fixedPointRotateSpeed;
	}

	public void setFixedPointRotateSpeed(float rotateSpeed) {
		this.fixedPointRotateSpeed = rotateSpeed;
		// setWalkThroughSpeed uses the same native call, so whichever runs last decides the native
		// speed, while each field keeps its own value.
		ViewNatives.setFirstPersionSpeed(sview.getNativeViewID(),rotateSpeed);
	}

	private float cameraFov;
	private float walkThroughSpeed = 1;
	
	private int upDirection;
	
	public WalkThroughManager(SView sview){
		// The view must be non-null before any setter or close method runs, since each reads its
		// native id.
		this.sview = sview;
	}
	
	public boolean isBridEye() {
		return bridEye;
	}
	
	public void setBridEye(boolean bridEye, int upDirection, float cameraFov) {
		this.bridEye = bridEye;
		// The upDirection and cameraFov passed here go only to native code; the fields behind
		// getUpDirection and getCameraFov keep their previous values.
		ViewNatives.setBirdEye(sview.getNativeViewID(),bridEye,upDirection,cameraFov);
	}
	
	public void closeBirdeye() {
		// Closing sends the fixed values 0 and 1F along with false, then clears the flag.
		ViewNatives.setBirdEye(sview.getNativeViewID(),false,0,1F);
		this.bridEye = false;
	}
	
	public void closeFixedPointRotate() {
		ViewNatives.setFixedPointRotate(sview.getNativeViewID(),false,0,1F);
		fixedPointRotate = false;
	}

	public boolean isFixedPointRotate() {
		return fixedPointRotate;
	}

	public void setFixedPointRotate(boolean fixedPointRotate, int upDirection, float cameraFov) {
		this.fixedPointRotate = fixedPointRotate;
		ViewNatives.setFixedPointRotate(sview.getNativeViewID(),fixedPointRotate,upDirection,cameraFov);
	}

	public void setUpDirection(int upDirection) {
		this.upDirection = upDirection;
		ViewNatives.setUpDirection(sview.getNativeViewID(),upDirection);
	}

	public void setCameraFov(float cameraFov) {
		this.cameraFov = cameraFov;
		ViewNatives.setCameraFov(sview.getNativeViewID(),cameraFov);
	}
	
	public float getCameraFov() {
		return cameraFov;
	}
	
	public float getWalkThroughSpeed() {
		return walkThroughSpeed;
	}
	
	public void setWalkThroughSpeed(float walkThroughSpeed) {
		this.walkThroughSpeed = walkThroughSpeed;
		// The native call sends the walkThroughSpeed argument.
		ViewNatives.setFirstPersionSpeed(sview.getNativeViewID(),walkThroughSpeed);
	}
	
	//设置虚拟按键漫游前进步长倍数
	public void setVirtualKeyMoveStraightSpeed(float speed) {
		ViewNatives.virtualKeyMoveStraight(sview.getNativeViewID(), speed);
	}
	
	//设置虚拟按键漫游侧移步长倍数
	public void setVirtualKeyMoveSidewaysSpeed(float speed) {
		ViewNatives.virtualKeyMoveSideways(sview.getNativeViewID(), speed);
	}
	
	public void setVirtualKeyMoveSpeed(float straightSpeed,float sidewaysSpeed) {
		ViewNatives.virtualKeyMove(sview.getNativeViewID(), straightSpeed, sidewaysSpeed);
	}
	
	
	public void setVirtualKeyRotateUpAndDownAngle(float rate) {
		ViewNatives.virtualKeyRotateUpAndDown(sview.getNativeViewID(), rate);
	}
	
	public void setVirtualKeyRotateSidewaysAngle(float rate) {
		ViewNatives.virtualKeyRotateSideways(sview.getNativeViewID(), rate);
	}
	
    public void setOpenFirstPersionCamera(boolean isOpenFirstPersionCamera) {
    	// Unlike the other setters, this goes through the view's parameters object instead of
    	// ViewNatives.
    	sview.getParameters().setOpenFirstPersionCamera(isOpenFirstPersionCamera);
    }
    
}
