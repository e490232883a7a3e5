/*
 * Represents a text note linked to a shape, carrying text and an anchor position and backed by a
 * native note in a view. create() makes the native note for either text-note measure type, binds
 * this object to the returned ID and saves GUID, author and creation time as native properties.
 * CreateFromXML rebuilds a note from XML and restores those values onto the Java object. Later
 * text edits, image moves and XML export go directly to native calls keyed by the note's ID and
 * view ID.
 */
package ht.svbase.note;

import ht.svbase.measure.Measure;
import ht.svbase.model.SShape;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.TimerHelper;
import ht.svbase.views.SView;

/**
 * Text note; create() accepts measure type MEASURE_TEXT_NOTE or MEASURE_CT_TEXT_NOTE.
 */
public class TextNote extends Measure {

	/**
	 * 注释位置移动
	 */
	public static final int TEXT_NOTE_NOTEPOSITION = 101;
	/**
	 * 注释位置显示
	 */
	public static final int TEXT_NOTE_SHOWPOSITION = 102;
	/**
	 * ID of the linked shape, handed to native creation; -1 until set.
	 */
	private int firstShape;

	// 注释文字内容
	private String text;

	// 测量结束点
	private float anchorX;
	private float anchorY;

	public TextNote() {
		super();
		firstShape = -1; // 未初始关联
	}

	@Override
	protected void init() {
		super.init();
		setType(SShape.ShapeType.SHAPE_TEXT_NOTE);
		setMeasureType(MEASURE_TEXT_NOTE);
	}

	public int getFirstShape() {
		return firstShape;
	}

	public void setFirstShape(int firstShape) {
		this.firstShape = firstShape;
	}

	/**
	 * Prefers the text held by native code for this ID and view. Only when that comes back empty
	 * is the value from setText returned, so a view must be attached.
	 */
	public String getText() {

		String textValue = ShapeNatives.getNoteTextValue(getID(), getsView()
				.getNativeViewID());
		if (!textValue.equals("")) {
			text = textValue;
		}
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public float getAnchorX() {
		return anchorX;
	}

	@Override
	public void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}

	@Override
	public float getAnchorY() {
		return anchorY;
	}

	@Override
	public void setAnchorY(float anchorY) {
		this.anchorY = anchorY;
	}

	/**
	 * Returns true only when native creation yields a valid ID. Any other measure type, or an
	 * already-valid ID, skips creation and returns false, though super.create() still runs. For
	 * example, a fresh note keeps init's MEASURE_TEXT_NOTE and takes the first branch, while after
	 * setMeasureType(MEASURE_CT_TEXT_NOTE) it takes the second.
	 */
	@Override
	public boolean create() {
		boolean isSuccess = false;
		int firstShape = getFirstShape();
		// Read through getText, so the current native text, if any, is what native creation
		// receives.
		String text = getText();
		int measureType = getMeasureType();
		// MEASURE_TEXT_NOTE is set by init; MEASURE_CT_TEXT_NOTE needs setMeasureType after
		// construction.
		if (measureType == MEASURE_TEXT_NOTE && !Natives.nativeIDValid(getID())) {
			int id = MeasureNatives.createTextNote(firstShape, text,
					measureType, getAnchorX(), getAnchorY(), getsView()
							.getNativeViewID());
			if (Natives.nativeIDValid(id)) {
				setsView(getsView());
				InitNative(id);
				setID(id);
				// Stored on the native note so CreateFromXML can read GUID, author and creation
				// time back; the date pattern must match the one used there.
				ShapeNatives.SetNoteProperty("Guid", getGUID(), getID(),
						getsView().getNativeViewID());
				ShapeNatives.SetNoteProperty("UserName", getAuthor(), getID(),
						getsView().getNativeViewID());
				ShapeNatives.SetNoteProperty(
						"CreateTime",
						TimerHelper.getStringFromDate(getCreateDate(),
								"yyyy-MM-dd HH:mm:ss"), getID(), getsView()
								.getNativeViewID());
				isSuccess = true;
			}
		}
		// The same creation as above for MEASURE_CT_TEXT_NOTE; the valid-ID check stops both
		// branches running.
		if (measureType == MEASURE_CT_TEXT_NOTE
				&& !Natives.nativeIDValid(getID())) {
			int id = MeasureNatives.createTextNote(firstShape, text,
					measureType, getAnchorX(), getAnchorY(), getsView()
							.getNativeViewID());
			if (Natives.nativeIDValid(id)) {
				setsView(getsView());
				InitNative(id);
				setID(id);
				ShapeNatives.SetNoteProperty("Guid", getGUID(), getID(),
						getsView().getNativeViewID());
				ShapeNatives.SetNoteProperty("UserName", getAuthor(), getID(),
						getsView().getNativeViewID());
				ShapeNatives.SetNoteProperty(
						"CreateTime",
						TimerHelper.getStringFromDate(getCreateDate(),
								"yyyy-MM-dd HH:mm:ss"), getID(), getsView()
								.getNativeViewID());
				isSuccess = true;
			}
		}
		super.create();
		return isSuccess;
	}

	@Override
	public boolean delete() {
		boolean isSucess = false;
		isSucess = super.delete();
		return isSucess;
	}

	/**
	 * Moves the note's image to the given 2D position in native code; a view must be attached.
	 */
	@Override
	public void updateImagePos(Vector2 position) {
		ShapeNatives.updateNoteImagePos(position, this.getID(), this
				.getsView().getNativeViewID());
	}

	@Override
	public void editText(String text) {
		ShapeNatives.updateNoteTextValue(text, this.getID(), this.getsView()
				.getNativeViewID());
	}

	/**
	 * Returns null when no view is attached; otherwise returns the native XML for this note's ID.
	 */
	public String getXMLValue() {
		String xmlValue = null;
		SView sview = getsView();
		if (sview == null) {
			return xmlValue;
		}
		int nativeViewID = sview.getNativeViewID();
		xmlValue = ShapeNatives.GetNoteXMLValue(this.getID(), nativeViewID);

		return xmlValue;
	}

	/**
	 * Null or empty XML returns null, and a failed native parse returns a note that was never
	 * bound. A non-null view is needed whenever the XML is non-empty.
	 */
	public static TextNote CreateFromXML(String xmlString, SView sview) {
		TextNote textNote = null;
		if (xmlString != null && xmlString.length() > 0) {
			textNote = new TextNote();

			int nativeViewID = sview.getNativeViewID();
			int id = ShapeNatives.CreateNoteFromXML(xmlString, nativeViewID);
			if (Natives.nativeIDValid(id)) {
				textNote.setsView(sview);
				textNote.InitNative(id);
				textNote.setID(id);
				String createTime = ShapeNatives.GetNoteProperty("CreateTime",
						textNote.getID(), sview.getNativeViewID());
				String userName = ShapeNatives.GetNoteProperty("UserName",
						textNote.getID(), sview.getNativeViewID());
				String guid = ShapeNatives.GetNoteProperty("Guid",
						textNote.getID(), sview.getNativeViewID());
				// Because the ID was just set to a valid value, create() skips both creation
				// branches, runs only super.create() and returns false. The restored author, date
				// and GUID are applied afterwards.
				textNote.create();
				textNote.setAuthor(userName);
				textNote.setCreateDate(TimerHelper.getDateFromString(
						createTime, "yyyy-MM-dd HH:mm:ss"));
				textNote.setGUID(guid);
			}

		}
		return textNote;
	}

}
