/*
 * Holds a resumed flag that FeedRecommendFragment sets in onResume and clears in onPause.
 */
package com.miriria.great.framework.page.video

import androidx.lifecycle.ViewModel
import com.miriria.jlivedata.JLiveData

class FragmentLifeStateViewModel :ViewModel(){
    public val onResume= JLiveData<Boolean>()

}
