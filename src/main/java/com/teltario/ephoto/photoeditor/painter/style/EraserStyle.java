/*
 * Eraser settings: there are no pattern images, so getPattern returns null and use-pattern is off,
 * while opacity follows pressureSwitch. Spacing 1.0 and size unit 10 do not depend on screen
 * density.
 */
package com.teltario.ephoto.photoeditor.painter.style;

import com.teltario.ephoto.R;

public class EraserStyle  extends PenStyle{ 
	public EraserStyle(boolean pressureSwitch, float screenDensity) {
        setPenId(R.id.btn_eraser_bar);
		//Default setting
		setDefaultPressureOpacity(true);
		setDefaultPressureSize(false);
		setDefaultRotatePattern(false);
        setDefaultUsePattern(false);

		setPatternDefaultSize(10);
		setPatternMaxSize(30);
        setPatternMinSize(10);
        setPatternInterval(1.0f);
        setPatternSizeUnit(10);
        setScaleInterval(0);
        setPatternOpacityLevel(0);

		//Unique setting
        setPressureOpacity(pressureSwitch);
		setPressureSize(false);
        setRotatePattern(false);
        setUserPattern(false);
	}

	@Override
	public int[] getPattern(int Color, int OpacityLevel){
    	// Callers must check isUsePattern or handle null before indexing; the shared pressure
    	// window keeps whatever a pattern-building style last set.
    	return null;
	}
	
}
