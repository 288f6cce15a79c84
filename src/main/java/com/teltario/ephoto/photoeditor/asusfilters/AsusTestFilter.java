/*
 * Runs the test effect from the source texture into the destination with no parameters, through
 * AsusFilter's per-filter cache.
 */
package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;
import com.teltario.ephoto.photoeditor.asusmca.effect.Effect;
import com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects.TestEffect;

/**
 * Declares no constructor, so no validate() call is made here as most sibling filters do in
 * theirs.
 */
public class AsusTestFilter extends AsusFilter {
    @Override
    public void process(Photo src, Photo dst) {
        Effect effect = asusGetEffect(new TestEffect(asusGetContext(), TestEffect.class.getName()),
                TestEffect.class.getName());
        effect.apply(src.texture(), src.width(), src.height(), dst.texture());
    }

    public static final Parcelable.Creator<AsusTestFilter> CREATOR =creatorOf(AsusTestFilter.class);

}
