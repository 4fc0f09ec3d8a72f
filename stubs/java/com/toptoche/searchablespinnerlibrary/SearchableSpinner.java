// Stand-in for the SearchableSpinner library, which no registry here serves: a plain Spinner
// with the constructor that layout inflation calls; its callers use only Spinner's own members.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {
    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
