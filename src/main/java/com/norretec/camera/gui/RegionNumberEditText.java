/*
 * Turns an EditText into a digits-only field with a length cap. Both limits are set in the
 * constructor that runs when the view is inflated from a layout.
 */
package com.norretec.camera.gui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText for whole numbers, used by the bit rate and I-frame rows of the encode settings.
 */
public class RegionNumberEditText extends EditText {

    public RegionNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The number class is set without the signed flag, so the keyboard offers digits only.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // At most 9 digits, so what is typed always parses as an int (the rows check its range).
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
    }
}
