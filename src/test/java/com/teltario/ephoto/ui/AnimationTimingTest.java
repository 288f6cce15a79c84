/*
 * FloatAnimation is tested as it moves between two values over a duration once started, with the
 * first frame fixing its start time; its slide variant delays each column's start. AnimationTime
 * holds the clock value until update is called, and AlphaAnimation hands its current value to a
 * canvas as an alpha multiplier. Frame times are passed in as plain milliseconds, so only the
 * AnimationTime test depends on the clock, which it moves through Robolectric.
 */
package com.teltario.ephoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.teltario.ephoto.anim.AlphaAnimation;
import com.teltario.ephoto.anim.FloatAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationTimingTest {

    @Test
    public void floatAnimationRunsFromFirstFrameToDuration() {
        FloatAnimation animation = new FloatAnimation(10f, 20f, 400);
        // Before start the animation is inactive and calculate asks for no further frames.
        assertFalse(animation.calculate(0));
        animation.start();
        assertTrue(animation.isActive());

        // The first frame fixes the start time.
        assertTrue(animation.calculate(1000));
        assertEquals(10f, animation.get(), 0.001f);
        assertTrue(animation.calculate(1100));
        // 100 ms into 400 ms is a quarter: 10 + 0.25 * (20 - 10) = 12.5.
        assertEquals(12.5f, animation.get(), 0.001f);
        // At the duration the end value is reached and no more frames are asked for.
        assertFalse(animation.calculate(1400));
        assertEquals(20f, animation.get(), 0.001f);
        assertFalse(animation.isActive());
    }

    @Test
    public void animationTimeFollowsTheClockOnlyOnUpdate() {
        AnimationTime.update();
        long first = AnimationTime.get();
        assertEquals(SystemClock.uptimeMillis(), first);
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        // Advancing the shadow clock by 250 ms leaves the held value alone until the next update.
        assertEquals(first, AnimationTime.get());
        AnimationTime.update();
        assertEquals(first + 250, AnimationTime.get());
    }

    @Test
    public void slideAnimationDelaysLaterColumns() {
        FloatAnimation animation = new FloatAnimation(0f, 1f, 100);
        animation.start();
        // Four columns, 40 ms apart: at 100 ms the first is done, the third is 20 ms in.
        animation.calculateSlideAnimation(0, 0, 4, false, 0);
        // The call at time 0 fixed the start. Column 0 has no delay and is at its end value 1 at
        // 100 ms, yet true comes back because later columns are still moving.
        assertTrue(animation.calculateSlideAnimation(100, 0, 4, false, 0));
        assertEquals(1f, animation.get(), 0.001f);
        animation.calculateSlideAnimation(100, 6, 4, false, 0);
        // Index 6 in four columns is column 2, delayed 2 * 40 = 80 ms, so at 100 ms it is 20 of
        // 100 ms in, giving 0.2.
        assertEquals(0.2f, animation.get(), 0.001f);
        // Inverse starts from the right: column 2 of 4 is then the second to move.
        animation.calculateSlideAnimation(100, 6, 4, true, 0);
        // Counting from the right, column 2 becomes 4 - 1 - 2 = 1, delayed 40 ms, so it is 60 ms
        // in, giving 0.6.
        assertEquals(0.6f, animation.get(), 0.001f);
        // The last column ends at 100 + 3 * 40 ms.
        assertFalse(animation.calculateSlideAnimation(220, 3, 4, false, 0));
    }

    @Test
    public void alphaAnimationMultipliesCanvasAlpha() {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(300);
        fade.start();
        fade.calculate(0);
        // Halfway through 300 ms from 1 to 0 gives 1 + 0.5 * (0 - 1) = 0.5.
        fade.calculate(150);
        final float[] multiplied = {0f};
        // A dynamic proxy stands in for the canvas interface: it records only the argument of
        // multiplyAlpha and returns null from every call.
        GLCanvas canvas = (GLCanvas) Proxy.newProxyInstance(GLCanvas.class.getClassLoader(),
                new Class<?>[] {GLCanvas.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("multiplyAlpha")) {
                            multiplied[0] = (Float) args[0];
                        }
                        return null;
                    }
                });
        fade.apply(canvas);
        assertEquals(0.5f, multiplied[0], 0.001f);
        // The save flags ask callers to save only alpha state around apply.
        assertEquals(GLCanvas.SAVE_FLAG_ALPHA, fade.getCanvasSaveFlags());
    }
}
