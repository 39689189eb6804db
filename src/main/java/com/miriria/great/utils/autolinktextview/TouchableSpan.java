package com.miriria.great.utils.autolinktextview;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Link span drawn in the link colour without underline; while pressed it also gets a light
 * background of the same colour.
 */
abstract class TouchableSpan extends ClickableSpan {
    private final int linkColor;
    private boolean isPressed;

    TouchableSpan(int linkColor) {
        this.linkColor = linkColor;
    }

    /**
     * Takes effect on the next redraw of the text, not before.
     */
    void setPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        // Alpha 0x33 is 51 of 255, about 20% of the link colour.
        ds.bgColor = isPressed ? Color.argb(0x33, Color.red(linkColor), Color.green(linkColor),
                Color.blue(linkColor)) : Color.TRANSPARENT;
        ds.setUnderlineText(false);
    }
}
