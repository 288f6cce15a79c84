package com.teltario.ephoto.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.actions.BlurCenterAction;
import com.teltario.ephoto.photoeditor.actions.BlurRegionAction;
import com.teltario.ephoto.photoeditor.actions.EffectAction;
import com.teltario.ephoto.photoeditor.actions.EffectToolFactory;
import com.teltario.ephoto.photoeditor.actions.MosaicCenterAction;
import com.teltario.ephoto.photoeditor.actions.MosaicRegionAction;

import java.util.ArrayList;

/**
 * The row of effect buttons. Tapping one ends the active effect (keeping its result) and begins
 * the tapped one with the tools it asks the factory for.
 */
public class EffectsBar extends LinearLayout {

    private final ArrayList<EffectAction> actions = new ArrayList<EffectAction>();
    private FilterStack filterStack;
    private EffectToolFactory factory;
    private EffectAction activeEffect;

    public EffectsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // buttons keep one size and labels one line, whatever their icon or thumbnail
        setBaselineAligned(false);
    }

    public void initialize(FilterStack filterStack, EffectToolFactory factory) {
        this.filterStack = filterStack;
        this.factory = factory;
    }

    /**
     * Adds an action with its button (effect_button) and label (effect_label), and renders its
     * thumbnail when it shows one.
     */
    public void addEffect(final EffectAction action, int labelId, int iconId) {
        action.setOrientation(VERTICAL);
        action.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = Math.round(64 * getResources().getDisplayMetrics().density);
        ImageButton button = new ImageButton(getContext());
        button.setId(R.id.effect_button);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageResource(iconId);
        TextView label = new TextView(getContext());
        label.setId(R.id.effect_label);
        label.setText(labelId);
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        action.addView(button, new LayoutParams(size, size));
        action.addView(label, new LayoutParams(size * 3 / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        action.setListener(new EffectAction.Listener() {
            @Override
            public void onDone() {
                exit(null);
            }

            @Override
            public void onClick() {
                activate(action);
            }
        });
        if (action instanceof MosaicCenterAction) {
            ((MosaicCenterAction) action).setOnDoneCallback(new ChoiceMade());
        } else if (action instanceof BlurCenterAction) {
            ((BlurCenterAction) action).setOnDoneCallback(new ChoiceMade());
        }
        actions.add(action);
        addView(action, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (action.isFilter()) {
            action.setEffectThumbnail(filterStack);
        }
    }

    public void activate(final EffectAction action) {
        if (activeEffect == action) {
            return;
        }
        exit(new Runnable() {
            @Override
            public void run() {
                activeEffect = action;
                action.begin(filterStack, factory);
            }
        });
    }

    /**
     * Ends the active effect, keeping what it did; runnableOnDone (may be null) runs after.
     */
    public void exit(final Runnable runnableOnDone) {
        final EffectAction action = activeEffect;
        if (action == null) {
            if (runnableOnDone != null) runnableOnDone.run();
            return;
        }
        activeEffect = null;
        // The selection actions commit their region only when told to.
        setCanApply(action);
        action.end(new Runnable() {
            @Override
            public void run() {
                factory.removeTools();
                SpinnerProgressDialog.dismissDialog();
                if (runnableOnDone != null) runnableOnDone.run();
            }
        });
    }

    private static void setCanApply(EffectAction action) {
        if (action instanceof MosaicRegionAction) {
            ((MosaicRegionAction) action).setCanMosaic(true);
        } else if (action instanceof MosaicCenterAction) {
            ((MosaicCenterAction) action).setCanMosaic(true);
        } else if (action instanceof BlurRegionAction) {
            ((BlurRegionAction) action).setCanBlur(true);
        } else if (action instanceof BlurCenterAction) {
            ((BlurCenterAction) action).setCanBlur(true);
        }
    }

    /**
     * Told when the user picked the round or the rectangular selection; the action then shows
     * its own tools, so nothing more is needed.
     */
    private static class ChoiceMade implements OnDoneCallback {
        @Override
        public void onDone() {
        }
    }
}
