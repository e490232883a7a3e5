/*
 * A voice annotation measure that ties a native note shape to a local audio file. create() makes
 * the native note at the anchor point, binds this object to the returned native ID and stamps the
 * Guid, UserName and CreateTime properties. setVoicefile then pushes the file's bytes as Base64
 * into the native "VoiceData" value once that ID is valid. createFromXml runs the reverse path: it
 * builds the native note from XML, reads back its properties and voice data, writes the data to a
 * .3gp file and points the note at it. delete removes that file before the base-class delete runs.
 */
package ht.svbase.note;

import android.os.Build;
import android.util.Base64;

import ht.svbase.measure.Measure;
import ht.svbase.model.SShape;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.Base64Helper;
import ht.svbase.util.FileHelper;
import ht.svbase.util.TimerHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceNote extends Measure {
	/**
	 * Filled from the native "Format" value in createFromXml; nothing in this class reads it.
	 */
	private String format;
	/**
	 * Local path of the audio file; delete uses it to remove the file from disk.
	 */
	private String voicefile;
	@Override
	protected void init() {
		// Base-class setup runs first, so the shape and measure types set next are not overwritten
		// by it.
		super.init();
		this.setType(SShape.ShapeType.SHAPE_VOICE_NOTE);
		this.setMeasureType(MEASURE_VOICE_NOTE);
	}
	/**
	 * The anchor is read by create() and passed to createVoiceNote; these setters only change the
	 * Java fields and send nothing to the native note.
	 */
	private float anchorX;
	@Override
	public float getAnchorX() {
		return anchorX;
	}
	@Override
	public void setAnchorX(float x) {
		anchorX = x;		
	}
	private float anchorY;
	@Override
	public float getAnchorY() {
		return anchorY;
	}
	@Override
	public void setAnchorY(float y) {
		anchorY = y;		
	}
	

	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getVoicefile() {
		return voicefile;
	}
	public void setVoicefile(String file) {
		voicefile = file;
		// Without a valid native ID only the path is stored, and no audio data reaches the native
		// side in this call.
		if (Natives.nativeIDValid(this.getID()))
		{
			FileHelper.checkPath(file);
			// The whole file is read and Base64-encoded on every call, so large recordings cost a
			// full read each time the path is set.
			ShapeNatives.SetVoiceNoteValue("VoiceData", getBase64Stringfromfile(file), this.getID(), this.getsView().getNativeViewID());
		}
	}
	@Override
	public boolean create() {
		boolean ret = false;
		// Native creation happens only while the ID is invalid, so a second call makes no second
		// native note. super.create() runs either way, and ret is true only when a note was made
		// in this call.
		if (!Natives.nativeIDValid(this.getID())) {		
			float anchorX =getAnchorX();
			float anchorY =getAnchorY(); 
			int nativeID = this.getsView().getNativeViewID();
			String filepath = this.getVoicefile();		
			int shapenativeid = MeasureNatives.createVoiceNote("voiceNote",this.getMeasureType(), anchorX,anchorY,nativeID);
			if (Natives.nativeIDValid(shapenativeid)){
				this.setsView(this.getsView());
				// The object is bound to the new ID before the properties are set, because every
				// SetNoteProperty call passes getID().
				this.InitNative(shapenativeid);
				this.setID(shapenativeid);
				ShapeNatives.SetNoteProperty("Guid", this.getGUID(), this.getID(), this.getsView().getNativeViewID());
				// UserName is the device model string from Build.MODEL.
				ShapeNatives.SetNoteProperty("UserName", android.os.Build.MODEL, this.getID(), this.getsView().getNativeViewID());
				// Stored with the same "yyyy-MM-dd HH:mm:ss" pattern that createFromXml uses to
				// parse it back.
				String CreateTime = TimerHelper.getCurrentTime("yyyy-MM-dd HH:mm:ss");
				ShapeNatives.SetNoteProperty("CreateTime", CreateTime, this.getID(), this.getsView().getNativeViewID());
				ret = true;
			}		

		}
		super.create();
		return ret;
	}
	/**
	 * Reads the whole file into memory and returns its Base64 text.
	 */
	public String getBase64Stringfromfile(String filepath){
		byte[] bytes = FileHelper.getByte(filepath);	
		String ret = Base64.encodeToString(bytes,Base64.DEFAULT);
		ret = Base64Helper.encode(bytes);
		return ret;
	}
	/**
	 * Decodes the Base64 text and writes the bytes to voicenote_<GUID>.3gp under the voice work
	 * path. Returns that path, or null for null or empty input. On a write error the stack trace
	 * is printed and the path is still returned.
	 */
	public String getFileFromBase64String(String datastr) {
		String fileString = null;
		if (datastr != null && datastr.length() > 0) {
			byte[] bytes = Base64Helper.decode(datastr);
			this.getsView().getParameters();
			// The file name depends on the GUID, so notes with the same GUID write to the same
			// file.
			fileString = String.format("%s/voicenote_%s.3gp",
					SViewParameters.getAppDefaultVoiceWorkPath(),
					this.getGUID());
			FileHelper.checkPath(fileString);
			try {
				FileOutputStream fout = new FileOutputStream(fileString);
				fout.write(bytes);
				fout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileString;
	}
	@Override
	public boolean delete(){
			boolean ret = false;
			if (this.getVoicefile() != null) {		
				File file = new File(this.getVoicefile());				
				if (file.isFile()) {		
					file.delete();
				}
			}
			super.delete();
		return ret;
	}
	/**
	 * Returns null for null or empty XML. If the native side gives back an invalid ID, the
	 * returned VoiceNote has no native binding.
	 */
	public static VoiceNote createFromXml(String xmldata,SView sview){
		VoiceNote ret = null;
		if (xmldata!=null&&xmldata.length() > 0) {
			ret = new VoiceNote();
			int id=ShapeNatives.CreateVoiceNoteFromXML(xmldata, sview.getNativeViewID());
			if (Natives.nativeIDValid(id)) {
				ret.setsView(sview);
				ret.InitNative(id);
				ret.setID(id);
				String guid = ShapeNatives.GetNoteProperty("Guid", ret.getID(), sview.getNativeViewID());
				String createdate = ShapeNatives.GetNoteProperty("CreateTime", ret.getID(), sview.getNativeViewID());
				String username = ShapeNatives.GetNoteProperty("UserName", ret.getID(), sview.getNativeViewID());
				String data = ShapeNatives.GetVoiceNoteValue("VoiceData", ret.getID(), sview.getNativeViewID());
				String format = ShapeNatives.GetVoiceNoteValue("Format", ret.getID(), sview.getNativeViewID());
				// The ID is already valid here, so create() skips native creation and does not
				// overwrite the Guid, UserName or CreateTime read above; only super.create() has
				// effect.
				ret.create();
				ret.setAuthor(username);
				ret.setCreateDate(TimerHelper.getDateFromString(createdate,"yyyy-MM-dd HH:mm:ss"));
				// The GUID must be set before getFileFromBase64String, because the output file
				// name is built from it.
				ret.setGUID(guid);			
				ret.setFormat(format);
				String path = ret.getFileFromBase64String(data);
				// path is null when the note has no voice data; voicefile then stays unset.
				if (path!=null) {
					
					// Because the ID is valid, this also sends the decoded bytes back to the
					// native VoiceData value.
					ret.setVoicefile(path);
				}
			}
		}
		return ret;
	}
}
