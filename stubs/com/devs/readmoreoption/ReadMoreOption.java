/*
 * Small working replacement for the ReadMoreOption library: a text longer than the limit is cut,
 * followed by "... " and the "more" label in its colour; tapping the label shows the whole text
 * followed by the "less" label, which cuts it again. A text within the limit is shown whole.
 * Labels are underlined only with labelUnderLine(true); expandAnimation is accepted and ignored,
 * as nothing animates.
 *
 * textLength(length, type): the only caller asks for textLength(60, 2) on a group description in
 * a list card, where a 60-line limit would never cut anything, so 60 is a count of characters and
 * the 2 picks that character-count mode. Cutting by lines is not rebuilt: any other type throws
 * IllegalArgumentException (the caller then shows the plain text).
 */
package com.devs.readmoreoption;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class ReadMoreOption {
    private static final int TYPE_CHARACTER = 2;

    private final int textLength;
    private final String moreLabel;
    private final String lessLabel;
    private final int moreLabelColor;
    private final int lessLabelColor;
    private final boolean labelUnderLine;

    private ReadMoreOption(Builder builder) {
        textLength = builder.textLength;
        moreLabel = builder.moreLabel;
        lessLabel = builder.lessLabel;
        moreLabelColor = builder.moreLabelColor;
        lessLabelColor = builder.lessLabelColor;
        labelUnderLine = builder.labelUnderLine;
    }

    public void addReadMoreTo(TextView textView, CharSequence text) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (text == null || text.length() <= textLength) {
            textView.setText(text);
        } else {
            showLess(textView, text);
        }
    }

    private void showLess(TextView textView, CharSequence text) {
        int end = textLength;
        if (end > 0 && Character.isHighSurrogate(text.charAt(end - 1))) {
            end--;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder(text, 0, end).append("... ");
        appendLabel(shown, moreLabel, moreLabelColor, () -> showMore(textView, text));
        textView.setText(shown);
    }

    private void showMore(TextView textView, CharSequence text) {
        SpannableStringBuilder shown = new SpannableStringBuilder(text).append(' ');
        appendLabel(shown, lessLabel, lessLabelColor, () -> showLess(textView, text));
        textView.setText(shown);
    }

    private void appendLabel(SpannableStringBuilder shown, String label, int color, Runnable onClick) {
        int start = shown.length();
        shown.append(label);
        shown.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(labelUnderLine);
            }
        }, start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shown.setSpan(new ForegroundColorSpan(color), start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static class Builder {
        private int textLength;
        private String moreLabel;
        private String lessLabel;
        private int moreLabelColor;
        private int lessLabelColor;
        private boolean labelUnderLine;

        public Builder(Context context) {
        }

        public Builder textLength(int length, int type) {
            if (type != TYPE_CHARACTER) {
                throw new IllegalArgumentException("Only a length in characters (type 2) is supported");
            }
            textLength = length;
            return this;
        }

        public Builder moreLabel(String moreLabel) {
            this.moreLabel = moreLabel;
            return this;
        }

        public Builder lessLabel(String lessLabel) {
            this.lessLabel = lessLabel;
            return this;
        }

        public Builder moreLabelColor(int moreLabelColor) {
            this.moreLabelColor = moreLabelColor;
            return this;
        }

        public Builder lessLabelColor(int lessLabelColor) {
            this.lessLabelColor = lessLabelColor;
            return this;
        }

        public Builder labelUnderLine(boolean labelUnderLine) {
            this.labelUnderLine = labelUnderLine;
            return this;
        }

        public Builder expandAnimation(boolean expandAnimation) {
            return this;
        }

        public ReadMoreOption build() {
            return new ReadMoreOption(this);
        }
    }
}
