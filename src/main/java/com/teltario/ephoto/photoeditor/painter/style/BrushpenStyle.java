/*
 * Brush pen settings, with pressure opacity and pressure size both following the pressureSwitch
 * argument. getPattern builds 25 drawable IDs from one start resource and sets the shared pressure
 * window to 8..32. Calling it therefore changes how PressureSetting clamps later readings for
 * every style.
 */
package com.teltario.ephoto.photoeditor.painter.style;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.pressure.PressureSetting;

public class BrushpenStyle extends PenStyle {
	private int[] mPatternId;

	private void setPressureBound(int myPressure){
		PressureSetting.setPressureBound(myPressure);
	}

	enum BrushColor {
        BLACK (R.drawable.brush_black001),;

		private int startId;
		
		BrushColor( int resId ){
		  startId = resId;
		}
		
		public int getStartColorId() {
		  return startId;
		}
	}

    BrushpenStyle(boolean pressureSwitch, float screenDensity) {
        mPatternId = new int[25];

		//Default setting
        setPenId(R.id.brush);
		setDefaultPressureOpacity(true);
		setDefaultPressureSize(true);
		setDefaultRotatePattern(false);
        setDefaultUsePattern(true);

		setPatternDefaultSize(28);
		setPatternMinSize(20);
		setPatternMaxSize(40);

        // Only an exact 1.5 density picks the 0.10 spacing; every other density uses 2.2.
        if (screenDensity == 1.5) {
            setPatternInterval(0.10f);
        } else {
            setPatternInterval(2.2f);
        }

        setPatternSizeUnit(4);
        setScaleInterval(5);
        // 24 is the highest index the 25-entry pattern array can take.
        setPatternOpacityLevel(24);

		//Unique setting
        setPressureOpacity(pressureSwitch);
        setPressureSize(pressureSwitch);
		setRotatePattern(false);
        setUserPattern(true);
	}

	@Override
	public int[] getPattern(int Color, int OpacityLevel){
    	int startId =BrushColor.BLACK.getStartColorId(); // temporally set color
  	    // When pressure opacity is on, OpacityLevel is ignored and entry i is startId + i, which
  	    // gives one ID per adjusted pressure step from 0 to 24.
  	    for(int i=0; i<25; i++){
  	    	if(isPressureOpacity())
  	    		mPatternId[i] = startId + i;
  	    	else
  	    		mPatternId[i] = startId + OpacityLevel;
  	    }
  	    setPressureBound(8);
        // Returns the shared field array, which the next call overwrites.
        return this.mPatternId;
	}

}
