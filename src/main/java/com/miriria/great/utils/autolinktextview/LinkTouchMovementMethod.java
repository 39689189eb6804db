/*
 * Handles touches on a text view. On press it marks the touched TouchableSpan pressed and selects
 * its text; on move it clears both once the finger leaves that span. On release or any other
 * action it clears them, and for an up that the base link handling did not report as a link, it
 * clicks the parent view group. The pressed span is kept in a field between events, so one
 * instance tracks one gesture at a time.
 */
package com.miriria.great.utils.autolinktextview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * Movement method that highlights the touched link span and passes
 * touches outside links on to the parent view.
 */
class LinkTouchMovementMethod extends LinkMovementMethod {
    private TouchableSpan pressedSpan;

    /**
     * package protected constructor
     */
    LinkTouchMovementMethod() {
    }

    @Override
    public boolean onTouchEvent(TextView widget, final Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // The base handling runs first for every action, and its result is returned unchanged and
        // decides whether a release goes to the parent.
        boolean isLink = super.onTouchEvent(widget, buffer, event);

        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = getPressedSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = getPressedSpan(widget, buffer, event);
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                widget.setClickable(false);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
            // a click that did not hit a link is passed on to the parent view
            if (!isLink && event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = widget.getParent();
                if (parent instanceof ViewGroup){
                    ((ViewGroup) parent).performClick();
                }
            }
        }
        return isLink;
    }

    private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts the touch point from view coordinates to layout coordinates by removing padding
        // and adding scroll; a touch at x=50 with left padding 10 and scroll 0 maps to x=40.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // Only the first span at that character offset is used, and null means no link was hit.
        TouchableSpan[] link = spannable.getSpans(off, off, TouchableSpan.class);
        TouchableSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }
        return touchedSpan;
    }
}
