/*
 * Lets the user pick a text size, bold and italic, and one of twelve colours, shows them on a
 * preview field, and applies them to the caller's EditText only when OK is pressed. The choices
 * live in static fields, so they carry over from one dialog instance to the next. Passing
 * firsttime to the constructor resets them. Cancel and Back put the colour and size back to their
 * values from when the dialog opened, and OK saves the new choices for the next dialog.
 */
package com.teltario.ephoto.photoeditor.painter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.teltario.ephoto.R;

public class EditTextStyleDialog extends Dialog {
	private static final String TAG = "ImageEditor.EditTextStyleDialog";
	private static final boolean DBG_TAG = true;
	private int SMALL_FONT;
	private int MED_FONT;
	private int BIG_FONT;
	/**
	 * Records fnot_size as it was in onCreate, before any radio click, so Cancel and Back can
	 * restore it.
	 */
	private int default_font_size = 0;
	/**
	 * In setColor, index 6 gives RGB (0,0,0), which is black.
	 */
	private int default_color = 6;
	private EditText previewText;
	/**
	 * This is a 1-based colour number from 1 to 12, shared by all instances. setDefaultValue reads
	 * colorStyle[colorIndex - 1], so a value outside that range throws.
	 */
	public static int colorIndex = 6;
	/**
	 * Holds the colour number in effect when the dialog was built or last confirmed with OK, which
	 * Cancel and Back restore.
	 */
	private static int beforeColor = -1;
	
	private RadioButton smallRadioButton;
	private RadioButton medRadioButton;
	private RadioButton bigRadioButton;
	private RadioButton[] colorStyle;
	
	/**
	 * This is the size currently chosen, shared by all instances. Radio clicks change it at once,
	 * but mEditText only gets it when OK is pressed.
	 */
	private static int fnot_size;
	private EditText mEditText;
	/**
	 * Holds the red, green and blue parts (0 to 255) written by setColor and used to build the
	 * colour that OK applies.
	 */
	int[] mColor = null;
		
	/**
	 * These keep the confirmed bold and italic choices between dialogs. Only the OK button writes
	 * them.
	 */
	static boolean beforeBold = false;
	static boolean beforeItalic = false;
	
	/**
	 * Reads the three sizes from integer resources. When firsttime is true, it resets the shared
	 * style to no bold, no italic, colour 6 and medium size. beforeColor is taken after that
	 * reset, so a Cancel reverts to it.
	 */
	public EditTextStyleDialog(Context context, EditText txt,boolean firsttime) {
		super(context);
		SMALL_FONT = context.getResources().getInteger(R.integer.painter_insert_text_small);
		MED_FONT = context.getResources().getInteger(R.integer.painter_insert_text_medium);
		BIG_FONT = context.getResources().getInteger(R.integer.painter_insert_text_large);
		if(firsttime){			
			beforeBold = false;
			beforeItalic = false;
			colorIndex = default_color;
			fnot_size = context.getResources().getInteger(R.integer.painter_insert_text_medium);	
		}
		mEditText = txt;
		beforeColor = colorIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the content view is set, so this call has to
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.asus_photoeditor_painter_edittext_layout);
		
		previewText = (EditText) findViewById(R.id.preview_text);
		previewText.setText(R.string.text_style_preview);
		default_font_size = fnot_size;
		previewText.setTextSize(fnot_size);
		// setColor writes into mColor and colours previewText, so both must exist before the call
		// below.
		mColor = new int[3];
		for (int i = 0; i < 3; i++) {
			mColor[i] = 0;
		}
		setColor(colorIndex);
		smallRadioButton = (RadioButton) findViewById(R.id.small_font);
		smallRadioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the preview and the shared size change here; the target field stays as it
				// is until OK.
				previewText.setTextSize(SMALL_FONT);
				fnot_size = SMALL_FONT;
			}
		});
		medRadioButton = (RadioButton) findViewById(R.id.med_font);
		medRadioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				previewText.setTextSize(MED_FONT);
				fnot_size = MED_FONT;
			}
		});
		bigRadioButton = (RadioButton) findViewById(R.id.big_font);
		bigRadioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				previewText.setTextSize(BIG_FONT);
				fnot_size = BIG_FONT;
			}
		});		
		final CheckBox boldButton = (CheckBox) findViewById(R.id.bold_button);
		final CheckBox italicButton = (CheckBox) findViewById(R.id.italic_button);		
		boldButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The typeface style comes from both boxes together, and then fake bold and a -0.5
				// skew are also set on the paint. This way the preview shows both flags whichever
				// box changed.
				TextPaint tp = previewText.getPaint();
				if(isChecked){
					setTextTypeface(previewText, boldButton.isChecked(),italicButton.isChecked());
				    tp.setFakeBoldText(true);
				} else {
					setTextTypeface(previewText, boldButton.isChecked(),italicButton.isChecked());
					tp.setFakeBoldText(false);
				}	
				if(italicButton.isChecked()){
					tp.setTextSkewX(-0.5f);
				}else{
					tp.setTextSkewX(0.0f);
				}	
				Log.d(TAG, Html.toHtml(previewText.getText()));
			}
		});		
		italicButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TextPaint tp = previewText.getPaint();
				if(isChecked){
					setTextTypeface(previewText, boldButton.isChecked(),italicButton.isChecked());
					tp.setTextSkewX(-0.5f);				    
				} else {
					setTextTypeface(previewText, boldButton.isChecked(),italicButton.isChecked());
					tp.setTextSkewX(0.0f);
				}
				if (boldButton.isChecked()){
					tp.setFakeBoldText(true);
				} else{
					tp.setFakeBoldText(false);
				}
			}
		});
		// These checks are set after the listeners are registered, so a restored bold or italic
		// state fires them and styles the preview.
		if (beforeBold){
			boldButton.setChecked(true);
		}
		if (beforeItalic){
			italicButton.setChecked(true);
		}
		
		//setting colorStyle
		colorStyle = new RadioButton[12];
		// Looks up the ids category_image1 to category_image12 by name. Each must exist in the
		// layout, or findViewById returns null and setOnClickListener throws.
		for (int i = 1; i <= colorStyle.length; i++) {
			colorStyle[i - 1] = (RadioButton) findViewById(getContext().getResources().getIdentifier("category_image" + i, "id", getContext().getPackageName()));
			colorStyle[i - 1].setOnClickListener(colorStyleClick);
		}
		
		// This has to run after colorStyle and the three size buttons are found, because it checks
		// them.
		setDefaultValue();
		
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Foreground spans are removed before setTextColor, because a span would override
				// the view colour. Then the colour, bold and italic are stored as the new
				// baseline. cancel() closes the dialog.
				mEditText.setTextSize(fnot_size);
				removeColorSpan(mEditText.getText());
				mEditText.setTextColor(Color.rgb(mColor[0], mColor[1], mColor[2]));
				beforeColor = colorIndex;
				setTextTypeface(mEditText,boldButton.isChecked(),italicButton.isChecked());
				beforeBold = boldButton.isChecked();
				beforeItalic = italicButton.isChecked();
				TextPaint tp = mEditText.getPaint();
				if (boldButton.isChecked()){
					tp.setFakeBoldText(true);
				} else{
					tp.setFakeBoldText(false);
				}	
				if(italicButton.isChecked()){
					tp.setTextSkewX(-0.5f);
				}else{
					tp.setTextSkewX(0.0f);
				}	
				cancel();
			}
		});		
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the colour and size are reverted. The bold and italic statics were never
				// changed, because only OK writes them.
				colorIndex = beforeColor;
				fnot_size = default_font_size;
				cancel();
			}
		});
		
	}	
	
	@Override
	public void onBackPressed() {
		colorIndex = beforeColor;
		fnot_size = default_font_size;
		super.onBackPressed();
	}
	
	/**
	 * Maps the two flags to one of four styles on the default typeface. For example, bold true and
	 * italic false gives BOLD.
	 */
	public void setTextTypeface(EditText tergetText,boolean bold, boolean italic){
		if(bold && italic){			
    		tergetText.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
		} else if(bold && !italic) {
			tergetText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		} else if(!bold && italic) {
			tergetText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		}else{
			tergetText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}	
	}
	
	/**
	 * The colour number is 1-based, hence the -1. A size radio is only checked if fnot_size
	 * exactly equals one of the three resource sizes, so any other value leaves none checked.
	 */
	public void setDefaultValue(){
			colorStyle[colorIndex - 1].setChecked(true);
		if (fnot_size == SMALL_FONT) {
			smallRadioButton.setChecked(true);
		} else if (fnot_size == MED_FONT) {
			medRadioButton.setChecked(true);
		} else if (fnot_size == BIG_FONT) {
			bigRadioButton.setChecked(true);
		}
	}
	
	/**
	 * Strips foreground colour spans from the given text, because spans override the view's
	 * text colour set by setColor.
	 */
	private void removeColorSpan(Editable txt){
		ForegroundColorSpan[] ss = txt.getSpans(0,txt.length(),ForegroundColorSpan.class); 
		for (int i = 0; i < ss.length; i++)
		{
			txt.removeSpan(ss[i]);
		}
	}
	
	/**
	 * For BUTTON_POSITIVE only, this replaces mEditText's content with the HTML markup of the
	 * preview as plain text and applies the chosen size. Any other button does nothing.
	 */
	DialogInterface.OnClickListener editStyleClick = new DialogInterface.OnClickListener() {
		final int OK = DialogInterface.BUTTON_POSITIVE;
		final int CANCEL = DialogInterface.BUTTON_NEGATIVE;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == OK) {
				mEditText.setText(Html.toHtml(previewText.getText()));
				mEditText.setTextSize(fnot_size);
			}
		}

	};
	/**
	 * Maps colour numbers 1 to 12 to fixed RGB values; for example, 10 gives (255,255,255). An
	 * unknown number leaves mColor as it was, and that colour is then applied. Only the preview is
	 * recoloured here.
	 */
	private void setColor(int index){
		switch(index){
		case 1:
			mColor[0]=164;
			mColor[1]=0;
			mColor[2]=53;
			break;
		case 2:
			mColor[0]=181;
			mColor[1]=95;
			mColor[2]=34;
			break;
		case 3:
			mColor[0]=235;
			mColor[1]=220;
			mColor[2]=0;
			break;
		case 4:
			mColor[0]=89;
			mColor[1]=117;
			mColor[2]=30;
			break;
		case 5:
			mColor[0]=87;
			mColor[1]=61;
			mColor[2]=20;
			break;
		case 6:
			mColor[0]=0;
			mColor[1]=0;
			mColor[2]=0;
			break;
		case 7:
			mColor[0]=84;
			mColor[1]=111;
			mColor[2]=184;
			break;
		case 8:
			mColor[0]=32;
			mColor[1]=44;
			mColor[2]=87;
			break;
		case 9:
			mColor[0]=85;
			mColor[1]=51;
			mColor[2]=104;
			break;
		case 10:
			mColor[0]=255;
			mColor[1]=255;
			mColor[2]=255;
			break;
		case 11:
			mColor[0]=160;
			mColor[1]=160;
			mColor[2]=160;
			break;
		case 12:
			mColor[0]=98;
			mColor[1]=98;
			mColor[2]=98;
			break;
		}
		
		int mRGB = Color.rgb(mColor[0], mColor[1], mColor[2]);
		previewText.setTextColor(mRGB);
	}
	
	/**
	 * Unchecks every colour button except the one at number - 1, so for number 3 all but
	 * colorStyle[2] are cleared. The chosen button is left as the click set it.
	 */
	private void resetCheckBox(int number){
		for (int i = 0; i < colorStyle.length; i++)
		{
			if(i!=number-1){
				colorStyle[i].setChecked(false);				
			}
		}		
	}
	
	/**
	 * The view's tag must be non-null and hold an integer after its first 11 characters. For
	 * example, a tag whose remaining text is "7" sets colorIndex to 7. Otherwise substring or
	 * parseInt throws.
	 */
	View.OnClickListener colorStyleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(DBG_TAG) Log.d(TAG,v.getTag().toString().substring(11, v.getTag().toString().length()));
			colorIndex = Integer.parseInt(v.getTag().toString().substring(11, v.getTag().toString().length()));
			// Spans are removed first so the new preview colour shows over all of the text.
			removeColorSpan(previewText.getText());
			resetCheckBox(colorIndex);
			setColor(colorIndex);
		}

	};
	
	/**
	 * Removes every paragraph, quote and character span from the preview. For an ImageSpan, the
	 * text it covers is also deleted, and its range is read before removal because the span ends
	 * are lost once it is removed.
	 */
	public void onClearStyles(){
		Editable txt = previewText.getText();
		int len = txt.length();
		Object[] styles = txt.getSpans(0, len, Object.class);
		for (Object style : styles) {
			if (style instanceof ParagraphStyle
					|| style instanceof QuoteSpan
					|| style instanceof CharacterStyle) {
				if (style instanceof ImageSpan) {
					int start = txt.getSpanStart(style);
					int end = txt.getSpanEnd(style);
					txt.replace(start, end, "");
				}
				txt.removeSpan(style);
			}
		}
	}

}
