/*
 * Shows one picker at a time in the text_style_tab container. A tab click tells the listener the
 * index, then replaces the child fragment with a new picker built from the current size and
 * colour. Each picker passes its choice straight to the listener, so the listener must be set
 * before the view is used. updateStyle refreshes the fields and the shown tab for another sticker.
 */
package app.text.style;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

/**
 * The style panel of a text sticker. Its tabs are the pickers of this package (font, colour,
 * gradient, pattern, border and size); styleId is the tab that shows, and every pick goes to the
 * listener.
 */
public class TextStyleFragment extends BaseFragment {
    public interface TextStyleListener {
        void setStickerTypeface(Typeface typeface);

        void setStickerAlphaValue(int color);

        void setStickerImage(String path);

        void setStickerBorder(int borderWidth);

        void setZoomLevel(int zoom);

        void onIndexSelected(int index);
    }

    /**
     * The position in this array is the index that show switches on: 0 font, 1 colour, 2 gradient,
     * 3 pattern, 4 border, 5 size.
     */
    private static final int[] TABS = {R.id.tab_font, R.id.tab_color, R.id.tab_gradient, R.id.tab_pattern,
            R.id.tab_padding, R.id.tab_size};
    public int size, styleId, color;
    public TextStyleListener listener;

    /**
     * The values are kept only in fields, not in the fragment's argument bundle.
     */
    public static TextStyleFragment newInstance(int size, int styleId, int color) {
        TextStyleFragment fragment = new TextStyleFragment();
        fragment.size = size;
        fragment.styleId = styleId;
        fragment.color = color;
        return fragment;
    }

    public TextStyleFragment setListener(TextStyleListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows another sticker's style. */
    public void updateStyle(int size, int styleId, int color) {
        this.size = size;
        this.color = color;
        this.styleId = styleId;
        // The fields are set before show because show builds the picker from them.
        show(styleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_style, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> activity.onBackPressed());
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            // The index is copied into a final local so that each lambda keeps its own tab.
            view.findViewById(TABS[i]).setOnClickListener(v -> {
                listener.onIndexSelected(index);
                show(index);
            });
        }
        show(styleId);
    }

    private void show(int index) {
        Fragment tab;
        // Any index outside 1 to 5, including 0, shows the font picker.
        switch (index) {
            case 1:
                tab = ColorPickerFragment.newInstance(color).setListener(picked -> listener.setStickerAlphaValue(picked));
                break;
            case 2:
                tab = new GradientPickerFragment().setListener(path -> listener.setStickerImage(path));
                break;
            case 3:
                tab = new PatternPickerFragment().setListener(path -> listener.setStickerImage(path));
                break;
            case 4:
                // The border picker always starts at 0, whatever the sticker's current border.
                tab = PaddingFragment.newInstance(0).setListener(padding -> listener.setStickerBorder(padding));
                break;
            case 5:
                tab = SizePickerFragment.newInstance(size).setListener(picked -> listener.setZoomLevel(picked));
                break;
            default:
                tab = new FontPickerFragment().setListener(typeface -> listener.setStickerTypeface(typeface));
                break;
        }
        // replace drops the previous picker, so every show builds a fresh one and none is reused.
        getChildFragmentManager().beginTransaction().replace(R.id.text_style_tab, tab).commit();
    }
}
