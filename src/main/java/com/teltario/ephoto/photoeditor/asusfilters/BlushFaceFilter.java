/*
 * Applies the blush-face effect, passing the blush colour as separate red, green and blue values
 * unpacked from one packed int. setBlush() stores the colour and revalidates; before it is called
 * the colour is 0.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.BlushFaceEffect;

public class BlushFaceFilter extends AsusAbstractScaleFilter {
    private int color;

    public BlushFaceFilter() {
        validate();
    }

    public void setBlush(int color){
        this.color = color;
        validate();
    }

    @Override
    public void process(Photo src, Photo dst) {
        // Each channel is masked before shifting, so the alpha byte is dropped; for 0xFFFF8040
        // this gives red 255, green 128, blue 64.
        int red = (color & 0x00FF0000)  >> 16;
        int green = (color & 0x0000FF00) >> 8;
        int blue = color & 0x000000FF;
        Effect effect = asusGetEffect(new BlushFaceEffect(asusGetContext(), BlushFaceEffect.class.getName()),
                BlushFaceEffect.class.getName());
        effect.setParameter("red",red);
        effect.setParameter("green",green);
        effect.setParameter("blue",blue);
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<BlushFaceFilter> CREATOR =creatorOf(BlushFaceFilter.class);
}
