/*
 * Holds a child row's image views and shows a filter preview that arrives later from a
 * BitmapRequest. Each loadFilter records the current request and attaches a listener tied to that
 * request, so a bitmap from a request the recycled row no longer shows is dropped.
 */
package app.filter.horizontal;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;

import app.filter.R;
import app.filter.callback.BitmapListener;
import app.filter.expandable.BaseChildViewHolder;
import app.filter.loader.BitmapRequest;

import com.soltara.filter.border.BorderImageView;

public class HorizontalChildViewHolder extends BaseChildViewHolder {
    public static final String TAG = "HorizontalChildVH";
    public BorderImageView childImage;
    public BorderImageView filterImage;
    /** The request this cell shows now; a request it showed before no longer draws into it. */
    private BitmapRequest request;

    public HorizontalChildViewHolder(@NonNull View itemView) {
        super(itemView);
        childImage = itemView.findViewById(R.id.img_child);
        filterImage = itemView.findViewById(R.id.filter_img_child);
        // This listener does nothing, but setting it makes the whole row clickable.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void loadFilter(BitmapRequest request) {
        this.request = request;
        // Clearing the image keeps the previous filter's bitmap from showing while the new one
        // loads.
        filterImage.setImageBitmap(null);
        // this.request must be assigned before this line, because the listener captures it when it
        // is constructed.
        request.setListener(new FilterBitmapListener());
    }

    public class FilterBitmapListener implements BitmapListener {
        /**
         * Captured at construction and compared with the holder's current request each time a
         * bitmap arrives.
         */
        private final BitmapRequest target = request;

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            // Null bitmaps are ignored, and so are results for any request other than the current
            // one.
            if (bitmap != null && target == request) {
                filterImage.setImageBitmap(bitmap);
            }
        }
    }
}
