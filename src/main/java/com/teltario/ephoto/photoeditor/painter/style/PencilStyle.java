/*
 * Pencil settings: the smallest sizes of these drawing styles, with opacity following
 * pressureSwitch and size ignoring pressure. getPattern produces 25 drawable IDs counted up from
 * one start resource and resets the shared pressure window to 0..24.
 */
package com.teltario.ephoto.photoeditor.painter.style;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.pressure.PressureSetting;

public class PencilStyle extends PenStyle {
	private int[] mPatternId;
	
	private void setPressureBound(int myPressure){
		PressureSetting.setPressureBound(myPressure);
	}
	
   enum PencilColor {
        BLACK (R.drawable.pencil_black001),; 		
		private int startId;
		
		PencilColor( int resId ){
		  startId = resId;
		}
		
		public int getStartColorId() {
		return startId;
		}
	}

   public PencilStyle(boolean pressureSwitch, float screenDensity) {
	  mPatternId = new int[25];

      //Default setting
      setPenId(R.id.pencil);
      setDefaultPressureOpacity(true);
      setDefaultPressureSize(false);
      setDefaultRotatePattern(false);
      setDefaultUsePattern(true);

      setPatternDefaultSize(9);
      setPatternMaxSize(15);
      setPatternMinSize(5);

      // Only a density of exactly 1.5 picks 0.2 spacing; any other density uses 1.0.
      if (screenDensity == 1.5) {
          setPatternInterval(0.2f);
      } else {
          setPatternInterval(1.0f);
      }

      setPatternSizeUnit(2);
      // Scale interval 10, where the other pattern styles use 5.
      setScaleInterval(10);
      setPatternOpacityLevel(24);

      //Unique setting
      setPressureOpacity(pressureSwitch);
      setPressureSize(false);
      setRotatePattern(false);
      setUserPattern(true);
	}

   @Override
   public int[] getPattern(int Color, int OpacityLevel){
   	 int startId =PencilColor.BLACK.getStartColorId(); // temporally set color
   	    // With pressure on, entry i is startId + i for i from 0 to 24, so an adjusted pressure
   	    // value can index the array directly; with pressure off, OpacityLevel 10 puts startId + 10
   	    // in every slot.
   	    for(int i=0; i<25; i++){
   	    	if(isPressureOpacity())
   	    		mPatternId[i] = startId + i;
   	    	else
   	    		mPatternId[i] = startId + OpacityLevel;
   	    }
   	    // Runs on each call, so the window follows whichever style built a pattern last.
   	    setPressureBound(0);
        return this.mPatternId;
   	}

}
