/*
 * Keeps one handler command for each measure type value, creating it on first use and reusing it
 * afterwards. start and startWithMeasure pick the handler, make it current, register it with the
 * view's command manager, attach a measure and execute it. start also builds a fresh measure for
 * the type and sets this manager as listener. closeCurrent, finishCurrent and reset end or drop
 * the active handler, and reset also closes and forgets the cached handlers. The frame must be set
 * first, since handlers and measures are built from its view.
 */
package ht.sview.measure;

import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureAngle;
import ht.svbase.measure.MeasureDistance;
import ht.svbase.measure.MeasureProperty;
import ht.svbase.model.SShape.ShapeType;
import ht.svbase.note.CommonNote;
import ht.svbase.note.SequenceNumberNote;
import ht.svbase.note.TextNote;
import ht.svbase.note.VoiceNote;
import ht.svbase.views.SView;
import ht.sview.frame.SViewFrame;
import ht.sview.measure.MeasureCommand.MeasureType;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class MeasureManager2 {
	/**
	 * Keyed by MeasureType.getValue(), so each value holds at most one handler; MEASURE_TEXT_NOTE
	 * and MEASURE_CT_TEXT_NOTE therefore get separate TextNoteCommand instances.
	 */
	private Map<Integer, MeasureCommand> handlers = new HashMap<Integer, MeasureCommand>();
	private MeasureCommand current = null;
	/**
	 * Set by each successful start, and returned to MEASURE_NONE only by reset.
	 */
	private MeasureCommand.MeasureType currentType = MeasureCommand.MeasureType.MEASURE_NONE;
	private SViewFrame frame = null;

	public MeasureCommand getCurrent() {
		return current;
	}

	public void setCurrent(MeasureCommand current) {
		this.current = current;
	}

	/**
	 * The handler stays cached in the map, so the next start of the same type reuses the closed
	 * instance.
	 */
	public void closeCurrent() {
		if (current != null) {
			current.close();
			current = null;
		}
	}

	public MeasureManager2(SViewFrame frame) {
		this.setFrame(frame);
	}

	/**
	 * On the first call the EditMeasureHandler constructor runs after the setSelShapeType call
	 * below and switches selection to measure-base shapes; on later calls the handler is reused,
	 * so note-base selection stays.
	 */
	public void startEditing() {
		SView view = this.getFrame().getSView();
		this.closeCurrent();
		view.getModelView()
				.setSelShapeType(ShapeType.SHAPE_NOTE_BASE);
		start(MeasureCommand.MeasureType.MEASURE_EDIT, 0);
	}

	public void reset() {
		// current is dropped without its own close; it is closed by the loop below only when it is
		// one of the cached handlers.
		current = null;
		this.currentType = MeasureType.MEASURE_NONE;
		for (Entry<Integer, MeasureCommand> entry : handlers.entrySet()) {
			MeasureCommand valueHandler = entry.getValue();
			// A handler whose toString equals this literal is left open, but handlers.clear()
			// still removes it from the map.
			if (valueHandler.toString().equals("MeasureModelPorpertyCommand")) {
			} else {
				valueHandler.close();
			}
		}
		handlers.clear();
	}

	/**
	 * dimension goes to Measure.setMeasureType, which is the int type that PropertyMeasureHandler
	 * dispatches on, for example Measure.MEASURE_TYPE_PNT_COORD. It is separate from the
	 * MeasureType enum, which only picks the handler and measure class.
	 */
	public void start(MeasureCommand.MeasureType measureType, int dimension) {
		current = getOrCreateHandler(measureType);
		if (current != null) {
			currentType = measureType;
			this.getFrame().getSView().getCommandManager().addCommand(current);
			Measure measure = createMeasure(measureType);
			measure.setMeasureType(dimension);
			current.setMeasure(measure);
			current.setListener(this);
			current.execute();
		}
	}

	/**
	 * Maps the enum to a concrete measure class. For example, MEASURE_LENGTH gets a
	 * MeasureDistance even though its handler is a ShapeMeasureTool. The default branch means
	 * measure is never null here, so setsView runs for every type.
	 */
	private Measure createMeasure(MeasureCommand.MeasureType measureType) {
		Measure measure = null;
		switch (measureType) {
		case MEASURE_DISTANCE:
		case MEASURE_LENGTH:
			measure = new MeasureDistance();
			break;
		case MEASURE_ANGLE:
			measure = new MeasureAngle();
			break;
		case MEASURE_PROPERTY: // 属性
		case MEASURE_PROPERTYNew: // 属性
		case MEASURE_VOLUME: // 体积
			measure = new MeasureProperty();
			break;
		case MEASURE_TEXT_NOTE:
		case MEASURE_CT_TEXT_NOTE:
			measure = new TextNote();
			break;
		case MEASURE_VOICE_NOTE: // 语音批注
			measure = new VoiceNote();
			break;
		case MEASURE_SEQUENCE_NUM:// 序号批注
			measure = new SequenceNumberNote();
			break;
		case MEASURE_COMMON_NOTE:
			// CommonNote takes the view in its constructor; setsView below sets it again like
			// every other measure.
			measure = new CommonNote(this.frame.getSView());
			break;
		case MEASURE_EDIT:
			measure = new Measure();
			break;
		default: // types without their own case, such as diameter and radius, get the base measure
			measure = new Measure();
			break;
		}
		if (null != measure) {
			measure.setsView(this.getFrame().getSView());
		}
		return measure;
	}

	/**
	 * Unlike start, this neither calls setListener nor sets a dimension, so the caller's measure
	 * is used with whatever type it already carries.
	 */
	public void startWithMeasure(MeasureCommand.MeasureType measureType,
			Measure measure) {
		SView view = this.getFrame().getSView();
		current = getOrCreateHandler(measureType);
		if (current != null) {
			currentType = measureType;
			view.getCommandManager().addCommand(current);
			current.setMeasure(measure);
			current.execute();
		}
	}

	public MeasureCommand.MeasureType getMeasureType() {
		return currentType;
	}

	/**
	 * Only asks the handler to cancel; current and currentType keep their values until
	 * closeCurrent or reset.
	 */
	public void finishCurrent() {
		if (current != null) {
			current.onCancel();
		}
	}

	/**
	 * Creates a handler only when its key is empty. MEASURE_PROPERTYNew and MEASURE_VOLUME both
	 * use MeasurePropertyTool but get separate instances under their own keys. MEASURE_DIAMETER
	 * maps to SimpleMeasureTool and MEASURE_RADIUS to MeasureEditCommand.
	 */
	private MeasureCommand getOrCreateHandler(MeasureType measureType) {
		SViewFrame frame = this.getFrame();
		switch (measureType) {
		case MEASURE_ANGLE:
			if (handlers.get(MeasureType.MEASURE_ANGLE.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_ANGLE.getValue(),
						new AngleMeasureTool(frame));
			}
			break;
		case MEASURE_PROPERTY:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_PROPERTY.getValue(),
						new PropertyMeasureHandler(frame));
			}
			break;
		case MEASURE_PROPERTYNew:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_PROPERTYNew.getValue(),
						new MeasurePropertyTool(frame));
			}
			break;
		case MEASURE_VOLUME:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_VOLUME.getValue(),
						new MeasurePropertyTool(frame));
			}
			break;
		case MEASURE_TEXT_NOTE:
		case MEASURE_CT_TEXT_NOTE:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(measureType.getValue(),
						new TextNoteCommand(frame));
			}
			break;
		case MEASURE_VOICE_NOTE:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_VOICE_NOTE.getValue(),
						new VoiceNoteMeasure(frame));
			}
			break;
		case MEASURE_SEQUENCE_NUM:
			if (handlers.get(measureType.getValue()) == null) {
				// 序号批注
				handlers.put(MeasureType.MEASURE_SEQUENCE_NUM.getValue(),
						new SequenceNumberCommand(frame));
			}
			break;
		case MEASURE_COMMON_NOTE:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_COMMON_NOTE.getValue(),
						new ht.sview.repair.HotSpotTouchHandler(frame));
			}
			break;
		case MEASURE_EDIT:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_EDIT.getValue(),
						new EditMeasureHandler(frame));
			}
			break;
		case MEASURE_LENGTH:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_LENGTH.getValue(),
						new ShapeMeasureTool(frame));
			}
			break;
		case MEASURE_DIAMETER:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_DIAMETER.getValue(),
						new SimpleMeasureTool(frame));
			}
			break;
		case MEASURE_RADIUS:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(MeasureType.MEASURE_RADIUS.getValue(),
						new MeasureEditCommand(frame));
			}
			break;
		// Types without their own case get a DistanceMeasureTool under their own key.
		default:
			if (handlers.get(measureType.getValue()) == null) {
				handlers.put(measureType.getValue(),
						new DistanceMeasureTool(frame));
			}
			break;
		}
		// Every branch stores under the same key that is read here, so this returns the cached or
		// just-created handler.
		return handlers.get(measureType.getValue());
	}

	public SViewFrame getFrame() {
		return frame;
	}

	public void setFrame(SViewFrame frame) {
		this.frame = frame;
	}
}
