/*
 * Keeps chips as colour spans over the literal text. chipify trims a range and replaces any chip
 * it overlaps. tokenRanges masks chip ranges as commas so that only plain comma-separated text is
 * split, and the getters read spans sorted by their start. With edit-on-touch enabled, a tap
 * released on a chip removes its span after the normal touch handling, optionally chipifying loose
 * tokens first and moving the value to the end. setText(List) rebuilds the text as space-separated
 * chips.
 */
package com.hootsuite.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small stand-in for com.hootsuite.nachos.NachoTextView (not served by any reachable registry),
 * with only the members this app calls.
 *
 * A chip is a coloured span over a range of the text; the text itself stays the literal value.
 * Plain text outside chips is split on commas into trimmed, non-empty "tokens".
 */
public class NachoTextView extends AppCompatMultiAutoCompleteTextView {

    private boolean editChipOnTouch;
    private boolean moveChipToEnd;
    private boolean chipifyUnterminatedTokens;

    public NachoTextView(Context context) {
        super(context);
        setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    }

    public NachoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    }

    public void enableEditChipOnTouch(boolean moveChipToEnd, boolean chipifyUnterminatedTokens) {
        this.editChipOnTouch = true;
        this.moveChipToEnd = moveChipToEnd;
        this.chipifyUnterminatedTokens = chipifyUnterminatedTokens;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ChipSpan touched = null;
        if (editChipOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            for (ChipSpan chip : chipSpans()) {
                if (offset >= getText().getSpanStart(chip) && offset <= getText().getSpanEnd(chip)) {
                    touched = chip;
                    break;
                }
            }
        }
        boolean handled = super.onTouchEvent(event);
        if (touched != null) {
            if (chipifyUnterminatedTokens) {
                chipifyAllUnterminatedTokens();
            }
            Editable text = getText();
            int start = text.getSpanStart(touched);
            int end = text.getSpanEnd(touched);
            text.removeSpan(touched);
            if (moveChipToEnd) {
                CharSequence value = text.subSequence(start, end).toString();
                // Drop the chip together with the separators (commas, spaces) after it.
                while (end < text.length() && (text.charAt(end) == ',' || Character.isWhitespace(text.charAt(end)))) {
                    end++;
                }
                text.delete(start, end);
                if (text.length() > 0 && !Character.isWhitespace(text.charAt(text.length() - 1))) {
                    text.append(' ');
                }
                text.append(value);
                end = text.length();
            }
            setSelection(end);
        }
        return handled;
    }

    public void chipifyAllUnterminatedTokens() {
        for (int[] range : tokenRanges()) {
            chipify(range[0], range[1]);
        }
    }

    public void chipify(int start, int end) {
        Editable text = getText();
        int[] range = trim(text, Math.max(0, start), Math.min(end, text.length()));
        if (range == null) {
            return;
        }
        for (ChipSpan old : text.getSpans(range[0], range[1], ChipSpan.class)) {
            if (text.getSpanStart(old) < range[1] && text.getSpanEnd(old) > range[0]) {
                text.removeSpan(old);
            }
        }
        text.setSpan(new ChipSpan(text.subSequence(range[0], range[1]).toString()),
                range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public List<Chip> getAllChips() {
        return new ArrayList<Chip>(chipSpans());
    }

    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        for (ChipSpan chip : chipSpans()) {
            values.add(chip.getText().toString());
        }
        return values;
    }

    public List<String> getChipAndTokenValues() {
        List<String> values = getChipValues();
        for (int[] range : tokenRanges()) {
            values.add(getText().subSequence(range[0], range[1]).toString());
        }
        return values;
    }

    public void setText(List<String> chipValues) {
        setText((CharSequence) "");
        Editable text = getText();
        if (chipValues != null) {
            for (String value : chipValues) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                int start = text.length();
                text.append(value);
                chipify(start, text.length());
            }
        }
        setSelection(text.length());
    }

    /** The chip spans, in text order. */
    private List<ChipSpan> chipSpans() {
        Editable text = getText();
        ChipSpan[] chips = text.getSpans(0, text.length(), ChipSpan.class);
        Arrays.sort(chips, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return new ArrayList<>(Arrays.asList(chips));
    }

    /** Trimmed, non-empty [start, end) ranges of the comma-separated plain text outside chips. */
    private List<int[]> tokenRanges() {
        Editable text = getText();
        char[] chars = text.toString().toCharArray();
        for (ChipSpan chip : chipSpans()) {
            Arrays.fill(chars, text.getSpanStart(chip), text.getSpanEnd(chip), ',');
        }
        List<int[]> ranges = new ArrayList<>();
        for (int start = 0, i = 0; i <= chars.length; i++) {
            if (i == chars.length || chars[i] == ',') {
                int[] range = trim(text, start, i);
                if (range != null) {
                    ranges.add(range);
                }
                start = i + 1;
            }
        }
        return ranges;
    }

    /** The range [start, end) without leading/trailing whitespace, or null when that is empty. */
    private static int[] trim(CharSequence text, int start, int end) {
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return start < end ? new int[] {start, end} : null;
    }

    /** A chip: a light blue-grey background behind its (unchanged) text. */
    private static class ChipSpan extends BackgroundColorSpan implements Chip {

        private final String text;

        ChipSpan(String text) {
            super(0xFFCFD8DC);
            this.text = text;
        }

        @Override
        public CharSequence getText() {
            return text;
        }
    }
}
