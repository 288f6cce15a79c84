/*
 * Builds each editing tool with the tool panel's context and attaches it at once. Sliders and the
 * two-button choices are added to the panel at full width and wrapped height. Selection views fill
 * the overlay and first receive the photo's pixel size. Callers get the attached view back so they
 * can wire listeners; removeTools empties both containers, so tools from a finished action don't
 * linger into the next.
 */
package com.teltario.ephoto.photoeditor.actions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;

/**
 * Makes the tools an effect action uses: sliders go into the tool panel under the photo, the
 * selection views over the whole photo area. removeTools takes them all away again.
 */
public class EffectToolFactory {

    public enum ScalePickerType {
        COLOR, GENERIC, LIGHT
    }

    private final ViewGroup toolPanel;
    private final ViewGroup toolFullscreen;
    /**
     * Photo size in pixels, handed to every overlay view so it can fit the photo into its own
     * bounds.
     */
    private final int photoWidth;
    private final int photoHeight;

    /**
     * @param toolPanel the panel under the photo
     * @param toolFullscreen the layer over the photo, the size of the photo area
     */
    public EffectToolFactory(ViewGroup toolPanel, ViewGroup toolFullscreen, int photoWidth,
            int photoHeight) {
        this.toolPanel = toolPanel;
        this.toolFullscreen = toolFullscreen;
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;
    }

    private Context context() {
        return toolPanel.getContext();
    }

    public View getToolPanel() {
        return toolPanel;
    }

    /**
     * Both containers are cleared, so every tool from any create method goes, selection views
     * included.
     */
    public void removeTools() {
        toolPanel.removeAllViews();
        toolFullscreen.removeAllViews();
    }

    public ScaleSeekBar createScalePicker(ScalePickerType type) {
        ScaleSeekBar picker = new ScaleSeekBar(context(), null);
        addToPanel(picker);
        return picker;
    }

    public BlushSeekBar createBlushPicker() {
        BlushSeekBar picker = new BlushSeekBar(context(), null);
        addToPanel(picker);
        return picker;
    }

    public SelectView createMosaicView() {
        return addFullscreen(new SelectView(context(), null));
    }

    public SelectView createBlurView() {
        return addFullscreen(new SelectView(context(), null));
    }

    public SelectRoundView createMosaicRoundView() {
        return addFullscreen(new SelectRoundView(context(), null));
    }

    public SelectRoundView createBlurRoundView() {
        return addFullscreen(new SelectRoundView(context(), null));
    }

    /**
     * Two buttons choosing a round (first) or a rectangular (second) mosaic.
     */
    public View createSelectMosaicView() {
        return createChoice(R.id.select_mosaic_button_1, R.id.select_mosaic_button_2,
                R.drawable.asus_photoeditor_effect_mosaic_circle,
                R.drawable.asus_photoeditor_effect_mosaic_square);
    }

    /**
     * Two buttons choosing a round (first) or a rectangular (second) blur.
     */
    public View createSelectBlurView() {
        return createChoice(R.id.select_blur_button_1, R.id.select_blur_button_2,
                R.drawable.asus_photoeditor_effect_blur_circle,
                R.drawable.asus_photoeditor_effect_blur_square);
    }

    /**
     * Button ids are set so callers can look up each choice with findViewById on the returned
     * view. In the horizontal row the first button sits left of the second, matching the add
     * order.
     */
    private View createChoice(int firstId, int secondId, int firstIcon, int secondIcon) {
        LinearLayout choice = new LinearLayout(context());
        choice.setOrientation(LinearLayout.HORIZONTAL);
        ImageButton first = new ImageButton(context());
        first.setId(firstId);
        first.setImageResource(firstIcon);
        ImageButton second = new ImageButton(context());
        second.setId(secondId);
        second.setImageResource(secondIcon);
        choice.addView(first);
        choice.addView(second);
        addToPanel(choice);
        return choice;
    }

    /**
     * Full width so sliders span the panel; the height follows each tool's own measure.
     */
    private void addToPanel(View view) {
        toolPanel.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private <T extends FullscreenToolView> T addFullscreen(T view) {
        // The photo size goes in before the view is laid out. setPhotoSize computes bounds from
        // the current size, which may still be zero, and onSizeChanged redoes them once the
        // overlay is measured.
        view.setPhotoSize(photoWidth, photoHeight);
        // MATCH_PARENT makes the view the size of the photo area, so its fitted displayBounds line
        // up with where the photo is shown.
        toolFullscreen.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
