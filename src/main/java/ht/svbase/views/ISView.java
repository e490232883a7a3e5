package ht.svbase.views;

import android.R;
import android.graphics.Bitmap;
import android.net.Uri;

import ht.svbase.animation.AnimationPlayer;
import ht.svbase.model.SModel;

/**
 * Operations a document viewer exposes to the UI: open/close, selection, camera, background and
 * PMI display.
 */
public interface ISView {
	/**
	 * 关闭文档
	 */
	void close();
	
	/**
	 * 更新视图
	 */
	void refresh();

	void onResume();
	void onPause();
	void onDestroy();

	/**
	 * 获取根模型
	 * @return
	 */
	SModel getRootModel();
	
	/**
	 * 获取场景
	 * @return
	 */
	SScene getScene();

	void preSelect(int shapeId, boolean bForce);
	
	/**
	 * 预选择一个图元
	 * @param x 位置x
	 * @param y 位置y
	 * @param nViewType 视图类型，暂设置为0,不起作用
	 * @param nShapeType 图元类型
	 * @return shapeId
	 */
	int preSelect(float x, float y, int nViewType, int nShapeType);

	Selector getSelector();

	/**
	 * 选择一个图元
	 * @param shapeId
	 */
	void select(int shapeId);

	void unSelect(int shapeId);

	/**
	 * 恢复视图到打开时的方向、大小、位置
	 */
	void restoreView();
	
	/**
	 * 恢复旋转中心点
	 */
	void restoreRotationCenter();

	boolean fitScaleView();

	/**
	 * 恢复视图到打开时的方向、大小、位置并自动适应窗口大小
	 */
	void fitWindow();

	AnimationPlayer getAnimationPlayer();

	void save();

	void resave(String fileNameXml);

	/**
	 * 设置模型绘制方式
	 */
	void setDrawMode(int nDrawMode);
	
	/**
	 * 获取模型绘制方式
	 * @return nDrawMode ==1实体，==2线框，==3实体线框
	 */
	int getDrawMode();
	
	/**
	 * 获取Perspective
	 * @return 0 标准投影，1透视，2左右立体，3上下立体
	 */
	int getWalkThrough();
	
	void setWalkThrough(int index);

	/**
	 * 获取是否为正交视图
	 * @return true为正交，false为透视
	 */
	boolean getOrthographic();
	
	/**
	 * 设置是否为正交视图
	 * @param bValue
	 */
	void setOrthographic(boolean bValue);
	/**
	 * Takes android.R.bool, the resource class, not a boolean value.
	 */
	void setOrthographic(R.bool bValue);
	
	/**
	 * 设置显示为标准模型投影
	 */
	void setPerspective(int nPerspective);
	
	/**
	 * 显示模型爆炸分解视图
	 */
	void showExplosiveView();

	/**
	 * 将图片保存至手机
	 * @return 图片的完整路径
	 */
	String snapShot();
	Bitmap snapShotImage();

	/**
	 * 指定模型显示或隐藏
	 * @param model
	 * @param bVisible
	 * @param isRications 是否递归设置可见性
	 */
	void setModelVisible(SModel model, boolean bVisible, boolean isRications);

	boolean setBackgroundImage(String path, int quality);

	boolean setBackgroundColor(int backgroundType, float r, float g, float b,
			float a);

	void setBackgroundUseColor(boolean useColor);

	void setBackgroundUseImage(boolean bImage);
	
	void setBackgroundUseSkybox(boolean bSkybox);

	boolean getBackgroundUseImage();

	/**
	 * 设置是否显示PMI
	 * @param bShowPMI
	 */
	void showPMI(boolean bShowPMI);
	
	/**
	 * 设置是否显示PMI
	 * @param shapeId
	 */
	void showPMI(int shapeId);
	
	/**
	 * 显示PMI当前是否已显示
	 */
	boolean isShowPMI();
	
	/**
	 * 打开文档
	 * @param data 文档二进制数据
	 * @param filename 文件名
	 */
	void open(byte[] data, String filename);
	
	void open(Uri uri);
	
	/**
	 * 设置坐标系显示
	 * @param bShow 是否显示
	 */
	void setAxisShow(boolean bShow);

}
