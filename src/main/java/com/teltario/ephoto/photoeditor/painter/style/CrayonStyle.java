/*
 * Crayon pen settings: pressure changes opacity when pressureSwitch is true but never changes
 * size, and pattern rotation is on both by default and for the user. getPattern produces 25
 * drawable IDs from one start resource and sets the shared pressure window to 0..24, the lowest
 * floor among these styles.
 */
package com.teltario.ephoto.photoeditor.painter.style;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.pressure.PressureSetting;

public class CrayonStyle extends PenStyle {
	private int[] mPatternId;
	
    private void setPressureBound(int myPressure){
		PressureSetting.setPressureBound(myPressure);
	}
	
   enum CrayonColor {
        BLACK (R.drawable.crayon_black001),; 		
		private int startId;
		
		CrayonColor( int resId ){
		  startId = resId;
		}
		
		public int getStartColorId() {
		return startId;
		}
	}

   public CrayonStyle(boolean pressureSwitch, float screenDensity) {
	  mPatternId = new int[25];

      //Default setting
      setPenId(R.id.crayon);
      setDefaultPressureOpacity(true);
      setDefaultPressureSize(false);
      setDefaultRotatePattern(true);
      setDefaultUsePattern(true);

      setPatternDefaultSize(26);
      setPatternMaxSize(35);
      setPatternMinSize(20);

      // Here the exact 1.5 density gets the shorter 6.0 spacing and every other density gets 8.0,
      // the reverse of the airbrush.
      if (screenDensity == 1.5) {
         setPatternInterval(6.0f);
      } else {
         setPatternInterval(8.0f);
      }

      setPatternSizeUnit(3);
      setScaleInterval(5);
      setPatternOpacityLevel(24);

      //Unique setting
      setPressureOpacity(pressureSwitch);
      setPressureSize(false);
      setRotatePattern(true);
      setUserPattern(true);
	  }

   @Override
   	public int[] getPattern(int Color, int OpacityLevel){
   	 int startId =CrayonColor.BLACK.getStartColorId(); // temporally set color
   	    // Example: with pressure opacity off and OpacityLevel 24 (this style's default level),
   	    // every slot gets startId + 24.
   	    for(int i=0; i<25; i++){
   	    	if(isPressureOpacity())
   	    		mPatternId[i] = startId + i;
   	    	else
   	    		mPatternId[i] = startId + OpacityLevel;
   	    }
   	    // With a floor of 0, setAdjustPressure only clamps at the top, at 24, and rebasing
   	    // subtracts nothing.
   	    setPressureBound(0);
        return this.mPatternId;
   	}
}
