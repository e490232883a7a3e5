/*
 * Writes model data to a stream as indented UTF-8 XML through an Android pull serializer, and
 * copies in the XML string each text note already holds. Calls must follow the order of the
 * document: the constructor opens the document, SerializSVLRootNode opens SVL and Model after an
 * empty Header, the note methods follow, endRootNode closes Model and SVL, and Output ends the
 * document and closes the stream. Each note's string is parsed into a DOM by string2Document and
 * replayed element by element by serailizeNode into the shared serializer. ModelXmlUnserializer
 * reads the public name constants, so both classes use the same tag names.
 */
package ht.svbase.model.io;

import android.annotation.SuppressLint;
import android.util.Xml;

import ht.svbase.model.SPoint;
import ht.svbase.note.TextNote;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ModelXmlSerializer {
	/**
	 * The one writer that every method appends to; it is created in the constructor and never
	 * replaced.
	 */
	XmlSerializer serializer = null;
	/**
	 * The stream the serializer writes into; only Output closes it.
	 */
	OutputStream outputStream = null;
	SPoint todoTmpPoint = new SPoint();

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private boolean useColorRGBNodeType = true; // whether to use <Color
												// R="255.0" G="0.0" B="0.0" />
	private boolean usePointXYZNodeType = true; // <Point X="0" Y="-0.37"
												// Z="0.93562" />

	public ModelXmlSerializer(OutputStream outputStream)
			throws IllegalArgumentException, IllegalStateException, IOException {
		this.outputStream = outputStream;
		serializer = Xml.newSerializer();
		// The output is UTF-8, and the XML declaration written below names the same encoding, so
		// the two match.
		serializer.setOutput(this.outputStream, "utf-8");
		// Turns on indented output through the standard xmlpull feature name.
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			
		// Writes the XML declaration with standalone set to yes; every later tag must come after
		// it, so the constructor runs before any other call.
		serializer.startDocument("utf-8", true);
	}

	/**
	 * Leaves SVL and Model open so that notes can be written inside Model; endRootNode must be
	 * called later to close them in reverse order.
	 */
	public void SerializSVLRootNode() throws IllegalArgumentException,
			IllegalStateException, IOException {
		serializer.startTag(null, Serializer_XML_Element_SVL);
		serializer.startTag(null, Serializer_XML_Element_Header);
		// Version, Author and Created are written as empty elements with no text.
		serializer.startTag(null, Serializer_XML_Element_Version);
		serializer.endTag(null, Serializer_XML_Element_Version);
		serializer.startTag(null, Serializer_XML_Element_Author);
		serializer.endTag(null, Serializer_XML_Element_Author);
		serializer.startTag(null, Serializer_XML_Element_Created);
		serializer.endTag(null, Serializer_XML_Element_Created);

		// Generator is the only header element that holds text, a fixed name.
		serializer.startTag(null, Serializer_XML_Element_Generator);
		serializer.text("SView for Android");
		serializer.endTag(null, Serializer_XML_Element_Generator);

		serializer.endTag(null, Serializer_XML_Element_Header);

		serializer.startTag(null, Serializer_XML_Element_Model);
		// The ID, Type and Uri attributes are written with empty values; a pull serializer takes
		// attributes only right after startTag, so nothing else may be written before them.
		serializer.attribute(null, Serializer_XML_Attribute_ID, "");
		serializer.attribute(null, Serializer_XML_Attribute_Type, "");
		serializer.attribute(null, Serializer_XML_Attribute_URI, "");

	}

	/**
	 * Closes Model and then SVL, the reverse of the order SerializSVLRootNode opened them; any
	 * error is printed and not rethrown, so the caller is not told of a failure here.
	 */
	public void endRootNode() {
		try {
			serializer.endTag(null, Serializer_XML_Element_Model);
			serializer.endTag(null, Serializer_XML_Element_SVL);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * endDocument closes any start tags still open and flushes the output before the stream is
	 * closed; the serializer is not usable after this.
	 */
	public void Output() throws IllegalArgumentException, IllegalStateException,
			IOException {
		serializer.endDocument();
		outputStream.close();
	}

	/**
	 * Writes one outer Notes element and, for each non-null note, an inner Notes element that
	 * holds that note's replayed XML, so three notes give three inner Notes inside one outer
	 * Notes. Null entries are skipped, an empty collection gives an empty Notes element, and a
	 * null collection throws NullPointerException at the loop.
	 */
	@SuppressLint("SimpleDateFormat")
	public void SerializAllTextNote(Collection<TextNote> notes)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag(null, Serializer_XML_Element_Notes);
		for (TextNote textNote : notes) {
			if (textNote != null) {
				serializer.startTag(null, Serializer_XML_Element_Notes);
				SerializOneTextNote(textNote);
				serializer.endTag(null, Serializer_XML_Element_Notes);
				
			}

		}

		serializer.endTag(null, Serializer_XML_Element_Notes);
		
	}
	/**
	 * Writes each note's XML at the current position with no wrapping element; a null list writes
	 * nothing, and SerializOneTextNote skips null entries.
	 */
	public void serializetetNotes(List<TextNote> notes) throws IllegalArgumentException,
			IllegalStateException, IOException {
		if(notes != null){
			for (TextNote textNote : notes) {
				SerializOneTextNote(textNote);
			}
		}
		
	}

	/**
	 * Returns false only for a null note; when the stored string is null or can't be parsed,
	 * nothing is written and the method still returns true.
	 */
	public boolean SerializOneTextNote(TextNote textNote)
			throws IllegalArgumentException, IllegalStateException, IOException {
		if (textNote == null) {
			return false;
		}
		String xmlValue = textNote.getXMLValue();
		if (xmlValue != null) {
			Document doc = string2Document(xmlValue);
			if (doc != null) {
				serailizeNode(doc.getDocumentElement());
			}

		}
		return true;
	}

	/**
	 * 字符串转换成xml对象
	 * 
	 * @param xmlString
	 *            xml字符串
	 * @return xml对象
	 */
	// string要转换成xml，需要引入org.xml.sax包
	public Document string2Document(String xmlString) {
		// Returns null when the input is null or parsing fails; configuration, parse and I/O
		// errors are printed, not thrown, so callers must check for null.
		Document doc = null;
		StringReader sr = null;
		if (xmlString != null) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = null;
			try {
				db = dbf.newDocumentBuilder();
				sr = new StringReader(xmlString);
				InputSource is = new InputSource(sr);
				doc = db.parse(is);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The reader is closed in finally, so it is released whether parsing succeeds or
				// fails.
				if (sr != null){
					sr.close();
				}
			}
		}
		return doc;
	}

	/**
	 * 递归写出节点及其属性、文本和子节点
	 */
	public void serailizeNode(Node node) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// The DOM node name is used as the tag name with no namespace, and the endTag at the end
		// of this method must close the same name.
		serializer.startTag(null, node.getNodeName());
		NamedNodeMap nnm = node.getAttributes();
		// Attributes whose name or value is null are skipped; getAttributes returns a map only for
		// elements.
		if (nnm != null) {
			for (int j = 0; j < nnm.getLength(); j++) {
				Node tmpAttris = nnm.item(j);
				String tname = tmpAttris.getNodeName();
				String tvalue = tmpAttris.getNodeValue();
				if (tname != null && tvalue != null) {
					serializer.attribute(null, tname, tvalue);
				}
			}
		}
		NodeList childList = node.getChildNodes();
		// Text and CDATA children are both written through text(), so a CDATA section comes out as
		// escaped plain text. Element children recurse depth first, and other node types such as
		// comments are dropped.
		for (int i = 0; i < childList.getLength(); i++) {
			Node n = childList.item(i);
			if (n.getNodeType() == Node.TEXT_NODE
					|| n.getNodeType() == Node.CDATA_SECTION_NODE) {
				serializer.text(n.getNodeValue());
			} else if (n.getNodeType() == Node.ELEMENT_NODE) {
				this.serailizeNode(n);
			}
		}

		serializer.endTag(null, node.getNodeName());
	}

	/**
	 * ModelXmlUnserializer looks up Model, Notes, TextNote, Attribute, Key, Value, X, Y and Z by
	 * these constants, so changing a value here changes what both classes read and write.
	 */
	public static final String Serializer_XML_Element_SVL = "SVL";
	public static final String Serializer_XML_Element_Header = "Header";
	public static final String Serializer_XML_Element_Version = "Version";
	public static final String Serializer_XML_Element_Generator = "Generator";

	public static final String Serializer_XML_Element_Author = "Author";
	public static final String Serializer_XML_Element_Created = "Created";

	public static final String Serializer_XML_Element_Model = "Model";
	public static final String Serializer_XML_Element_Attributes = "Attributes";
	public static final String Serializer_XML_Element_Attribute = "Attribute";

	/**
	 * Used both for the outer list element and for each note's wrapper in SerializAllTextNote.
	 */
	public static final String Serializer_XML_Element_Notes = "Notes";
	public static final String Serializer_XML_Element_TextNote = "TextNote";
	public static final String Serializer_XML_Element_TextStyle = "TextStyle";
	public static final String Serializer_XML_Element_Location = "Location";
	public static final String Serializer_XML_Element_Point = "Point";
	public static final String Serializer_XML_Element_Direction = "Direction";
	public static final String Serializer_XML_Element_Rotation = "Rotation";
	public static final String Serializer_XML_Element_LineSpacing = "LineSpacing";
	public static final String Serializer_XML_Element_OuterBox = "OuterBox";
	public static final String Serializer_XML_Element_CharHeight = "CharHeight";
	public static final String Serializer_XML_Element_ExtendLines = "ExtendLines";
	public static final String Serializer_XML_Element_Leaders = "Leaders";
	public static final String Serializer_XML_Element_Leader = "Leader";
	public static final String Serializer_XML_Element_Terminator = "Terminator";

	public static final String Serializer_XML_Element_Font = "Font";
	public static final String Serializer_XML_Element_Text = "Text";

	public static final String Serializer_XML_Element_Polyline = "Polyline";
	public static final String Serializer_XML_Element_Color = "Color";

	public static final String Serializer_XML_Element_User = "User";
	public static final String Serializer_XML_Element_Users = "Users";
	public static final String Serializer_XML_Element_ProjectMatrix = "ProjectMatrix";

	public static final String Serializer_XML_Attribute_IsFix = "IsFix";
	public static final String Serializer_XML_Attribute_UserID = "UserID";
	public static final String Serializer_XML_Element_UsageType = "UsageType";
	public static final String Serializer_XML_Element_CompositeText = "CompositeText";
	public static final String Serializer_XML_Element_CompositeTexts = "CompositeTexts";

	public static final String Serializer_XML_Element_Texts = "Texts";

	public static final String Serializer_XML_Attribute_ID = "ID";
	public static final String Serializer_XML_Attribute_Type = "Type";
	/**
	 * The value is spelled Uri, so files carry the attribute Uri, not URI.
	 */
	public static final String Serializer_XML_Attribute_URI = "Uri";
	public static final String Serializer_XML_Attribute_Key = "Key";
	public static final String Serializer_XML_Attribute_Name = "Name";
	public static final String Serializer_XML_Attribute_Value = "Value";
	public static final String Serializer_XML_Attribute_X = "X";
	public static final String Serializer_XML_Attribute_Y = "Y";
	public static final String Serializer_XML_Attribute_Z = "Z";
	public static final String Serializer_XML_Attribute_IsParallelScreen = "IsParallelScreen";
	public static final String Serializer_XML_Attribute_Visible = "Visible";
	public static final String Serializer_XML_Attribute_Width = "Width";
	public static final String Serializer_XML_Attribute_Height = "Height";

	public static final String Serializer_XML_Attribute_R = "R";
	public static final String Serializer_XML_Attribute_G = "G";
	public static final String Serializer_XML_Attribute_B = "B";

	public static final String Serializer_XML_Attribute_Created = "Created";
}
