// Comment input of CommentDialog: tells its BackListener when Back is pressed while typing.
package com.teltario.ephoto.cloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that lets its owner react to Back before the input method consumes it. onKeyPreIme
 * reports the key's release to the BackListener and then still passes the event to the default
 * handling.
 */
public class CommentEditText extends EditText {
    public interface BackListener {
        void onBackPressed();
    }

    private BackListener mBackListener;

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackListener(BackListener listener) {
        mBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP triggers the listener, so one Back press reports once rather than on both
        // key down and key up. With no listener set, nothing is reported.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mBackListener != null) {
            mBackListener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
