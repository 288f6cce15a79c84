/*
 * Base holder for per-pen drawing settings, filled entirely through setters by each subclass
 * constructor. The default* fields record a style's built-in choice, while the user* fields are
 * what the is* methods report and what getPattern implementations consult. Setting one group never
 * updates the other, so a constructor has to set both, as each concrete style here does. Nothing
 * checks that patternMinSize ≤ patternDefaultSize ≤ patternMaxSize; the subclasses simply pass
 * values that fit that order.
 */
package com.teltario.ephoto.photoeditor.painter.style;

public abstract class PenStyle implements IStyle{
	//a default setting of the style
	private int pendId;
	private int scaleInterval;
	private float patternInterval;
	private int patternOpacityLevel;
	private boolean defaultPressureOpacity;
	private boolean defaultPressureSize;
	private boolean defaultRotatePattern;
	private boolean defaultUsePattern;
	private int patternDefaultSize;
	private int patternMinSize;
	private int patternMaxSize;
	private int patternSizeUnit;

	/**
	 * Current switches. setPressureOpacity and setPressureSize are public through IStyle, so these
	 * can change after construction, and later getPattern calls see the new values.
	 */
	private boolean userPressureOpacity;
	private boolean userPressureSize;
	private boolean userRotatePattern;
	private boolean userUsePattern;
	
	public int getPenId() {
        return pendId;
    }
    
    public int getScaleInterval() {
        return scaleInterval;
    }
    public boolean getDefaultPressureSize() {
        return defaultPressureSize;
    }
    
    public float getPatternInterval() {
        return patternInterval;
    }
    
    public int getPatternOpacityLevel() {
        return patternOpacityLevel;
    }
	public boolean getDefaultPressureOpacity() {
        return defaultPressureOpacity;
    }
    public int getPatternMinSize() {
        return patternMinSize;
    }
    public int getPatternMaxSize() {
        return patternMaxSize;
    }
    public int getPatternSizeUnit() {
        return patternSizeUnit;
    }
    public int getPatternDefaultSize() {
        return patternDefaultSize;
    }
    
    public boolean isPressureOpacity()
	{
		return userPressureOpacity;
	}
    public boolean isPressureSize()
	{
		return userPressureSize;
	}
	public boolean isRotatePattern(){
		return userRotatePattern;
	}
	public boolean isUsePattern()
	{
		return userUsePattern;
	}
	
	public void setPressureOpacity( boolean PressureOpacity ){
		userPressureOpacity = PressureOpacity;
	}
    public void setPressureSize( boolean PressureSize ){
	    userPressureSize = PressureSize;
	}
    /**
     * Named for the user flag, but it is the value isUsePattern reports.
     */
    public void setUserPattern( boolean use ) {
    	userUsePattern = use;
    }
    public void setRotatePattern( boolean rotate )	{
    	userRotatePattern = rotate;
    }
    public void setPenId( int id ){
		pendId = id;
	}
    public void setPatternDefaultSize( int size ){
		patternDefaultSize = size;
	}
    public void setPatternMaxSize( int size ){
    	patternMaxSize = size;
    }
	public void setPatternMinSize( int size ){
		patternMinSize = size;
	}
	public void setPatternSizeUnit( int size ){
		patternSizeUnit = size;
	}
	public void setScaleInterval( int interval ){
		scaleInterval = interval;
	}
    public void setPatternInterval( float interval ){
    	patternInterval = interval;
    }
    public void setPatternOpacityLevel( int level ){
    	patternOpacityLevel = level;
    }
    public void setDefaultPressureOpacity( boolean opacity ){
    	defaultPressureOpacity = opacity;
    }
    public void setDefaultPressureSize( boolean size ){
    	defaultPressureSize = size;
    }
    public void setDefaultRotatePattern( boolean rotate ){
    	defaultRotatePattern = rotate;
    }
    /**
     * This getter and getDefaultUsePattern are not on IStyle, so reaching them needs a PenStyle
     * reference, while StylesFactory hands styles out as IStyle.
     */
    public boolean getDefaultRotatePattern(){
    	return defaultRotatePattern;
    }
    public void setDefaultUsePattern( boolean use ){
    	defaultUsePattern = use;
    }
    public boolean getDefaultUsePattern(){
    	return defaultUsePattern;
    }
}
