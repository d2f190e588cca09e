/*
 * Robolectric tests for the filter picker fragment, hosted on an 800 × 400 two-colour picture. The
 * apply callback stores the returned bitmap and the applied flag in result. The group list
 * switches which filters the row list shows. Picking a filter highlights its row and records the
 * selection in static fields. Apply closes the fragment and reports the full-size picture, or
 * reports false when no filter was picked.
 */
package app.photo.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.glitchphoto.collagemaker.pipcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterConfigTest {
    /**
     * Slot 0 holds the bitmap and slot 1 holds the applied flag from the callback.
     */
    private final Object[] result = new Object[2];
    private FilterConfig filters;

    @Before
    public void setUp() {
        Device.setUp();
        filters = FilterConfig.newInstance(Device.halves(800, 400, Color.RED, Color.BLUE), (bitmap, applied) -> {
            result[0] = bitmap;
            result[1] = applied;
        });
        Device.host(filters);
    }

    private RecyclerView list(int id) {
        return filters.getView().findViewById(id);
    }

    /**
     * Runs queued main-thread work for 200 ms so adapters rebind and posted clicks take effect.
     */
    private void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void pickingAFilterOfAGroupHighlightsItAndApplyHandsBackTheWholePicture() {
        RecyclerView titles = list(R.id.rv_title);
        // Four filter groups. Group 2 shows five filters, and its row 3 is labelled "Lig-3".
        assertEquals(4, titles.getAdapter().getItemCount());
        titles.findViewHolderForAdapterPosition(2).itemView.performClick();
        frames();
        RecyclerView row = list(R.id.rv_filter);
        assertEquals(5, row.getAdapter().getItemCount());
        assertEquals("Lig-3", ((TextView) row.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txt_name_filter)).getText().toString());

        row.findViewHolderForAdapterPosition(3).itemView.performClick();
        frames();
        // The chosen group and position are held in static fields, so they outlive this fragment
        // instance.
        assertEquals(2, FilterConfig.HIGHLIGHT_GROUP);
        assertEquals(3, FilterConfig.DEFAULT_HIGHLIGHT_POSITION);
        // Only the picked row shows its selection marker, and row 0 stays hidden.
        assertEquals(View.VISIBLE, row.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.view_selected).getVisibility());
        assertEquals(View.GONE, row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_selected).getVisibility());

        filters.getView().findViewById(R.id.tv_apply).performClick();
        Device.idleUntil(() -> result[0] != null);
        // The result is the full 800 px wide source, not a thumbnail.
        assertEquals(800, ((Bitmap) result[0]).getWidth());
        assertEquals(true, result[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(filters.isAdded());
    }

    @Test
    public void applyWithNoFilterPickedReportsNothingApplied() {
        // Apply with no pick still closes the fragment, but reports applied as false.
        filters.getView().findViewById(R.id.tv_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, result[1]);
        assertTrue(!filters.isAdded());
    }
}
