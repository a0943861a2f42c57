/*
 * Draws Persian text justified to the view's content width by widening each space between words.
 * onLayout records the content size, and when a pass is due onDraw skips its frame and posts
 * justifyTask. justifyTask runs justifyText, which normalizes the text, breaks it into lines with
 * a StaticLayout and pulls a next line's first word up when it nearly fits. It then turns each
 * space of a stretched line into a transparent ImageSpan of the computed width. setJustifiedText
 * installs that result; setPlainText is the way to set new text so that it gets justified.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

public class JustifyTextView extends AppCompatTextView {

    // fields
    private Boolean needJustify = false;
    /**
     * Set by setJustifiedText and cleared by the next onDraw, so the draw right after justified
     * text is installed paints it rather than posting another pass.
     */
    private Boolean justified = false;
    private Boolean needsRejustify = false;
    /**
     * True only when the view was built with uniform autosizing, which setJustifiedText turns off
     * and setPlainText turns back on.
     */
    private Boolean autoSizeUniform = false;
    /**
     * lineSpacingMult and lineSpacingAdd mirror setLineSpacing so the StaticLayout in justifyText
     * breaks lines as the view does.
     */
    private float lineSpacingMult = 1.0f;
    private float lastTextSize = 0;
    private float lineSpacingAdd = 0.0f;
    private int autoSizeMinTextSize = 0;
    private int autoSizeMaxTextSize = 0;
    /**
     * Stays 0 unless autosizing is uniform, where initAutoSize clamps it to at least 1.
     */
    private int autoSizeStepGranularity = 0;

    /**
     * Content width and height from onLayout, without compound padding. onDraw waits for both to
     * be positive, and justifyText lays lines out at width and stretches them to it.
     */
    private int width;
    private int height;

    // constructors
    public JustifyTextView(Context context) {
        super(context);
        initAutoSize();
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoSize();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JustifyTextView);
        // Visits only attributes set in XML; android:text goes through setPlainText so text from a
        // layout file is marked for justification.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);

            switch (attr) {
                case R.styleable.JustifyTextView_android_text:
                    String text = a.getString(attr);
                    if (!text.isEmpty()) {
                        setPlainText(text);
                    }
                    break;
                case R.styleable.JustifyTextView_justify:
                    needJustify = a.getBoolean(attr, false);
                    break;
            }
        }
        a.recycle();
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutoSize();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JustifyTextView);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.JustifyTextView_android_text:
                    String text = a.getString(attr);
                    if (!text.isEmpty()) {
                        setPlainText(text);
                    }
                    break;
                case R.styleable.JustifyTextView_justify:
                    needJustify = a.getBoolean(attr, false);
                    break;
            }
        }
        a.recycle();
    }

    /**
     * Sums the per-character advances from getTextWidths; null or empty text measures 0.
     */
    private static float measureTextWidth(String subject, TextPaint textPaint) {
        if (TextUtils.isEmpty(subject)) {
            return 0;
        }
        float width = 0;
        int textLength = subject.length();
        float[] widths = new float[textLength];
        int size = textPaint.getTextWidths(subject, 0, textLength, widths);
        for (int i = 0; i < size; i++) {
            width += widths[i];
        }
        return width;
    }

    /**
     * Turns each zero-width non-joiner into a space, then rejoins a standalone می or نمی to the
     * next word with one, drops whitespace before question marks and turns ASCII digits into
     * Persian ones, so "2 کتاب" becomes "۲ کتاب". The prefix patterns need whitespace on both
     * sides, so a prefix at the very start stays separate.
     */
    private String normalizePersianText(String text) {

        return text.toString().replaceAll("\u200c", " ").toString()
                .replaceAll("\\s+می\\s+", " می\u200c").toString()
                .replaceAll("\\s+نمی\\s+", " نمی\u200c").toString()
                .replaceAll("\\s+\\؟", "؟").toString()
                .replaceAll("\\s+\\?", "?").toString()
                .replaceAll("[0]", "۰").toString()
                .replaceAll("[1]", "۱").toString()
                .replaceAll("[2]", "۲").toString()
                .replaceAll("[3]", "۳").toString()
                .replaceAll("[4]", "۴").toString()
                .replaceAll("[5]", "۵").toString()
                .replaceAll("[6]", "۶").toString()
                .replaceAll("[7]", "۷").toString()
                .replaceAll("[8]", "۸").toString()
                .replaceAll("[9]", "۹");
    }

    /**
     * Spans on the current text are copied onto the new text at the same offsets and flags, cut
     * at the end of the new text when it is shorter. The spacing ImageSpans of an earlier pass are
     * not copied, since the new text carries its own.
     */
    private void setJustifiedText(CharSequence text) {
        // Marks the pass as done, so onDraw paints this text once instead of posting justifyTask
        // again.
        this.needsRejustify = false;
        this.justified = true;

        // The span widths hold only for the current text size; a new autosized size would leave
        // them stale and make onDraw repost.
        if (TextViewCompat.getAutoSizeTextType(this) == TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        }

        Object[] spans = null;
        int spansCount = 0;

        if (getText() instanceof Spanned) {
            Spanned spanned = (Spanned) this.getText();
            spans = spanned.getSpans(0, spanned.length(), Object.class);
            spansCount = spans.length;
        }

        if (spansCount > 0) {
            SpannableString ss = new SpannableString(text);
            for (int i = 0; i < spansCount; i++) {
                if (!(spans[i] instanceof ImageSpan))
                    ss.setSpan(spans[i], Math.min(((Spanned) this.getText()).getSpanStart(spans[i]), ss.length()), Math.min(((Spanned) this.getText()).getSpanEnd(spans[i]), ss.length()), ((Spanned) this.getText()).getSpanFlags(spans[i]));
            }
            super.setText(ss);
        } else {
            super.setText(text);
        }
        super.invalidate();
    }

    /**
     * Called from each constructor right after super, capturing the uniform autosize settings so
     * setPlainText can restore them later.
     */
    private void initAutoSize() {
        if (TextViewCompat.getAutoSizeTextType(this) == TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
            autoSizeMinTextSize = TextViewCompat.getAutoSizeMinTextSize(this);
            autoSizeMaxTextSize = TextViewCompat.getAutoSizeMaxTextSize(this);
            autoSizeStepGranularity = TextViewCompat.getAutoSizeStepGranularity(this);
            // Keeps autoSizeStepGranularity at least 1 whenever autosizing is uniform.
            if (autoSizeStepGranularity <= 0) {
                autoSizeStepGranularity = 1;
            }
            autoSizeUniform = true;
        }
    }

    /**
     * Zeroes lastTextSize and sets needsRejustify so the next onDraw posts a pass. Text set
     * through setText directly after a pass has run is drawn unjustified until the text size
     * changes.
     */
    public void setPlainText(CharSequence text) {
        this.lastTextSize = 0;
        this.justified = false;
        this.needsRejustify = true;

        // Passes the values captured in initAutoSize back to the uniform autosize configuration.
        if (autoSizeUniform) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, TypedValue.COMPLEX_UNIT_PX);
        }
        super.setText(text);
    }

    public void justifyText() {
        // Works on the plain characters, so spans from an earlier pass drop out here;
        // setJustifiedText copies non-image spans back.
        String paragraph = normalizePersianText(getText().toString());
        TextPaint textPaint = this.getPaint();
        textPaint.setTypeface(getTypeface());
        SpannableStringBuilder final_content = new SpannableStringBuilder();

        if(getNeedJustify()) {
// Layout used by the TextView
            StaticLayout layout = new StaticLayout(paragraph, textPaint, width,
                    Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd, false);
            Drawable spacesDrawable = null;                 // drawable for justification
            boolean takeLastLine = false;
            int lastDrawnLine = -1;
            int nextFirstLine = 0;
            int lineCount = layout.getLineCount();

            // idx1 counts output lines; idx1 - nextFirstLine is the matching line of the current
            // layout, which is rebuilt from the remaining text each time a word is pulled up.
            for (int idx1 = 0; idx1 < lineCount; idx1++) {
                int start = layout.getLineStart(idx1 - nextFirstLine);
                int end = layout.getLineEnd(idx1 - nextFirstLine);

                String jline = start < end ? paragraph.substring(start, end) :
                        paragraph.substring(end, start);
                // The line before took this line's first word, so a space is needed to rejoin the
                // text, unless this line is the newline that ended that word's paragraph.
                if (takeLastLine && !jline.isEmpty() && !jline.startsWith("\n") && idx1 < lineCount - 1) {
                    final_content.append((new SpannableString(" ")));
                }
                if (idx1 != lineCount - 1) {
                    // A line holding a newline ends a paragraph and is appended as it is,
                    // unstretched.
                    if (!jline.contains("\n")) {
                        int nextLineStart = layout.getLineStart(idx1 + 1 - nextFirstLine);
                        int nextLineEnd = layout.getLineEnd(idx1 + 1 - nextFirstLine);
                        String nextLineText = (nextLineStart < nextLineEnd) ? paragraph.substring(nextLineStart, nextLineEnd)
                                : paragraph.substring(nextLineEnd, nextLineStart);

                        String nextFirstWord = nextLineText.split("\\s+")[0];

                        int nextFirstWordWidth = (int) measureTextWidth(nextFirstWord, textPaint);

                        String trimmedLine = jline.trim();
                        String zwnjLine = jline.replaceAll(" ", "\u200c");
                        String spacelessLine = jline.replaceAll(" ", "");

                        Rect bounds = new Rect();
                        int len = zwnjLine.length();
                        textPaint.getTextBounds(zwnjLine, 0, len, bounds);

                        textPaint.measureText(zwnjLine);
                        float mWidth = measureTextWidth(zwnjLine, textPaint);
                        bounds.width();
                        // gap counts the spaces between words: for "a b c" the trimmed length 5
                        // minus the spaceless 3 gives 2.
                        int gap = trimmedLine.length() - spacelessLine.length();

                        float widthWithNextWord = measureTextWidth((trimmedLine + " " + nextFirstWord), textPaint);

                        // mWidth measures the words with spaces as zero-width non-joiners, and
                        // each space gets an equal share of what is left: width 300, mWidth 240
                        // and gap 2 give 30. A single-word line has gap 0, giving Infinity or NaN,
                        // which no span reads since it has no space.
                        float space_size = (width - mWidth) / gap;

                        // pull the next line's first word up if it still fits
                        float remainingSpace = (width - (widthWithNextWord - nextFirstWordWidth)) + (widthWithNextWord - (mWidth + nextFirstWordWidth)) / 3.0f;
                        // remainingSpace is the width left after the line and one normal space,
                        // plus a third of what the normal spaces measure, so spaces may shrink a
                        // little. With width 300, mWidth 230, nextFirstWordWidth 40 and
                        // widthWithNextWord 290 it is 50 + 20/3 ≈ 56.7, at least 40, so the word
                        // moves up.
                        if (remainingSpace >= nextFirstWordWidth) {

                            jline += nextFirstWord;
                            trimmedLine += " " + nextFirstWord;

                            takeLastLine = true;
                            zwnjLine += "\u200c" + nextFirstWord;
                            spacelessLine += nextFirstWord;
                            mWidth = measureTextWidth(zwnjLine, textPaint);
                            gap = trimmedLine.length() - spacelessLine.length();
                            space_size = (width - mWidth) / gap;
                        } else {
                            takeLastLine = false;
                        }

                        SpannableString final_sentense = new SpannableString(jline);

                        for (int idx2 = 0; idx2 < trimmedLine.length(); idx2++) {
                            if (trimmedLine.charAt(idx2) == ' ') {
                                // A new drawable starts each line and is shared by all of that
                                // line's spaces; reusing one across lines would resize the spaces
                                // already placed on earlier lines.
                                if (lastDrawnLine != idx1) {
                                    // Fully transparent with height 0, so each replaced space
                                    // draws as blank width; the int cast drops the fraction, so
                                    // 30.7 becomes 30.
                                    spacesDrawable = new ColorDrawable(0x00FFFFFF);
                                    spacesDrawable.setBounds(0, 0, (int) space_size, 0);
                                    lastDrawnLine = idx1;
                                }
                                final_sentense.setSpan(new ImageSpan(spacesDrawable), idx2, idx2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        if (takeLastLine) {
                            // Continues after the word just pulled up, without the spaces that
                            // followed it but with a newline that ended its paragraph. The layout is
                            // rebuilt from that point, so lineCount and nextFirstLine must be
                            // recomputed.
                            paragraph = paragraph.substring(nextLineStart + nextFirstWord.length(), paragraph.length()).replaceFirst("^ +", "");
                            layout = new StaticLayout(paragraph, textPaint, width,
                                    Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd, false);
                            int layoutLines = layout.getLineCount();
                            int newLineCount = idx1 + 1 + layoutLines;
                            if (newLineCount == lineCount) newLineCount = lineCount;
                            nextFirstLine = newLineCount - layoutLines;
                            lineCount = newLineCount;
                        }

                        final_content.append(final_sentense);
                    } else {
                        final_content.append(new SpannableString(jline));
                        takeLastLine = false;
                    }
                } else {
                    // The last line is left unstretched; an empty one ends the loop without
                    // output, and after a pulled word a leading space rejoins it to the line
                    // before.
                    SpannableString final_sentense;
                    if (takeLastLine == false) {
                        if (jline.isEmpty()) {
                            break;
                        } else {
                            final_sentense = new SpannableString(jline);
                        }
                    } else {
                        if (jline.isEmpty()) {
                            break;
                        } else {
                            final_sentense = new SpannableString(" " + jline);
                        }
                    }
                    final_content.append(final_sentense);
                    break;
                }
            }
            setJustifiedText(final_content);
        }
    }

    public Boolean getNeedJustify() {
        if (needJustify == null) return false;
        return needJustify;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When a pass is due, this frame is skipped rather than drawn unjustified, and
        // removeCallbacks keeps at most one justifyTask queued. Until onLayout gives a positive
        // size, the text is drawn as it is.
        if(getNeedJustify()){
            if (justified) {
                justified = false;
            } else if (width > 0 && height > 0 && (lastTextSize != this.getPaint().getTextSize() || needsRejustify)) {
                needsRejustify = false;
                lastTextSize = this.getPaint().getTextSize();
                removeCallbacks(justifyTask);
                post(justifyTask);
                return;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Compound padding includes any compound drawables: a view 400 pixels wide with 16 on each
        // side gives width 368.
        width = right - left - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
        height = bottom - top - this.getCompoundPaddingBottom() - this.getCompoundPaddingTop();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMult = mult;
        lineSpacingAdd = add;
    }

    /**
     * Only stores the flag; justification starts at the next onDraw that finds the text size
     * different from lastTextSize or needsRejustify set.
     */
    public void setNeedJustify(Boolean need) {
        needJustify = need;
    }

    /**
     * Posted from onDraw so that justifyText, which replaces the text, runs from the view's
     * message queue after the draw pass returns.
     */
    private Runnable justifyTask = new Runnable(){
        @Override
        public void run(){
            justifyText();
        }
    };
}
