package com.teltario.ephoto.app;

import android.content.Context;

import com.teltario.ephoto.util.EPhotoUtils;

/**
 * Where the viewer's eye sits in front of the screen, for the album pages' view-point matrix.
 * The eye stays centred at the user distance (0.3 m) in front of the screen.
 */
public class EyePosition {
    private static final float USER_DISTANCE_METER = 0.3f;

    public interface EyePositionListener {
        void onEyePositionChanged(float x, float y, float z);
    }

    private final EyePositionListener mListener;
    private final float mUserDistance;

    public EyePosition(Context context, EyePositionListener listener) {
        mListener = listener;
        mUserDistance = EPhotoUtils.meterToPixel(USER_DISTANCE_METER);
    }

    public void resetPosition() {
        mListener.onEyePositionChanged(0, 0, -mUserDistance);
    }

    public void resume() {
        resetPosition();
    }

    public void pause() {
    }
}
