/*
 * Default callback object that each ADLoader creates; both show overloads do nothing here.
 */
package com.ellaza.ads.c;

import android.view.ViewGroup;

import com.ellaza.ads.base.recycle.Recyclable;

public class AdCallback extends Recyclable {

    public void show() {
    }

    public void show(ViewGroup viewGroup) {
    }
}
