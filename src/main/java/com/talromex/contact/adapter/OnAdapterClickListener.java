/*
 * Callback receiving a clicked view together with an associated object of type T.
 */
package com.talromex.contact.adapter;

import android.view.View;

public interface OnAdapterClickListener<T> {

    public void onAdapterClick(View v, T obj);
}
