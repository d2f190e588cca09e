/*
 * Builds a list of font asset paths, shows each one as sample text in a two-row horizontal
 * staggered grid, and passes the Typeface of a tapped entry to an OnFontSelectedListener. Position
 * 0 holds an empty string that both binding and clicks map to Typeface.DEFAULT. The other entries
 * are paths relative to the app assets. loadFonts fills the list in onViewCreated before the
 * adapter is attached. Binding and clicks each create a fresh Typeface from the assets every time
 * they run.
 */
package app.text.style;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.files.FontManager;
import app.files.Logger;
import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontPickerFragment extends BaseFragment {
    /**
     * Bounds the loop in addAssetFonts. FONT_NAMES is read at i - 1, so it must hold at least this
     * many entries.
     */
    public static final int FONT_COUNT = 11;

    public static final String[] FONT_NAMES = {"Bambi", "Cafe rojo", "Champagne & limousines",
            "Digs my hart", "Doris day", "Duality", "Fairfax station", "Honey script", "Romance fatal serif",
            "Lobster", "Missed your exit", "Lauren script", "Mom's typewriter"};

    /**
     * Number of files in text/font1 that addExtraFonts adds, numbered from 1.
     */
    public static final int EXTRA_FONT_COUNT = 9;

    public RecyclerView recyclerView;
    public FontAdapter adapter;
    public List<String> fonts = new ArrayList<>();
    public OnFontSelectedListener listener = null;

    private void loadFonts() {
        // A view created again builds the list anew.
        fonts.clear();
        // The empty entry at index 0 is never loaded from assets. The adapter treats index 0 as
        // the default font.
        fonts.add("");
        addAssetFonts();
        addExtraFonts();
    }

    private void addAssetFonts() {
        for (int i = 1; i <= FONT_COUNT; i++) {
            // Numbers below 10 get a leading zero: i = 3 gives "text/font/f03.ttf" and i = 11
            // gives "text/font/f11.ttf".
            String path = "text/font/f" + (i < 10 ? "0" : "") + i + ".ttf";
            String name = FONT_NAMES[i - 1];
            fonts.add(path);
        }
    }

    /**
     * Reads the FontManager list, skips indexes 5 and 6, and adds only the paths whose file exists
     * on disk.
     */
    private void addCustomFonts() {
        List<FontManager.FontInfo> fontInfoList = FontManager.getFonts();
        for (int i = 0; i < fontInfoList.size(); i++) {
            if (i == 5 || i == 6)
                continue;
            String path = fontInfoList.get(i).path;
            String name = fontInfoList.get(i).name;
            File file = new File(path);
            if (file.exists()) {
                fonts.add(path);
            }
        }
    }

    private void addExtraFonts() {
        for (int i = 1; i <= EXTRA_FONT_COUNT; i++) {
            // These names have no zero padding: i = 3 gives "text/font1/f3.ttf". After loadFonts
            // the list holds 1 + 11 + 9 = 21 items, with the extra fonts at indexes 12 to 20.
            String path = "text/font1" + "/" + "f" + i + ".ttf";
            fonts.add(path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_fonts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        loadFonts();
        recyclerView = view.findViewById(R.id.rv_font);
        adapter = new FontAdapter();
        // With span count 2 and horizontal orientation the grid has two rows and scrolls sideways.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public FontPickerFragment setListener(OnFontSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnFontSelectedListener {
        void onFontSelected(Typeface typeface);
    }

    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            String path = fonts.get(position);
            Typeface typeface = null;
            if (position == 0) {
                typeface = Typeface.DEFAULT;
            } else {
                // Every bind reads the font file from the assets again. No Typeface is cached
                // between binds.
                typeface = Typeface.createFromAsset(activity.getAssets(), path);
            }
            if (typeface != null) {
                holder.textView.setTypeface(typeface);
            }
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new FontViewHolder(inflater.inflate(R.layout.list_font_adapter, parent, false));
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }

        public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView textView;

            public FontViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_font);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A negative position means the holder is not attached to adapter data, so the tap
                // is ignored.
                int index = getAdapterPosition();
                if (index < 0) {
                    return;
                }
                String path = fonts.get(index);
                if (path == null) {
                    return;
                }
                Typeface typeface = null;
                // This mirrors onBindViewHolder, so the listener gets the same typeface that the
                // tapped sample was drawn with.
                if (index == 0) { // default font
                    typeface = Typeface.DEFAULT;
                } else {
                    typeface = Typeface.createFromAsset(activity.getAssets(), path);
                }
                if (listener != null) {
                    listener.onFontSelected(typeface);
                }
                Logger.log("foahfaao==" + index + "..." + path);
            }
        }
    }
}
