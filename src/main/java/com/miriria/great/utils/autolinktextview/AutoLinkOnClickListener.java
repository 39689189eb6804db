package com.miriria.great.utils.autolinktextview;

/**
 * Receives a tap on matched text along with the mode it matched under.
 */
public interface AutoLinkOnClickListener {
    /**
     * AutoLinkTextView's content onClick
     *
     * @param autoLinkMode mode
     * @param matchedText text
     */
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
