/*
 * Resets a spinner to its first item, with animation, and clears its selected state.
 */
package com.privirix.margaritareminder.Utils;

import android.widget.Spinner;

public class ViewUtils {
    public static void iniSpinner(Spinner spinner) {
        spinner.setSelected(false);
        spinner.setSelection(0, true);
    }
}
