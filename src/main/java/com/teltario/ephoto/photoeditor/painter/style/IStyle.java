/*
 * Read-only view of a pen style, plus the two pressure toggles a user can flip; getPattern yields
 * the drawable IDs to stamp, or null for styles without patterns. The default-rotate and
 * default-use-pattern getters exist only on PenStyle.
 */
package com.teltario.ephoto.photoeditor.painter.style;

public interface IStyle{		
	public int getPenId();
	public int getScaleInterval();
	public boolean getDefaultPressureSize();
    public float getPatternInterval();
    public int getPatternOpacityLevel();
    public boolean getDefaultPressureOpacity();
    public int getPatternMinSize();
    public int getPatternMaxSize();
    public int getPatternSizeUnit();
    public int getPatternDefaultSize();
    
    public boolean isPressureOpacity();
    public boolean isPressureSize();
	public boolean isRotatePattern();
	public boolean isUsePattern();
	
	public void setPressureOpacity( boolean PressureOpacity );
	public void setPressureSize( boolean PressureSize );
	
	public int[] getPattern(int Color, int OpacityLevel);
}
