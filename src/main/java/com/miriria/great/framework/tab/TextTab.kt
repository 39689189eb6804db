/*
 * A text-only bottom tab that inflates its layout into itself when it is built and keeps the text
 * view, which the bottom bar recolors directly to mark the selected page.
 */
package com.miriria.great.framework.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.miriria.great.R

class TextTab @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : MainTab(context, attributeSet, defStyle) {

    lateinit var rootView: ViewGroup
    lateinit var tabTextView: TextView

    init {

        // With attachToRoot set to true, inflate returns this tab, which is a FrameLayout.
        rootView =
            LayoutInflater.from(context).inflate(R.layout.tab_text_root_view, this, true) as FrameLayout

        tabTextView=rootView.findViewById(R.id.tab_textview)

    }

    fun setText(text: String) {
        tabTextView.text = text
    }
}
