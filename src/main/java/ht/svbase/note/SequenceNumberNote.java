/*
 * Represents a numbered note tied to one shape, with text and an anchor position, backed by a
 * native note in a view. create() makes the native note only while this object's ID is invalid,
 * binds to the returned ID and stores GUID, author and creation time as native properties.
 * CreateFromXML goes the other way: it builds the native note from XML and reads those properties
 * back. Text edits, image moves and XML export go straight to native calls keyed by this note's ID
 * and view.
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
 * Numbered note attached to a shape, native measure type MEASURE_SEQUENCE_NUMBER_NOTE.
 */
public class SequenceNumberNote extends Measure {

	// 关联图元ID
	private int firstShape;
	// 注释文字内容
	public String text;
	// 测量结束点
	private float anchorX;
	private float anchorY;

	/**
	 * -1 marks no linked shape; if never set, it is passed unchanged to native creation.
	 */
	public SequenceNumberNote() {
		firstShape = -1;
	}

	@Override
	protected void init() {
		super.init();
		setType(SShape.ShapeType.SHAPE_SEQUENCE_NUMBER_NOTE);
		setMeasureType(MEASURE_SEQUENCE_NUMBER_NOTE);
	}

	public int getFirstShape() {
		return firstShape;
	}

	public void setFirstShape(int firstShape) {
		this.firstShape = firstShape;
	}

	/**
	 * Asks native code for the current text first. A non-empty answer replaces the cached field;
	 * otherwise the value given to setText is returned. A view must be attached because getsView()
	 * is dereferenced.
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
	 * Native creation runs only when the measure type is MEASURE_SEQUENCE_NUMBER_NOTE and the ID
	 * is not yet valid, so a second call on a bound note goes straight to super.create(). The
	 * result is true only when native code returns a valid ID.
	 */
	@Override
	public boolean create() {
		boolean isSuccess = false;
		int firstShape = getFirstShape();
		// Text is taken through getText, so a value already held by native code wins over the
		// field.
		String text = getText();
		int measureType = getMeasureType();
		if (measureType == MEASURE_SEQUENCE_NUMBER_NOTE && !Natives.nativeIDValid(getID())) {
			int id = MeasureNatives.createSequenceNumberNote(firstShape, text,
					measureType, getAnchorX(), getAnchorY(), getsView()
							.getNativeViewID());
			if (Natives.nativeIDValid(id)) {
				setsView(getsView());
				InitNative(id);
				setID(id);
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			// GUID, author and creation time (pattern yyyy-MM-dd HH:mm:ss) are written as native
			// properties so CreateFromXML can read them back with the same keys and pattern.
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
	 * Null or empty XML returns null, and a failed native parse still returns a new note with no
	 * native binding. A non-null view is required whenever the XML is non-empty.
	 */
	public static SequenceNumberNote CreateFromXML(String xmlString, SView sview) {
		SequenceNumberNote sequenceNumberNote = null;
		if (xmlString != null && xmlString.length() > 0) {
			sequenceNumberNote = new SequenceNumberNote();
			int nativeViewID = sview.getNativeViewID();
			int id = ShapeNatives.CreateSequenceNoteFromXML(xmlString,
					nativeViewID);
			if (Natives.nativeIDValid(id)) {
				sequenceNumberNote.setsView(sview);
				sequenceNumberNote.InitNative(id);
				sequenceNumberNote.setID(id);
				String createTime = ShapeNatives.GetNoteProperty("CreateTime",
						sequenceNumberNote.getID(), sview.getNativeViewID());
				String userName = ShapeNatives.GetNoteProperty("UserName",
						sequenceNumberNote.getID(), sview.getNativeViewID());
				String guid = ShapeNatives.GetNoteProperty("Guid",
						sequenceNumberNote.getID(), sview.getNativeViewID());
				// create() sees the valid ID set above, so it skips native creation and keeps the
				// stored properties. The author, date and GUID read from the native note are then
				// copied onto the Java object.
				sequenceNumberNote.create();
				sequenceNumberNote.setAuthor(userName);
				sequenceNumberNote.setCreateDate(TimerHelper
						.getDateFromString(createTime, "yyyy-MM-dd HH:mm:ss"));
				sequenceNumberNote.setGUID(guid);
			}
		}
		return sequenceNumberNote;
	}

}
