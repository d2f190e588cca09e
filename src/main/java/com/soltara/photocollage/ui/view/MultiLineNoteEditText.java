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
        // Ruled lines sit this far below each baseline, e.g. 48px text with no extra spacing gives
        // 8px.
        this.lineOffset = (getTextSize() / 6.0f) + getLineSpacingExtra();
        this.notesMinLines = getMinLines();
        this.lineBounds = new Rect();
        Paint paint = new Paint();
        this.linePaint = paint;
        paint.setStrokeWidth(3.5f);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorWhiteTrans));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int lineCount = getLineCount();
        Rect rect = this.lineBounds;
        Paint paint = this.linePaint;
        int i2 = 0;
        for (int i3 = 0; i3 < lineCount; i3++) {
            // Returns the line's baseline y and fills rect with its left and right edges.
            i2 = getLineBounds(i3, rect);
            float f2 = (float) rect.left;
            float f3 = (float) i2;
            float f4 = this.lineOffset;
            canvas.drawLine(f2, f3 + f4, (float) rect.right, f3 + f4, paint);
        }
        // Pad with ruled lines below the text until the minimum line count is reached
        if (lineCount < this.notesMinLines) {
            // Each extra line steps one line height from the last text baseline. With no text it
            // starts at y 0 and reuses the bounds from the previous draw.
            for (int i4 = 1; i4 <= this.notesMinLines - lineCount; i4++) {
                int lineHeight = i2 + (getLineHeight() * i4);
                float f5 = (float) rect.left;
                float f6 = (float) lineHeight;
                float f7 = this.lineOffset;
                canvas.drawLine(f5, f6 + f7, (float) rect.right, f6 + f7, paint);
            }
        }
        // Lines are drawn first so the text paints over them.
        super.onDraw(canvas);
    }

    /**
     * onDraw reads the field, so it is kept in step with the view's own min lines.
     */
    public void setNotesMinLines(int minLines) {
        this.notesMinLines = minLines;
        setMinLines(minLines);
    }
}
