/*
 * Title strip of the phone settings pager: the pager settings' strip, under this package's
 * PageIndicator.
 */
package com.teltario.ephoto.settings.phonesettings;

import android.content.Context;
import android.util.AttributeSet;

public class TitlePageIndicator extends com.teltario.ephoto.viewpagersettings.TitlePageIndicator
        implements PageIndicator {

    public TitlePageIndicator(Context context) {
        super(context);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
