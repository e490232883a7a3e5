/*
 * Builds a common note, a Measure subclass, from optional start and end points, an image size and
 * an image path set beforehand through the setters. create() serialises whichever of these are
 * non-null into JSON and hands it to native code for the attached view. It then reads
 * "CommonNoteID" from the reply, and a valid ID binds the Java object to the native shape.
 * Deletion is left to Measure.
 */
package ht.svbase.note;

import ht.svbase.base.Vector3;
import ht.svbase.measure.Measure;
import ht.svbase.model.SShape;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;
import ht.svbase.views.SView;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonNote extends Measure {

	// 测量起始点
	private Vector3 startPnt;
	// 测量结束点
	private Vector3 endPnt;
	// 注释图片大小
	private Vector2 imageSize;
	// 注释图片路径
	private String imagePath;

	/**
	 * The view is kept so create() can pass its native view ID; with a null view create() skips
	 * native work and returns false.
	 */
	public CommonNote(SView view) {
		setsView(view);
	}

	/**
	 * Tags this object with the common-note shape and measure types on top of Measure's own init.
	 */
	@Override
	protected void init() {
		super.init();
		setType(SShape.ShapeType.SHAPE_COMMON_NOTE);
		setMeasureType(MEASURE_COMMON_NOTE);
	}

	public Vector3 getStartPnt() {
		return startPnt;
	}

	public void setStartPnt(Vector3 startPnt) {
		this.startPnt = startPnt;
	}

	public Vector3 getEndPnt() {
		return endPnt;
	}

	public void setEndPnt(Vector3 endPnt) {
		this.endPnt = endPnt;
	}

	public Vector2 getImageSize() {
		return imageSize;
	}

	public void setImageSize(Vector2 imageSize) {
		this.imageSize = imageSize;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public boolean create() {
		boolean isSuccess = false;

		JSONObject entity = new JSONObject();
		try {

			// A null field is left out of the JSON entirely rather than sent as zero or empty.
			if (startPnt != null) {
				// 起始点X
				entity.put("StartPntX", startPnt.x);
				// 起始点Y
				entity.put("StartPntY", startPnt.y);
				// 起始点Z
				entity.put("StartPntZ", startPnt.z);
			}
			if (endPnt != null) {
				// 终点X
				entity.put("EndPntX", endPnt.x);
				// 终点Y
				entity.put("EndPntY", endPnt.y);
				// 终点Z
				entity.put("EndPntZ", endPnt.z);
			}
			if (imageSize != null) {
				// 文字注释图片
				entity.put("ImageSizeW", imageSize.x);
				entity.put("ImageSizeH", imageSize.y);
			}
			if (imagePath != null) {
				// 图片地址
				entity.put("ImagePath", imagePath);
			}
			if (getsView() != null) {

				String entityStr = MeasureNatives.createCommonNote(
						entity.toString(), getsView().getNativeViewID());
				JSONObject entityJson = new JSONObject(entityStr);
				int id = entityJson.getInt("CommonNoteID");
				if (Natives.nativeIDValid(id)) {
					setsView(getsView());
					InitNative(id);
					setID(-1);
					isSuccess = true;

				} else {
					isSuccess = false;
				}
			}
		} catch (JSONException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		// super.create() runs whether or not native creation succeeded; a JSONException only turns
		// the result to false.
		super.create();
		return isSuccess;
	}

	@Override
	public boolean delete() {
		boolean isSucess = false;
		isSucess = super.delete();
		return isSucess;
	}
}
