/*
 * Caches the host activity from onAttach and returns it from getContext, even after onDetach,
 * which leaves the field set.
 */
package app.pip.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    public FragmentActivity activity = null;

    @Override
    public Context getContext() {
        if (activity != null) return activity;
        return super.getContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context ;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
