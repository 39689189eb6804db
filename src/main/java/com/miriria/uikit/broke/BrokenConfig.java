package com.miriria.uikit.broke;

import android.graphics.Paint;
import android.graphics.Region;
import android.view.View;

public class BrokenConfig {

    //The number of fragments, the greater the number, the finer the fragmentation
    int complexity = 12;
    //Scattered duration, in milliseconds
    int breakDuration = 700;
    //Falling duration, in milliseconds
    int fallDuration = 2000;
    //Radius of the crack circle, in pixels
    int circleRiftsRadius = 66;
    //View exposed part
    Region region = null;
    //Needs burst view
    View childView = null;
    /**
     * Paint starts null like region and childView; all fields are package-private and set from
     * within this package.
     */
    Paint paint = null;

}
