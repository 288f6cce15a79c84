package com.teltario.ephoto.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Action-bar drop-down list of the cluster names (albums, times, places, people).
 */
public class DropDownSpinnerAdapter extends ArrayAdapter<String> {

    public DropDownSpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
