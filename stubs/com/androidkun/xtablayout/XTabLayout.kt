// Stand-in for the XTabLayout library, which no registry here serves: Material's TabLayout already
// has every member the app calls (newTab, addTab, setupWithViewPager, getTabAt(...).text).
package com.androidkun.xtablayout

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

open class XTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr)
