/*
 * Provides a bottom-sheet dialog fragment that opens fully expanded at a height chosen by
 * `getHeight()`. `onCreate` applies the `MyDialog` style before the dialog exists.
 * `onCreateDialog` attaches a show listener that forwards to the overridable `onShow` hook.
 * `onStart` then finds the sheet's container, sizes it and its behavior to `getHeight()`, and
 * expands it.
 */
package com.miriria.great.framework.page.comment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.miriria.great.R
import com.miriria.great.utils.Log
import com.miriria.great.utils.TAG

open class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Stays null until `onStart` finds the sheet container, and remains null if that lookup fails,
     * so subclasses must null-check it.
     */
    var behavior: BottomSheetBehavior<FrameLayout>? = null
    private var bottomSheet: FrameLayout? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The listener is attached here because this is where the dialog instance is built; each
        // show then reaches the subclass's `onShow`.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface) {
                Log.d(TAG, "onShowListener")
                this@BaseBottomSheetDialog.onShow(dialogInterface)
            }
        })
        return dialog
    }

    override fun onStart() {
        super.onStart()

        //finds the bottom sheet
        bottomSheet = (dialog as BottomSheetDialog)
            .delegate
            .findViewById(R.id.design_bottom_sheet)

        // If the container is not found, height, `behavior` and state are all left untouched.
        if (bottomSheet != null) {
            //manually sets the height for the layout
            val layoutParams = bottomSheet!!.layoutParams as CoordinatorLayout.LayoutParams
            // Layout height and peek height both take `getHeight()`, so collapsed and expanded
            // sizes match, e.g. 2340 px each on a 2340 px-tall display.
            layoutParams.height = getHeight()
            bottomSheet!!.layoutParams = layoutParams

            behavior = BottomSheetBehavior.from(bottomSheet!!)
            //sets the peek height
            behavior?.peekHeight = getHeight()

            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    open fun onShow(dialog: DialogInterface) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // `setStyle` only affects dialogs created afterwards, and `onCreate` runs before
        // `onCreateDialog`.
        setStyle(STYLE_NORMAL, R.style.MyDialog)

        isCancelable = true
    }

    /**
     * Defaults to the full display height in pixels.
     */
    protected open fun getHeight(): Int {
        return resources.displayMetrics.heightPixels
    }
}
