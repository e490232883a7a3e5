/*
 * Text annotation holding content, a start position and font settings (name, size defaulting to
 * 15, bold), plus fix-size and front-display flags. Those two flags take their defaults from
 * SViewParameters when each instance is created, so later changes there affect only texts created
 * afterwards.
 */
package ht.svbase.model;

import ht.svbase.views.SViewParameters;

/**
 * 文字标注
 *
 */
public class SText extends SGraphicElement {

    /**
     * 字体名称
     */
    private String fontName;

    /**
     * 字体大小
     */
    private float fontSize = 15;

    /**
     * 是否粗体
     */
    private boolean isBold;

    /**
     * 无论缩放, 字库大小固定
     */
    private boolean isFixSize = SViewParameters.isNoteFixSize();
    /**
     * 字库大小始终朝向用户
     */
    private boolean isFrontDisplay = SViewParameters.isNoteFrontDisplay();

    /**
     * 文字内容
     */
    private String text = "";

    /**
     * 文字的起始位置
     */
    private SPoint startPosition;

    /**
     * fontName stays null and text stays empty until they are set.
     */
    public SText() {
        super();
    }

    /**
     * Position and text are stored as passed, without null checks or copying.
     */
    public SText(SPoint startPosition, String text) {
        this.startPosition = startPosition;
        this.text = text;
    }

    @Override
    public Object clone() {
        // The result of super.clone() is cast to SText; if cloning fails, this returns null
        // (after printing the error). Callers must handle null.
        SText spoint = null;
        try {
            spoint = (SText) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spoint;
    }

    public String getFontName() {
        return fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public SPoint getStartPosition() {
        return startPosition;
    }

    public String getText() {
        return text;
    }

    public boolean isBold() {
        return isBold;
    }

    public boolean isFixSize() {
        return isFixSize;
    }

    public boolean isFrontDisplay() {
        return isFrontDisplay;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public void setFixSize(boolean isFixSize) {
        this.isFixSize = isFixSize;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * The size is stored unchecked; zero or negative values are accepted here.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setFrontDisplay(boolean isFrontDisplay) {
        this.isFrontDisplay = isFrontDisplay;
    }

    public void setStartPosition(SPoint startPosition) {
        this.startPosition = startPosition;
    }

    public void setText(String text) {
        this.text = text;
    }
}
