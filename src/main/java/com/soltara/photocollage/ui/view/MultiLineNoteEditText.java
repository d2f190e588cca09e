/*
 * An EditText drawn as ruled note paper. onDraw strokes a line under each text line, then adds
 * evenly spaced lines until notesMinLines is reached, and draws the text last. setNotesMinLines
 * updates that field and the view's own minimum lines together, so the ruling matches the view's
 * height.
 */
package com.soltara.photocollage.ui.view;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.glitchphoto.collagemaker.pipcamera.R;

public class MultiLineNoteEditText extends AppCompatEditText {
    public Rect lineBounds;
    public Paint linePaint;
    public float lineOffset;
    public int notesMinLines;

    public MultiLineNoteEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Places each rule a little below the baseline. For example, a text size of 48 with no
        // extra spacing puts it 8 pixels below.
        this.lineOffset = (getTextSize() / 6.0f) + getLineSpacingExtra();
        this.notesMinLines = getMinLines();
        this.lineBounds = new Rect();
        this.linePaint = new Paint();
        this.linePaint.setStrokeWidth(3.5f);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorWhiteTrans));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int lineCount = getLineCount();
        Rect rect = this.lineBounds;
        Paint paint = this.linePaint;
        int baseline = 0;
        for (int line = 0; line < lineCount; line++) {
            // getLineBounds fills rect with the line's bounds and returns its baseline. The last
            // baseline is kept so the padding lines continue from it.
            baseline = getLineBounds(line, rect);
            canvas.drawLine(rect.left, baseline + this.lineOffset, rect.right, baseline + this.lineOffset, paint);
        }
        // Pad with ruled lines below the text until the minimum line count is reached
        if (lineCount < this.notesMinLines) {
            for (int extraLine = 1; extraLine <= this.notesMinLines - lineCount; extraLine++) {
                // For example, 2 text lines, a minimum of 5 and a line height of 60 add rules at
                // the last baseline plus 60, 120 and 180.
                int lineY = baseline + (getLineHeight() * extraLine);
                canvas.drawLine(rect.left, lineY + this.lineOffset, rect.right, lineY + this.lineOffset, paint);
            }
        }
        // The text is drawn after the rules so the glyphs sit on top of them.
        super.onDraw(canvas);
    }

    public void setNotesMinLines(int minLines) {
        this.notesMinLines = minLines;
        setMinLines(minLines);
    }
}
