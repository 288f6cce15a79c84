/*
 * Converts raw pressure readings into small integer steps, clamped to a window held in static
 * fields, so every caller in the process shares one window. Style classes move the window through
 * setPressureBound when they build a pattern. setAdjustPressure then scales, clamps and rebases
 * two readings, and the static getters hand those results back.
 */
package com.teltario.ephoto.photoeditor.painter.pressure;

public class PressureSetting {
	  private static final int SCALE_NUMBER = 1000;
	private static final float SCALE_UNIT = 3.921569F;
	private static float adjustStartPressure;
	private static float adjustCurrentPressure;
    /**
     * Starts at 15..39 until setPressureBound runs; after any call to it the window is exactly 24
     * wide.
     */
    private static int PRESSURE_MAX = 39;
    private static int PRESSURE_MIN = 15;
    public static final int PRESSURE_ORDER = 12;

    public static void setPressureBound(int myPressure) {
        PRESSURE_MAX = myPressure + 24;
        PRESSURE_MIN = myPressure;
    }

    public int getPressureMax() {
        return PRESSURE_MAX;
    }

    public int getPressureMin() {
        return PRESSURE_MIN;
    }

    public static float getStartPressure() {
        return adjustStartPressure;
    }

    public static float getCureenttPressure() {
        return adjustCurrentPressure;
    }

    public static void setAdjustPressure(float startPressure, float currentPressure) {
    	// Example: 0.05 × 1000 ÷ 3.921569 ≈ 12.75, which rounds to 13; with a window of 12..36
    	// this ends as 13 − 12 = 1.
    	adjustStartPressure = Math.round(startPressure*SCALE_NUMBER/SCALE_UNIT);
    	adjustCurrentPressure = Math.round(currentPressure*SCALE_NUMBER/SCALE_UNIT);
    	if(adjustStartPressure < PRESSURE_MIN)	
    		adjustStartPressure = PRESSURE_MIN;
    	if(adjustCurrentPressure < PRESSURE_MIN)	
    		adjustCurrentPressure = PRESSURE_MIN;
    	if(adjustStartPressure> PRESSURE_MAX)	
    		adjustStartPressure = PRESSURE_MAX;
    	if(adjustCurrentPressure > PRESSURE_MAX)	
    		adjustCurrentPressure = PRESSURE_MAX;
    	// Rebasing to zero makes the results run from 0 to 24 when the window is 24 wide, which
    	// matches the 25-entry pattern arrays in the styles.
    	adjustStartPressure = adjustStartPressure - PRESSURE_MIN;
    	adjustCurrentPressure = adjustCurrentPressure - PRESSURE_MIN;
    }

    /**
     * Uses the same scaling as setAdjustPressure but skips the clamping and rebasing.
     */
    public static int getPressure(float Pressure) {
        return Math.round(Pressure*SCALE_NUMBER/SCALE_UNIT);
    }

    public static int getPressureOrder() {
        return PRESSURE_ORDER;
    }
}
