/*
 * Offers empty hooks for each stage of a view's break animation, so subclasses override only the
 * stages they need.
 */
package com.miriria.uikit.broke;

import android.view.View;

/***
 * Define the related callback method
 */
public abstract class BrokenCallback {
    public void onStart(View view) {
    }

    public void onCancel(View view) {
    }

    public void onFalling(View view) {

    }

    public void onFallingEnd(View view) {
    }
    public void onRestart(View view) {
    }

    public void onCancelEnd(View view) {

    }

}
