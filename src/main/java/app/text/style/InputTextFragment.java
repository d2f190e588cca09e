/*
 * Collects text in one of two edit fields of the inflated layout. It passes the trimmed text,
 * together with the color and TextItem given to newInstance, to an OnSubmitListener. fromEditor
 * picks which field is used and whether the keyboard shows a Done action. The keyboard is shown
 * when the view is bound and hidden in onStop. Both the close and accept buttons leave through the
 * activity's back handling.
 */
package app.text.style;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import app.photo.core.utils.item.TextItem;
import app.pip.ui.BaseFragment;
import common.ui.keyboard.KeyboardUtils;

import com.soltara.photocollage.ui.view.MultiLineNoteEditText;
import com.glitchphoto.collagemaker.pipcamera.R;

public class InputTextFragment extends BaseFragment implements View.OnClickListener {
    public String text;
    public MultiLineNoteEditText editText;
    public int color;
    public TextItem textItem = null;
    public OnSubmitListener listener = null;
    /**
     * When true, the editor field with a Done action is used. Otherwise the collage field is used.
     */
    public boolean fromEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_accept).setOnClickListener(this);
        if (!fromEditor)
            editText = view.findViewById(R.id.edit_text_collage);
        else {
            editText = view.findViewById(R.id.edit_text_editor);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // Only the chosen field is made visible. The other keeps whatever visibility the layout
        // gives it.
        editText.setVisibility(View.VISIBLE);
        // newInstance sets text; a fragment the system created again has none.
        if (text != null && !text.isEmpty())
            editText.setText(text);
        KeyboardUtils.showKeyboard(activity, editText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                activity.onBackPressed();
                break;
            case R.id.btn_accept:
                submitText();
                break;
        }
    }

    private void submitText() {
        if (editText == null) {
            Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (editText.getText() == null) {
            Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Text made only of whitespace trims to empty, so it shows the blank-text message and the
        // fragment stays open.
        String text = editText.getText().toString().trim();
        if (text.equals("")) {
            Toast.makeText(activity, activity.getString(R.string.text_cannot_blank), Toast.LENGTH_SHORT).show();
        } else {
            if (listener != null) {
                // color and textItem are handed back exactly as they were passed to newInstance.
                listener.onSubmit(text, color, textItem);
            }
            // This runs after the listener, so the text is delivered before the fragment is
            // popped.
            activity.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before the superclass stop, so it does not stay up over the next
        // screen.
        KeyboardUtils.hideKeyboard(activity, editText);
        super.onStop();
    }

    public InputTextFragment setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
        return this;
    }

    public static InputTextFragment newInstance(String text, int color, TextItem textItem, boolean fromEditor) {
        InputTextFragment fragment = new InputTextFragment();
        fragment.text = text;
        fragment.color = color;
        fragment.textItem = textItem;
        fragment.fromEditor = fromEditor;
        return fragment;
    }

    public interface OnSubmitListener {
        void onSubmit(String text, int color, TextItem textItem);
    }
}
