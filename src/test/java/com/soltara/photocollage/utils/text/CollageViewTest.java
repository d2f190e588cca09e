package com.soltara.photocollage.utils.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.photo.core.utils.item.ImageItem;
import app.photo.core.utils.item.StyledTextItem;
import app.photo.core.utils.item.TextItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {
    private CollageView overlay;
    private final List<String> heard = new ArrayList<>();
    private final TextItem.OnItemListener listener = new TextItem.OnItemListener() {
        @Override
        public void onItemClicked(TextItem item) {
            heard.add("clicked");
        }

        @Override
        public void onItemMoved(TextItem item) {
            heard.add("moved");
        }

        @Override
        public void onItemRemoved(TextItem item) {
            heard.add("removed");
        }

        @Override
        public void onItemTouched(TextItem item, boolean selected) {
            heard.add("touched");
        }

        @Override
        public void onItemSelected(TextItem item) {
            heard.add("selected");
        }

        @Override
        public void onItemDeselected(TextItem item) {
            heard.add("deselected");
        }
    };

    @Before
    public void setUp() {
        overlay = new CollageView(RuntimeEnvironment.getApplication(), null);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 400, 400);
    }

    private ImageItem sticker(int colour) {
        ImageItem item = new ImageItem(overlay);
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(colour);
        item.setBitmap(square);
        item.setListener(listener);
        overlay.addItem(item, overlay.getHeight());
        return item;
    }

    private Bitmap render() {
        Bitmap out = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(out));
        return out;
    }

    private void touch(int action, float... xy) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aStickerIsPlacedSelectedMovedScaledRotatedDrawnAndRemoved() {
        ImageItem item = sticker(Color.RED);
        assertSame(item, overlay.getCurrentItem());
        assertEquals(new RectF(150, 150, 250, 250), item.getBounds());
        assertEquals(Color.RED, render().getPixel(200, 200));

        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 220);
        touch(MotionEvent.ACTION_UP, 250, 220);
        assertEquals(new RectF(200, 170, 300, 270), item.getBounds());
        assertTrue(heard.contains("moved"));
        Bitmap moved = render();
        assertEquals(Color.RED, moved.getPixel(280, 260));
        assertEquals(0, Color.alpha(moved.getPixel(160, 160)));

        touch(MotionEvent.ACTION_DOWN, 250, 220);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 220, 300, 220);
        touch(MotionEvent.ACTION_MOVE, 250, 220, 350, 220);
        assertEquals(200, item.getBounds().width(), 0.5f);
        item.rotate(45);
        assertEquals(200 * Math.sqrt(2), item.getBounds().width(), 0.5f);
        item.setAlpha(128);
        assertEquals(128, Color.alpha(render().getPixel(250, 220)));

        touch(MotionEvent.ACTION_UP, 250, 220);
        heard.clear();
        touch(MotionEvent.ACTION_DOWN, 250, 220);
        touch(MotionEvent.ACTION_UP, 250, 220);
        assertEquals("[touched, clicked]", heard.toString());

        RectF bounds = item.getBounds();
        touch(MotionEvent.ACTION_DOWN, bounds.right, bounds.top);
        assertTrue(overlay.getListItem().isEmpty());
        assertNull(overlay.getCurrentItem());
        assertTrue(heard.contains("removed"));
    }

    @Test
    public void tappingAnotherItemOrNothingMovesTheSelection() {
        ImageItem first = sticker(Color.RED);
        first.move(3, -120, 0);
        ImageItem second = sticker(Color.BLUE);
        heard.clear();
        touch(MotionEvent.ACTION_DOWN, 80, 200);
        assertSame(first, overlay.getCurrentItem());
        assertEquals("[deselected, selected, touched]", heard.toString());
        touch(MotionEvent.ACTION_UP, 80, 200);
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        assertNull(overlay.getCurrentItem());
        assertNotEquals(second.getBounds(), first.getBounds());
    }

    @Test
    public void aTextItemDrawsItsTextInItsColourAndKeepsItsCentreWhenRestyled() {
        StyledTextItem text = new StyledTextItem(overlay);
        text.setText("Hello");
        text.setTextColor(Color.YELLOW);
        overlay.addItem(text, overlay.getHeight());
        float centre = text.getBounds().centerX();
        int widthBefore = text.getBitmap().getWidth();
        text.setTextSpacing(30);
        assertEquals(widthBefore + 60, text.getBitmap().getWidth());
        assertEquals(centre, text.getBounds().centerX(), 0.5f);
        boolean yellow = false;
        Bitmap out = render();
        for (int x = 0; x < 400; x++) for (int y = 150; y < 250; y++) yellow |= out.getPixel(x, y) == Color.YELLOW;
        assertTrue(yellow);
        text.setTextAlpha(50);
        assertEquals(127, text.getTextPaint().getAlpha());
    }
}
