/*
 * Hosts one picker at a time in the text_style_tab container and swaps it on each tab tap through
 * a child fragment transaction tagged with the tab's name. Each picker's change is forwarded to
 * the OnTextStyleListener, which must be set before any tab is used. Spacing and alpha are kept
 * here, so a newly opened spacing or alpha tab starts at the current text's value.
 */
package app.photo.core.ui.fragment.text;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.pip.ui.BaseFragment;
import app.text.style.ColorPickerFragment;
import app.text.style.FontPickerFragment;
import app.text.style.PaddingFragment;
import app.text.style.PatternPickerFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

/**
 * The style panel of the selected text: its colour, font, texture, the room around it (spacing)
 * and its transparency, each on a tab of the text pickers.
 */
public class TextEditorFragment extends BaseFragment {
    public interface OnTextStyleListener {
        void onTextBackgroundChanged(int color);

        void onTextAlphaChanged(int alpha);

        void onTextSpacingChanged(int spacing);

        void onTypefaceChanged(Typeface typeface);

        void onTextureSelected(String assetPath);
    }

    /**
     * Set by newInstance and applyStyle; spacing and alpha seed the slider tabs when they are next
     * opened.
     */
    public int size, spacing, alpha;
    public OnTextStyleListener listener;

    public static TextEditorFragment newInstance(int size, int spacing, int alpha) {
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.size = size;
        fragment.spacing = spacing;
        fragment.alpha = alpha;
        return fragment;
    }

    public TextEditorFragment setListener(OnTextStyleListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows another text's style. */
    public void applyStyle(int size, int spacing, int alpha) {
        this.size = size;
        this.spacing = spacing;
        this.alpha = alpha;
        Fragment tab = getChildFragmentManager().findFragmentById(R.id.text_style_tab);
        // Spacing and alpha share PaddingFragment, so the tag that show gave the tab tells them
        // apart; colour, font and texture tabs are left as they are.
        if (tab instanceof PaddingFragment) ((PaddingFragment) tab).setProgress(tab.getTag().equals("alpha") ? alpha : spacing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> activity.onBackPressed());
        view.findViewById(R.id.tab_color).setOnClickListener(v -> show(ColorPickerFragment.newInstance(0)
                .setListener(color -> listener.onTextBackgroundChanged(color)), "color"));
        view.findViewById(R.id.tab_font).setOnClickListener(v -> show(new FontPickerFragment()
                .setListener(typeface -> listener.onTypefaceChanged(typeface)), "font"));
        view.findViewById(R.id.tab_texture).setOnClickListener(v -> show(new PatternPickerFragment()
                .setListener(path -> listener.onTextureSelected(path)), "texture"));
        // The spacing field is read at tap time, so a value set by applyStyle before the tap is
        // where the slider starts.
        view.findViewById(R.id.tab_spacing).setOnClickListener(v -> show(PaddingFragment.newInstance(spacing)
                .setListener(value -> listener.onTextSpacingChanged(value)), "spacing"));
        view.findViewById(R.id.tab_alpha).setOnClickListener(v -> show(PaddingFragment.newInstance(alpha)
                .setListener(value -> listener.onTextAlphaChanged(value)), "alpha"));
        // The colour picker is shown on start, before any tab is tapped.
        show(ColorPickerFragment.newInstance(0).setListener(color -> listener.onTextBackgroundChanged(color)), "color");
    }

    private void show(Fragment tab, String tag) {
        // replace removes the current tab, so only one picker is in the container; applyStyle's
        // findFragmentById relies on that.
        getChildFragmentManager().beginTransaction().replace(R.id.text_style_tab, tab, tag).commit();
    }
}
