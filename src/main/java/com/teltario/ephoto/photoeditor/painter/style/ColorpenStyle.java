/*
 * Color pen settings with every pressure effect off, whatever pressureSwitch says. getPattern
 * returns 25 drawable IDs from one start resource and resets the shared pressure window in
 * PressureSetting to 12..36. The OpacityLevel argument is not read: with pressure opacity off,
 * each entry is exactly startId.
 */
package com.teltario.ephoto.photoeditor.painter.style;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.pressure.PressureSetting;

public class ColorpenStyle extends PenStyle {
	private int[] mPatternId;

	private void setPressureBound(int myPressure){
		PressureSetting.setPressureBound(myPressure);
	}

	enum ColorpenColor {
        BLACK (R.drawable.colorpen_black),;
		
		private int startId;
		
		ColorpenColor( int resId ){
		  startId = resId;
		}
	 
		public int getStartColorId() {
		  return startId;
		}
	}

	/**
	 * Unlike the airbrush constructor, this one is public and registers a pen ID.
	 */
	public ColorpenStyle(boolean pressureSwitch, float screenDensity) {
        mPatternId = new int[25];

        setPenId(R.id.colorpen);
		setDefaultPressureOpacity(false);
		setDefaultPressureSize(false);
		setDefaultRotatePattern(false);
        setDefaultUsePattern(true);

		setPatternDefaultSize(16);
		setPatternMaxSize(25);
        setPatternMinSize(10);

        // Only an exact 1.5 density gets the finer 0.1 spacing; any other density uses 1.0.
        if (screenDensity == 1.5) {
            setPatternInterval(0.1f);
        } else {
            setPatternInterval(1.0f);
        }

        setPatternSizeUnit(3);
        setScaleInterval(5);
        setPatternOpacityLevel(0);

		//Unique setting
		setPressureOpacity(false);
		setPressureSize(false);
        setRotatePattern(false);
        setUserPattern(true);
	}

	@Override
	public int[] getPattern(int Color, int OpacityLevel){
      int startId =ColorpenColor.BLACK.getStartColorId(); // temporally set color
      // If pressure opacity is later turned on through setPressureOpacity, this loop switches to
      // startId + i.
      for(int i=0; i<25; i++){
  	    	if(isPressureOpacity())
  	    		mPatternId[i] = startId + i;
  	    	else
  	    		mPatternId[i] = startId + 0;
  	    }
  	    setPressureBound(12);
        return this.mPatternId;
	}

}
