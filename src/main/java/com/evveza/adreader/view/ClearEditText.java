/*
 * An AppCompatEditText that adds only a context constructor and no behaviour of its own.
 */
package com.evveza.adreader.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

public class ClearEditText extends AppCompatEditText {
    public ClearEditText(@NonNull Context context) {
        super(context);
    }
}
