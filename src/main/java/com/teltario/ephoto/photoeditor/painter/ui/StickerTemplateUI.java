/*
 * Looks up twenty sticker buttons in a dialog, stores them in static fields of PainterActivity,
 * then gives each one its sticker drawable as background. Because the fields are static, the
 * buttons from the dialog passed most recently are the ones every later caller sees.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.app.Dialog;
import android.widget.ImageButton;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.PainterActivity;

public class StickerTemplateUI {
	/**
	 * Must run before setStickerBackgroudResources, which reads these fields; the dialog's content
	 * must already hold all twenty ids, since findViewById returns null for an id it cannot find
	 * and that null would surface later.
	 */
	public void findviews_sticker(Dialog mDialog) {
		// Button numbers match drawable numbers one to one, 1 to m01 up to 20 to m20; adding a
		// sticker means a layout id, a static field on PainterActivity and a line in both methods.
		PainterActivity.mSticker_1 = (ImageButton) mDialog.findViewById(R.id.sticker_1);
		PainterActivity.mSticker_2 = (ImageButton) mDialog.findViewById(R.id.sticker_2);
		PainterActivity.mSticker_3 = (ImageButton) mDialog.findViewById(R.id.sticker_3);
		PainterActivity.mSticker_4 = (ImageButton) mDialog.findViewById(R.id.sticker_4);
		PainterActivity.mSticker_5 = (ImageButton) mDialog.findViewById(R.id.sticker_5);
		PainterActivity.mSticker_6 = (ImageButton) mDialog.findViewById(R.id.sticker_6);
		PainterActivity.mSticker_7 = (ImageButton) mDialog.findViewById(R.id.sticker_7);
		PainterActivity.mSticker_8 = (ImageButton) mDialog.findViewById(R.id.sticker_8);
		PainterActivity.mSticker_9 = (ImageButton) mDialog.findViewById(R.id.sticker_9);
		PainterActivity.mSticker_10 = (ImageButton) mDialog.findViewById(R.id.sticker_10);
		PainterActivity.mSticker_11 = (ImageButton) mDialog.findViewById(R.id.sticker_11);
		PainterActivity.mSticker_12 = (ImageButton) mDialog.findViewById(R.id.sticker_12);
		PainterActivity.mSticker_13 = (ImageButton) mDialog.findViewById(R.id.sticker_13);
		PainterActivity.mSticker_14 = (ImageButton) mDialog.findViewById(R.id.sticker_14);
		PainterActivity.mSticker_15 = (ImageButton) mDialog.findViewById(R.id.sticker_15);
		PainterActivity.mSticker_16 = (ImageButton) mDialog.findViewById(R.id.sticker_16);
		PainterActivity.mSticker_17 = (ImageButton) mDialog.findViewById(R.id.sticker_17);
		PainterActivity.mSticker_18 = (ImageButton) mDialog.findViewById(R.id.sticker_18);
		PainterActivity.mSticker_19 = (ImageButton) mDialog.findViewById(R.id.sticker_19);
		PainterActivity.mSticker_20 = (ImageButton) mDialog.findViewById(R.id.sticker_20);
	}

	/**
	 * Assigns the drawables to whatever buttons findviews_sticker stored last; any field still
	 * null at this point stops the method with an exception, and buttons after it keep their old
	 * background.
	 */
	public void setStickerBackgroudResources() {
		PainterActivity.mSticker_1.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m01);
		PainterActivity.mSticker_2.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m02);
		PainterActivity.mSticker_3.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m03);
		PainterActivity.mSticker_4.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m04);
		PainterActivity.mSticker_5.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m05);
		PainterActivity.mSticker_6.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m06);
		PainterActivity.mSticker_7.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m07);
		PainterActivity.mSticker_8.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m08);
		PainterActivity.mSticker_9.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m09);
		PainterActivity.mSticker_10.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m10);
		PainterActivity.mSticker_11.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m11);
		PainterActivity.mSticker_12.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m12);
		PainterActivity.mSticker_13.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m13);
		PainterActivity.mSticker_14.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m14);
		PainterActivity.mSticker_15.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m15);
		PainterActivity.mSticker_16.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m16);
		PainterActivity.mSticker_17.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m17);
		PainterActivity.mSticker_18.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m18);
		PainterActivity.mSticker_19.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m19);
		PainterActivity.mSticker_20.setBackgroundResource(R.drawable.asus_photoeditor_sticker_m20);
	}
}
