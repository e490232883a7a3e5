/*
 * Runs the three-stage angle measurement (line-line, line-face or face-face) on a 3D view, chosen
 * by the current Measure's type. Input comes in two ways: onTouchHandle passes raw MotionEvents to
 * the handle*Touch methods, and the selector listener passes tap-up points to the handle*Click
 * methods. Both ways share the inherited state counter. State 0 picks the first shape, state 1
 * picks the second, and state 2 takes an anchor point and creates the native measurement. Each
 * step posts a hint message to UIHelper.mHandler. close() clears both highlights and resets state,
 * and the finish methods call it after a measurement is created.
 */
package ht.sview.measure;

import android.view.MotionEvent;

import ht.svbase.command.ESelector;
import ht.svbase.macro.MacroFactory;
import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureAngle;
import ht.svbase.model.SGeoAttribute;
import ht.svbase.model.SShape;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.frame.SViewFrame;

/**
 * 角度测量
 */
public class AngleMeasureTool extends MeasureCommand {
    /**
     * Listener registered on the view's selector in the constructor. It first gives the inherited
     * handleTouchEvent a chance to consume the event. Otherwise it routes tap-ups to the click
     * handlers and uses moves to preselect shapes.
     */
    private ESelector.onListener selectorListener = new ESelector.onListener() {

        // Raw screen position of the previous DOWN or MOVE event; MOVE subtracts it to get the
        // per-event drag delta.
        float lastRawX;
        float lastRawY;

        @Override
        public boolean onHandle(Object sender, ESelector.ESelectorEvent event) {
            // Only a result of 1 from handleTouchEvent, or an ACTION_UP on one of the three angle
            // types, makes onHandle report the event as consumed.
            boolean handled = false;
            MotionEvent motionEvent = event.getMotionEvent();
            if (handleTouchEvent(sender, motionEvent) == 1)
                handled = true;
            else {
                // Without a current measure the event is left unhandled and no pick happens.
                Measure measure = getMeasure();
                if (measure != null) {
                    int measureType = measure.getMeasureType();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // The start point is stored so the first MOVE measures its delta from
                            // the press point.
                            lastRawX = motionEvent.getRawX();
                            lastRawY = motionEvent.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:

                            // Selection coordinates are floats truncated to int, e.g. 120.7
                            // becomes 120. A measure of any other type falls through with handled
                            // still false.
                            if (measureType == Measure.MEASURE_TYPE_LINE_LINE_ANGLE) {
                                handleLineLineClick((int) event.getSelX(), (int) event.getSelY());
                                handled = true;
                            } else if (measureType == Measure.MEASURE_TYPE_LINE_FACE_ANGLE) {
                                handleLineFaceClick((int) event.getSelX(), (int) event.getSelY());
                                handled = true;
                            } else if (measureType == Measure.MEASURE_TYPE_FACE_FACE_ANGLE) {
                                handleFaceFaceClick((int) event.getSelX(), (int) event.getSelY());
                                handled = true;
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The delta is from the previous event rather than from the press
                            // point, because lastRawX and lastRawY are overwritten on every MOVE.
                            float dx = motionEvent.getRawX() - lastRawX;
                            float dy = motionEvent.getRawY() - lastRawY;
                            lastRawX = motionEvent.getRawX();
                            lastRawY = motionEvent.getRawY();
                            // The signed deltas are compared, so a pick runs when either one is
                            // below 2. For example, dx=5, dy=1 picks, and dx=-10, dy=10 also picks
                            // because -10 < 2.
                            if (dx < 2 || dy < 2) {
                                getView().priSelectShape((int) event.getSelX(), (int) event.getSelY());
                            }
                            break;
                    }
                }
            }
            return handled;
        }
    };

    /**
     * Field initializers run before this body, so selectorListener already exists when it is
     * registered below.
     */
    public AngleMeasureTool(SViewFrame sViewFrame) {
        super(sViewFrame);
        setMeasureType(MeasureType.MEASURE_ANGLE);
        getSelector(sViewFrame.getSView()).setOnListener(selectorListener);
    }

    @Override
    protected void onAsyncExecute(String... strings) {
        // Posts the prompt for the first pick: a first line for line-line, a line for line-face,
        // and a face for face-face. getMeasure() is not null-checked here.
        int measureType = getMeasure().getMeasureType();
        if (measureType == Measure.MEASURE_TYPE_LINE_LINE_ANGLE) {
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_FRIST_SHAPE_LINE);
        } else if (measureType == Measure.MEASURE_TYPE_LINE_FACE_ANGLE) {
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_LINE);
        } else if (measureType == Measure.MEASURE_TYPE_FACE_FACE_ANGLE) {
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
        }
    }

    @Override
    public void close() {
        // The highlights are cleared and state zeroed before the superclass closes the command,
        // while getMeasure() can still return the angle whose shape ids are needed.
        resetPreSelect();
        super.close();
    }

    /**
     * Sets state back to 0 and removes the preselect highlight from both stored shape ids. Its
     * three branches do the same work for the three angle types, and a measure that is not a
     * MeasureAngle only gets the state reset.
     */
    private void resetPreSelect() {
        Measure measure = getMeasure();
        state = 0;
        if (measure != null) {
            int measureType = measure.getMeasureType();
            // The shape ids are whatever setFirstShape and setSecondShape last stored, so both are
            // unhighlighted even if only one pick was made before closing.
            if (measureType == Measure.MEASURE_TYPE_LINE_LINE_ANGLE && measure instanceof MeasureAngle) {
                MeasureAngle angle = (MeasureAngle) measure;
                int firstShape = angle.getFirstShape();
                int secondShape = angle.getSecondShape();
                getView().preSelect(firstShape, false);
                getView().preSelect(secondShape, false);
            } else if (measureType == Measure.MEASURE_TYPE_LINE_FACE_ANGLE && measure instanceof MeasureAngle) {
                MeasureAngle angle = (MeasureAngle) measure;
                int firstShape = angle.getFirstShape();
                int secondShape = angle.getSecondShape();
                getView().preSelect(firstShape, false);
                getView().preSelect(secondShape, false);
            } else if (measureType == Measure.MEASURE_TYPE_FACE_FACE_ANGLE && measure instanceof MeasureAngle) {
                MeasureAngle angle = (MeasureAngle) measure;
                int firstShape = angle.getFirstShape();
                int secondShape = angle.getSecondShape();
                getView().preSelect(firstShape, false);
                getView().preSelect(secondShape, false);
            }
        }
    }

    @Override
    public boolean onTouchHandle(Object sender, MotionEvent motionEvent) {
        // A result of 2 means the event is declined outright, and 1 means it was consumed. Any
        // other value falls through to the angle state machine.
        int touchResult = handleTouchEvent(sender, motionEvent);
        if (touchResult == 1)
            return true;
        else if (touchResult == 2)
            return false;
        Measure measure = getMeasure();
        if (measure == null)
            return false;
        // Returns true once the event reaches an angle type's handler, whether or not that handler
        // picked anything. It returns false for other measure types.
        int measureType = measure.getMeasureType();
        if (measureType == Measure.MEASURE_TYPE_LINE_LINE_ANGLE) {
            handleLineLineTouch(motionEvent);
        } else if (measureType == Measure.MEASURE_TYPE_LINE_FACE_ANGLE) {
            handleLineFaceTouch(motionEvent);
        } else if (measureType == Measure.MEASURE_TYPE_FACE_FACE_ANGLE) {
            handleFaceFaceTouch(motionEvent);
        } else
            return false;
        return true;
    }

    /**
     * 线线touch事件
     *
     * @param motionEvent MotionEvent
     */
    private void handleLineLineTouch(MotionEvent motionEvent) {
        // Dispatches by the shared state. Each pick advances state by one only when a shape is
        // hit, so a miss keeps the same step for the next touch.
        if (state == 0) {
            //锁定第一条线
            pickFirstLine(motionEvent);
        } else if (state == 1) {
            //锁定第二条线
            pickSecondLine(motionEvent);
        } else if (state == 2) {
            //完成画线线角度：生成对应的线线角度对象
            finishLineLine(motionEvent);
        }
    }

    /**
     * Click counterpart of handleLineLineTouch. It uses the selector's integer point instead of
     * the MotionEvent's view coordinates and goes through the same states.
     */
    private void handleLineLineClick(int x, int y) {
        if (state == 0) {
            //锁定第一条线
            pickFirstLineAt(x, y);
        } else if (state == 1) {
            //锁定第二条线
            pickSecondLineAt(x, y);
        } else if (state == 2) {
            //完成画线线角度：生成对应的线线角度对象
            finishLineLineAt(x, y);
        }
    }

    /**
     * 线面touch事件
     *
     * @param motionEvent MotionEvent
     */
    private void handleLineFaceTouch(MotionEvent motionEvent) {
        // Same three-step flow as line-line, except the second pick looks for a face instead of an
        // edge.
        if (state == 0) {
            //锁定第一条边线
            pickFirstEdge(motionEvent);
        } else if (state == 1) {
            //锁定第二个面
            pickSecondFace(motionEvent);
        } else if (state == 2) {
            //完成画线面角度：生成对应的线面角度对象
            finishLineFace(motionEvent);
        }
    }

    /**
     * Click counterpart of handleLineFaceTouch, driven by the integer selector point.
     */
    private void handleLineFaceClick(int x, int y) {
        if (state == 0) {
            //锁定第一条边线
            pickFirstEdgeAt(x, y);
        } else if (state == 1) {
            //锁定第二个面
            pickSecondFaceAt(x, y);
        } else if (state == 2) {
            //完成画线面角度：生成对应的线面角度对象
            finishLineFaceAt(x, y);
        }
    }

    /**
     * 面面touch事件
     *
     * @param motionEvent MotionEvent
     */
    private void handleFaceFaceTouch(MotionEvent motionEvent) {
        // Face-face flow: both picks look for faces, then state 2 creates the measurement.
        if (state == 0) {
            //锁定第一个面
            pickFirstFace(motionEvent);
        } else if (state == 1) {
            //锁定第二个面
            pickSecondFaceOnFace(motionEvent);
        } else if (state == 2) {
            //完成画面面角度：生成对应的面面角度对象
            finishFaceFace(motionEvent);
        }
    }

    /**
     * Click counterpart of handleFaceFaceTouch, driven by the integer selector point.
     */
    private void handleFaceFaceClick(int x, int y) {
        if (state == 0) {
            //锁定第一个面
            pickFirstFaceAt(x, y);
        } else if (state == 1) {
            //锁定第二个面
            pickSecondFaceOnFaceAt(x, y);
        } else if (state == 2) {
            //完成画面面角度：生成对应的面面角度对象
            finishFaceFaceAt(x, y);
        }
    }

    /**
     * 线线测量：拾取第一条线
     *
     * @param motionEvent MotionEvent
     */
    private void pickFirstLine(MotionEvent motionEvent) {
        // The cast assumes the current measure is a MeasureAngle. onTouchHandle only reaches here
        // after checking for a line-line angle type.
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE) {
            float tempX = motionEvent.getX();
            float tempY = motionEvent.getY();
            // Asks the native layer for an edge under the view-relative touch point in the view
            // given by getNativeViewID, with the geometry attribute left as unknown.
            int id = ShapeNatives.selectShape(tempX, tempY, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取线的坐标0");
            // A return of -1 means nothing of the requested shape type was under the point.
            // state is then unchanged, so the next tap retries the same step.
            if (id != -1) {// 线被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_LINE);
                getView().preSelect(id, true);
                // The id is stored before state advances. resetPreSelect later reads it back
                // to clear the highlight.
                angle.setFirstShape(id);
                ++state;
            }
        }
    }

    /**
     * Same pick as pickFirstLine, but at the integer selector point from a tap-up.
     */
    private void pickFirstLineAt(int x, int y) {
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE) {
            int id = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取线的坐标0");
            if (id != -1) {// 线被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_LINE);
                getView().preSelect(id, true);
                angle.setFirstShape(id);
                ++state;
            }
        }
    }

    /**
     * 线线测量：拾取第二条线
     *
     * @param motionEvent MotionEvent
     */
    private void pickSecondLine(MotionEvent motionEvent) {
        // Second edge of a line-line angle. On a hit it highlights the edge, stores it as the
        // second shape and moves state to 2, so the next touch sets the anchor.
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE) {
            float tempX = motionEvent.getX();
            float tempY = motionEvent.getY();
            int id = ShapeNatives.selectShape(tempX, tempY, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取线的坐标1");
            if (id != -1) {// 线被选中
                // The show-result hint is sent after every second pick, whatever the angle type.
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
                getView().preSelect(id, true);
                angle.setSecondShape(id);
                ++state;
            }
        }
    }

    /**
     * Integer-point variant of pickSecondLine; the behaviour is identical.
     */
    private void pickSecondLineAt(int x, int y) {
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE) {
            int id = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取线的坐标1");
            if (id != -1) {// 线被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
                getView().preSelect(id, true);
                angle.setSecondShape(id);
                ++state;
            }
        }
    }

    /**
     * Completes a line-line angle from a tap-up. The tap point becomes the anchor, then the native
     * object is created.
     */
    private void finishLineLineAt(int x, int y) {
        Log.Err("开始画线线角度");
        MeasureAngle angle = (MeasureAngle) getMeasure();
        // The anchor must be set before create(), because the native object is built from the
        // stored shapes and this point.
        angle.setAnchorX(x);
        angle.setAnchorY(y);
        // If creation fails, the method returns without closing or resetting. state stays at
        // 2, so the next tap retries creation with a new anchor and the same two shapes.
        if (angle.create()) {
            Log.Err("native端对象创建成功");
            // On success the measurement is recorded as a macro, state is reset and the hint is
            // cancelled, and then the measure is added to the command's list.
            MacroFactory.addMeasureMacro(getView(), angle);
            state = 0;
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
            addMeasure(angle);
        } else {
            showError(angle);
            return;
        }
        // The type is read before close() so the value passed to notifyListener does not depend on
        // what close() does to the measure.
        int measureType = angle.getMeasureType();
        // close() runs resetPreSelect, which unhighlights both picked shapes and sets state to 0
        // again.
        close();
        notifyListener(measureType);
    }

    /**
     * 线线测量完成
     *
     * @param motionEvent MotionEvent
     */
    private void finishLineLine(MotionEvent motionEvent) {
        // Touch variant of finishLineLineAt. The anchor comes from the MotionEvent's view
        // coordinates instead of the selector point.
        Log.Err("开始画线线角度");
        MeasureAngle angle = (MeasureAngle) getMeasure();
        // On failure showError reports the problem and state stays at 2, so both highlights remain
        // and the next touch retries with a new anchor.
        angle.setAnchorX(motionEvent.getX());
        angle.setAnchorY(motionEvent.getY());
        if (angle.create()) {
            Log.Err("native端对象创建成功");
            MacroFactory.addMeasureMacro(getView(), angle);
            state = 0;
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
            addMeasure(angle);
        } else {
            showError(angle);
            return;
        }
        int measureType = angle.getMeasureType();
        close();
        notifyListener(measureType);
    }

    /**
     * 线面测量：锁定第一条边线
     *
     * @param motionEvent MotionEvent
     */
    private void pickFirstEdge(MotionEvent motionEvent) {
        // First pick of a line-face angle: an edge. The follow-up hint asks for a face.
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE) {
            float tempX = motionEvent.getX();
            float tempY = motionEvent.getY();
            // Same native edge query as in the line-line picks; a result of -1 leaves state at 0.
            int id = ShapeNatives.selectShape(tempX, tempY, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取线的坐标2");
            if (id != -1) {// 线被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
                getView().preSelect(id, true);
                angle.setFirstShape(id);
                ++state;
            }
        }
    }

    /**
     * Integer-point variant of pickFirstEdge from a tap-up.
     */
    private void pickFirstEdgeAt(int x, int y) {
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE) {
            int id = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取线的坐标2");

            if (id != -1) {// 线被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
                getView().preSelect(id, true);
                angle.setFirstShape(id);
                ++state;
            }
        }
    }

    /**
     * 线面测量：锁定第二个面
     *
     * @param motionEvent MotionEvent
     */
    private void pickSecondFace(MotionEvent motionEvent) {
        // Second pick of a line-face angle. It queries for a face, and on a hit advances state to
        // 2 and prompts for the result.
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE) {
            float tempX = motionEvent.getX();
            float tempY = motionEvent.getY();
            // The face shape type is passed here, so an edge under the point is not returned for
            // this step.
            int id = ShapeNatives.selectShape(tempX, tempY, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取面的坐标2");
            if (id != -1) {// 面被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
                getView().preSelect(id, true);
                angle.setSecondShape(id);
                ++state;
            }
        }
    }

    /**
     * Integer-point variant of pickSecondFace.
     */
    private void pickSecondFaceAt(int x, int y) {
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE) {
            int id = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取面的坐标2");
            if (id != -1) {// 面被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
                getView().preSelect(id, true);
                angle.setSecondShape(id);
                ++state;
            }
        }
    }

    /**
     * 线面测量完成
     *
     * @param motionEvent MotionEvent
     */
    private void finishLineFace(MotionEvent motionEvent) {
        // Completes a line-face angle from a touch. It follows the same success and failure path
        // as finishLineLine: on failure state stays at 2 and nothing is closed.
        Log.Err("开始画线面角度");
        MeasureAngle angle = (MeasureAngle) getMeasure();
        angle.setAnchorX(motionEvent.getX());
        angle.setAnchorY(motionEvent.getY());
        if (angle.create()) {
            Log.Err("native端对象创建成功");
            MacroFactory.addMeasureMacro(getView(), angle);
            state = 0;
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
            addMeasure(angle);
        } else {
            showError(angle);
            return;
        }
        int measureType = angle.getMeasureType();
        close();
        notifyListener(measureType);
    }

    /**
     * Tap-up variant of finishLineFace, with the anchor taken from the integer selector point.
     */
    private void finishLineFaceAt(int x, int y) {
        Log.Err("开始画线面角度");
        MeasureAngle angle = (MeasureAngle) getMeasure();
        angle.setAnchorX(x);
        angle.setAnchorY(y);
        if (angle.create()) {
            Log.Err("native端对象创建成功");
            MacroFactory.addMeasureMacro(getView(), angle);
            state = 0;
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
            addMeasure(angle);
        } else {
            showError(angle);
            return;
        }
        int measureType = angle.getMeasureType();
        close();
        notifyListener(measureType);
    }

    /**
     * 面面测量：锁定第一个面
     *
     * @param motionEvent MotionEvent
     */
    private void pickFirstFace(MotionEvent motionEvent) {
        // First pick of a face-face angle. A face hit highlights it, stores it as the first shape
        // and prompts for the second face.
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE) {
            float tempX = motionEvent.getX();
            float tempY = motionEvent.getY();
            int id = ShapeNatives.selectShape(tempX, tempY, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取面的坐标3");
            if (id != -1) {// 面被选中
                // Unlike line-face, the second step here asks for a second face, because both
                // shapes in this mode are faces.
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_FACE);
                getView().preSelect(id, true);
                angle.setFirstShape(id);
                ++state;
            }
        }
    }

    /**
     * Integer-point variant of pickFirstFace.
     */
    private void pickFirstFaceAt(int x, int y) {
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE) {
            int id = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取面的坐标3");
            if (id != -1) {// 面被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_FACE);
                getView().preSelect(id, true);
                angle.setFirstShape(id);
                ++state;
            }
        }
    }

    /**
     * 面面测量：锁定第二个面
     *
     * @param motionEvent MotionEvent
     */
    private void pickSecondFaceOnFace(MotionEvent motionEvent) {
        // Second face pick. On a hit state reaches 2, and the next touch supplies the anchor.
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE) {
            float tempX = motionEvent.getX();
            float tempY = motionEvent.getY();
            int id = ShapeNatives.selectShape(tempX, tempY, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取面的坐标3");
            if (id != -1) {// 面被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
                getView().preSelect(id, true);
                angle.setSecondShape(id);
                ++state;
            }
        }
    }

    /**
     * Integer-point variant of pickSecondFaceOnFace.
     */
    private void pickSecondFaceOnFaceAt(int x, int y) {
        MeasureAngle angle = (MeasureAngle) getMeasure();
        if (SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE) {
            int id = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
            Log.Err("角度：拾取面的坐标3");
            if (id != -1) {// 面被选中
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
                getView().preSelect(id, true);
                angle.setSecondShape(id);
                ++state;
            }
        }
    }

    /**
     * 面面测量完成
     *
     * @param motionEvent MotionEvent
     */
    private void finishFaceFace(MotionEvent motionEvent) {
        // Completes a face-face angle from a touch. The macro is recorded before the log call
        // here, but the state, hint and addMeasure order matches the other finish methods.
        Log.Err("开始画面面角度");
        MeasureAngle angle = (MeasureAngle) getMeasure();
        angle.setAnchorX(motionEvent.getX());
        angle.setAnchorY(motionEvent.getY());
        if (angle.create()) {
            // Everything in this branch runs only after create() succeeds. A failed create leaves
            // the stored shapes and state for another attempt.
            MacroFactory.addMeasureMacro(getView(), angle);
            Log.Err("native端对象创建成功");
            state = 0;
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
            addMeasure(angle);
        } else {
            showError(angle);
            return;
        }
        int measureType = angle.getMeasureType();
        close();
        notifyListener(measureType);
    }

    /**
     * Tap-up variant of finishFaceFace, with the anchor at the integer selector point. Success
     * closes the command and notifies listeners with the measure type.
     */
    private void finishFaceFaceAt(int x, int y) {
        Log.Err("开始画面面角度");
        MeasureAngle angle = (MeasureAngle) getMeasure();
        angle.setAnchorX(x);
        angle.setAnchorY(y);
        if (angle.create()) {
            MacroFactory.addMeasureMacro(getView(), angle);
            Log.Err("native端对象创建成功");
            state = 0;
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
            addMeasure(angle);
        } else {
            showError(angle);
            return;
        }
        int measureType = angle.getMeasureType();
        close();
        notifyListener(measureType);
    }
}
