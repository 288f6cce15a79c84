/*
 * Builds one instance of each of five pen styles up front and hands out the matching instance by
 * view ID. The same object comes back on every getStyle call, so toggles set on it through IStyle
 * persist between calls. The airbrush style has no entry here.
 */
package com.teltario.ephoto.photoeditor.painter.style;

import com.teltario.ephoto.R;

public class StylesFactory {
    /**
     * Public aliases equal to the case labels in getStyle.
     */
    public static final int Eraser = R.id.btn_eraser_bar; 
    public static final int Pencil = R.id.pencil; 
    public static final int Brushpen = R.id.brush; 
    public static final int Crayon = R.id.crayon; 
    public static final int Colorpen = R.id.colorpen; 

    private EraserStyle mEraserStyle;
    private PencilStyle mPencilStyle;
    private BrushpenStyle mBrushpenStyle;
    private CrayonStyle mCrayonStyle;
    private ColorpenStyle mColorpenStyle;

    public StylesFactory(boolean pressureSwitch, float screenDensity) {
        mEraserStyle = new EraserStyle(pressureSwitch, screenDensity);
        mBrushpenStyle = new BrushpenStyle(pressureSwitch, screenDensity);
        mColorpenStyle = new ColorpenStyle(pressureSwitch, screenDensity);
        mCrayonStyle = new CrayonStyle(pressureSwitch, screenDensity);
        mPencilStyle = new PencilStyle(pressureSwitch, screenDensity);
    }

	public IStyle getStyle(int id) {
		PenStyle ret_style;
		// Any ID outside these five ends in a RuntimeException rather than a null return.
		switch(id){
		case R.id.btn_eraser_bar:
			ret_style = mEraserStyle;
			break;
		case R.id.pencil:
			ret_style = mPencilStyle;
			break;
		case R.id.brush:
			ret_style = mBrushpenStyle;
			break;
		case R.id.crayon:
			ret_style = mCrayonStyle;
			break;
		case R.id.colorpen:
			ret_style = mColorpenStyle;
			break;
		default:
			throw new RuntimeException("Invalid style ID");
		}
		return ret_style;
	}
}
