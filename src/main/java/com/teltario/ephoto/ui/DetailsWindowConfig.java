package com.teltario.ephoto.ui;

/**
 * The Interface DetailsWindowConfig.
 */
interface DetailsWindowConfig {
    
    /** The Constant LINE_SPACING. */
    public static final int LINE_SPACING = 5;
    
    /** The Constant PREFERRED_WIDTH. */
    public static final int PREFERRED_WIDTH = 400;
    
    /** The Constant FONT_SIZE. */
    public static final int FONT_SIZE = 18;
    
    /** The Constant TOP_BOTTOM_EXTRA_PADDING. */
    public static final int TOP_BOTTOM_EXTRA_PADDING = 9;
    
    /** The Constant LEFT_RIGHT_EXTRA_PADDING. */
    public static final int LEFT_RIGHT_EXTRA_PADDING = 9;
    
    /** The Constant FIRST_LINE_SPACING. */
    public static final int FIRST_LINE_SPACING = 18;
}
