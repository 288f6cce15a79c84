/*
 * Airbrush pen settings: the constructor fixes sizes, spacing and pressure flags, and getPattern
 * fills a 25-entry array of drawable IDs offset from one start resource. getPattern then narrows
 * the shared pressure window to 12..36. pressureSwitch is not read, so pressure opacity and size
 * start off for this style.
 */
package com.teltario.ephoto.photoeditor.painter.style;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.pressure.PressureSetting;

public class AirBurshStyle extends PenStyle{
	private int[] mPatternId;

	private void setPressureBound(int myPressure){
		PressureSetting.setPressureBound(myPressure);
	}
	
	enum AirBrushColor {
        BLACK (R.drawable.airbrush_black000),;
		
		private int startId;
		
		AirBrushColor( int resId ){
		  startId = resId;
		}
		
		public int getStartColorId() {
		  return startId;
		}
	}

	/**
	 * No pen ID is set here, so getPenId returns the int default 0; the constructor is
	 * package-private.
	 */
	AirBurshStyle(boolean pressureSwitch, float screenDensity) {
        mPatternId = new int[25];
		setDefaultPressureOpacity(false);
		setDefaultPressureSize(false);
		setDefaultRotatePattern(false);
        setDefaultUsePattern(true);

		setPatternDefaultSize(20);
		setPatternMaxSize(50);
        setPatternMinSize(10);

        // Exact float comparison: only a density of exactly 1.5 gets the wider 8.0 spacing.
        if (screenDensity == 1.5) {
            setPatternInterval(8.0f);
        } else {
            setPatternInterval(6.0f);
        }

        setScaleInterval(5);
        setPatternSizeUnit(4);

		setPatternOpacityLevel(0);
		//Unique setting
		setPressureOpacity(false);
		setPressureSize(false);
        setRotatePattern(false);
        setUserPattern(true);
	}

	@Override
	public int[] getPattern(int Color, int OpacityLevel){
    	int startId =AirBrushColor.BLACK.getStartColorId(); // temporally set color
  	    // With pressure opacity off every entry is the same, so OpacityLevel 3 puts startId + 3 in
  	    // all 25 slots; with it on, entry i is startId + i.
  	    for(int i=0; i<25; i++){
  	    	if(isPressureOpacity())
  	    		mPatternId[i] = startId + i;
  	    	else
  	    		mPatternId[i] = startId + OpacityLevel;
  	    }
  	    setPressureBound(12);
        // Returns the same array object each time, and each call refills it.
        return this.mPatternId;
	}
}
