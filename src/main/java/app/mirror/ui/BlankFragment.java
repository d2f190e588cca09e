/*
 * Supplies a BaseFragment whose onCreateView returns null, so it takes part in the fragment
 * lifecycle without adding anything to its container.
 */
package app.mirror.ui;

import androidx.annotation.NonNull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.pip.ui.BaseFragment;

// A fragment without a view of its own.
public class BlankFragment extends BaseFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
