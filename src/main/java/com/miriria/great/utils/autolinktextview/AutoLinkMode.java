package com.miriria.great.utils.autolinktextview;

import java.util.regex.Pattern;

/**
 * Kinds of text AutoLinkTextView turns into clickable links, each with the pattern it matches.
 */
public enum AutoLinkMode {
    // "#topic"; a '#' right after a letter, digit or '/' (e.g. inside a URL) does not start one
    MODE_HASHTAG("(?<![\\w/])#[\\p{L}\\p{N}_]+"),
    // "@name"; a '@' right after a letter, digit or '/' (e.g. an email address) does not start one
    MODE_MENTION("(?<![\\w/])@[\\p{L}\\p{N}_]+"),
    /**
     * '.', ',' and ')' are in the allowed set, so a trailing one stays part of the link.
     */
    MODE_URL("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    final Pattern pattern;

    AutoLinkMode(String regex) {
        this.pattern = Pattern.compile(regex);
    }
}
