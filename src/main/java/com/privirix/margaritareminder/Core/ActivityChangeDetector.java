/*
 * Tracks whether the user edited any registered text field on a screen. Each EditText or TextView
 * that is added gets a TextWatcher, and on any text change that watcher sets a flag shared by the
 * whole detector; wasChange reports that flag. AddComponentToCheck returns the detector so calls
 * can be chained, and it accepts image views, radio buttons, check boxes and spinners without
 * watching them.
 */
package com.privirix.margaritareminder.Core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

public class ActivityChangeDetector {
    /**
     * Once this is set true it stays true, because no method here clears it.
     */
    private boolean _wasChange = false;
    HashMap<Integer, View.OnClickListener> listClickListener = new HashMap<Integer, View.OnClickListener>();

    public boolean wasChange() {
        return _wasChange;
    }

    public ActivityChangeDetector() {

    }

    public ActivityChangeDetector AddComponentToCheck(View oView) {

        // These types are tested first because RadioButton and CheckBox extend TextView; without
        // this branch they would fall into the TextView branch and be watched.
        if (oView instanceof ImageView || oView instanceof RadioButton ||
                oView instanceof CheckBox || oView instanceof Spinner) {
            //Estos componentes no se controlan
        } else if (oView instanceof EditText) {
            ((EditText) oView).addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A programmatic setText also fires onTextChanged, so fill the fields before
                    // registering them, or loading the screen will count as a change.
                    _wasChange = true;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else if (oView instanceof TextView) {
            ((TextView) oView).addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    _wasChange = true;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        return this;
    }

}
