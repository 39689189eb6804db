package com.miriria.great.utils.autolinktextview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miriria.great.R;

import java.util.Collections;
import java.util.EnumSet;
import java.util.regex.Matcher;

/**
 * TextView that turns hashtags, mentions and URLs (the modes added) into clickable links and
 * reports taps on them to an {@link AutoLinkOnClickListener}.
 */
public class AutoLinkTextView extends TextView {
    /**
     * Null while TextView's constructor runs, since it calls setText before fields are set.
     */
    private EnumSet<AutoLinkMode> autoLinkModes;
    private AutoLinkOnClickListener autoLinkOnClickListener;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Modes apply to text set afterwards; adding a mode twice has no further effect.
     */
    public void addAutoLinkMode(AutoLinkMode... modes) {
        if (autoLinkModes == null) {
            autoLinkModes = EnumSet.noneOf(AutoLinkMode.class);
        }
        // With no modes given, the set still exists but is empty, so setText stays plain.
        Collections.addAll(autoLinkModes, modes);
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener autoLinkOnClickListener) {
        this.autoLinkOnClickListener = autoLinkOnClickListener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty text, or no modes, is set as given, with the caller's buffer type.
        if (TextUtils.isEmpty(text) || autoLinkModes == null || autoLinkModes.isEmpty()) {
            super.setText(text, type);
            return;
        }
        // The caller's buffer type is replaced by SPANNABLE here.
        super.setText(makeSpannable(text), BufferType.SPANNABLE);
        // Set only when another method is in place. setMovementMethod also changes focus and click
        // settings, so it is not repeated on every setText.
        if (!(getMovementMethod() instanceof LinkTouchMovementMethod)) {
            setMovementMethod(new LinkTouchMovementMethod());
        }
    }

    private SpannableString makeSpannable(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        int linkColor = ContextCompat.getColor(getContext(), R.color.color_link);
        for (final AutoLinkMode mode : autoLinkModes) {
            Matcher matcher = mode.pattern.matcher(text);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // a match overlapping an earlier link (e.g. from the text set before) is skipped
                if (spannable.getSpans(start, end, TouchableSpan.class).length > 0) {
                    continue;
                }
                final String matchedText = matcher.group();
                spannable.setSpan(new TouchableSpan(linkColor) {
                    @Override
                    public void onClick(View widget) {
                        // The listener is read at tap time, so one set after the text still
                        // receives taps. With none set, a tap does nothing.
                        if (autoLinkOnClickListener != null) {
                            autoLinkOnClickListener.onAutoLinkTextClick(mode, matchedText);
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
