/*
 * A fragment with no view of its own: onCreateView returns null, so nothing is shown when it is
 * attached.
 */
package app.collage.pip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.pip.ui.BaseFragment;

public class BlankFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
