/*
 * Hosts four frame-list pages in tabs, one per mode 1 to 4, with cancel and accept buttons, and
 * relays frame choices to a FrameTabsListener. TabsPagerAdapter creates each page as a
 * FrameListFragment, with initialFrame as its starting selection and the adapter as its listener.
 * When a page reports a choice, the adapter stores the frame in initialFrame and tells the host.
 * It then switches to the tab matching the frame's getFrameCount() and has each created page
 * redraw its highlight. currentFrame keeps the frame held when the view was built, and cancel
 * hands it back through onFrameChanged.
 */
package app.collage.pip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.pip.ui.BaseFragment;

import com.soltara.photocollage.bean.FrameModel;
import com.soltara.photocollage.ui.view.CustomViewPager;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.material.tabs.TabLayout;

public class FrameTabsFragment extends BaseFragment {

    /**
     * Replaced on each reported selection, and used as the starting selection for any page created
     * later.
     */
    public FrameModel initialFrame;
    /**
     * Copy of initialFrame taken when the view is bound and not changed by selections; cancel and
     * notifyListener report it.
     */
    public FrameModel currentFrame;

    public TabLayout tabLayout;
    public CustomViewPager pager;
    public TabsPagerAdapter pagerAdapter;

    /**
     * Passed to every page; updatePipFlag and refreshPage ignore calls carrying the other value.
     */
    public boolean isPip = true;
    public FrameTabsListener listener = null;

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindViews(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list_pip, container, false);
    }

    private void bindViews(View v) {
        currentFrame = initialFrame;
        View btnCancel = v.findViewById(R.id.btn_cancel);
        View btnAccept = v.findViewById(R.id.btn_accept);
        tabLayout = v.findViewById(R.id.tab_layout);
        pager = v.findViewById(R.id.view_pager);
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);

        // The tab index is the frame count minus one, so a frame whose getFrameCount() is 3 opens
        // the third tab. With no frame the pager stays on the first tab.
        if(initialFrame != null ) {
            pager.setCurrentItem(initialFrame.getFrameCount() - 1);
        }
        // A limit of 4 keeps all four pages created and attached, so getPageFragment can find each
        // of them when the selection changes.
        pager.setOffscreenPageLimit(4);
        pager.setPagingLocked(true);

        btnCancel.setOnClickListener(v1 -> {
            if (listener != null) {
                listener.onFrameChanged(currentFrame);
            }
        });

        btnAccept.setOnClickListener(v1 -> {
            if (listener != null) {
                listener.onAccept();
            }
        });
    }

    // Pages are looked up by the tag the pager adapter gives them
    private Fragment getPageFragment(int index) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so index
        // is the zero-based position; a page not yet created gives null.
        return getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
    }

    /**
     * i is a mode number from 1 to 4, so page i-1 is looked up; i = 2 reloads the second tab.
     * Calls with the other isPip value are ignored.
     */
    public void updatePipFlag(int i, boolean isPipOrSquare){
        if(isPip != isPipOrSquare) return;
        Fragment f = getPageFragment(i-1);
        if(f != null && f.isAdded()){
            ((FrameListFragment)f).reloadIfMode(isPipOrSquare);
        }
    }

    /**
     * Same lookup as updatePipFlag, but it calls refresh, which reloads without checking isPip
     * again.
     */
    public void refreshPage(boolean isPipOrSquare, int i){
        if(isPip != isPipOrSquare) return;
        Fragment f = getPageFragment(i-1);
        if(f != null && f.isAdded()){
            ((FrameListFragment)f).refresh();
        }
    }

    /**
     * Reports currentFrame, the frame held when the view was built, not the latest selection.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onFrameChanged(currentFrame);
        }
    }

    public FrameTabsFragment setListener(FrameTabsListener listener) {
        this.listener = listener;
        return this;
    }

    public static FrameTabsFragment newInstance(FrameModel currentFrame, boolean isPipOrSquare) {
        FrameTabsFragment f = new FrameTabsFragment();
        f.initialFrame = currentFrame;
        f.isPip = isPipOrSquare;
        return f;
    }


    public interface FrameTabsListener {

        void onFrameSelected(FrameModel frame);

        void onFrameChanged(FrameModel currentFrame);

        void onAccept();
    }

    //--------------------------------- Inner class ---------------------------------------------//
    public class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
            implements FrameListFragment.FrameSelectListener {

        /**
         * The titles also fix the page count at four; getItem handles positions 0 to 3 only.
         */
        public String[] pageTitles;

        public TabsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
            pageTitles = new String[]{"One", "Two", "Three", "Four"};
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position p gets a page with mode p + 1; each page starts from the current
            // initialFrame and reports back to this adapter.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = FrameListFragment
                            .newInstance(1, initialFrame, isPip)
                            .setListener(this);
                    break;
                case 1:
                    fragment = FrameListFragment
                            .newInstance(2, initialFrame, isPip)
                            .setListener(this);
                    break;
                case 2:
                    fragment = FrameListFragment
                            .newInstance(3, initialFrame, isPip)
                            .setListener(this);
                    break;
                case 3:
                    fragment = FrameListFragment
                            .newInstance(4, initialFrame, isPip)
                            .setListener(this);
                    break;
            }
            return fragment;
        }

        @Override
        public void onFrameSelected(FrameModel frame) {
            // With a null frame or no host listener, initialFrame is kept and the host is not
            // told, but the tab switch and page updates below still run.
            if (listener != null && frame != null) {
                initialFrame = frame;
                listener.onFrameSelected(frame);
            }
            if(initialFrame!=null) {
                pager.setCurrentItem(initialFrame.getFrameCount() - 1);
            }
            // Each created page receives the same frame; FrameListFragment.updateSelection ignores
            // null.
            for (int i = 0; i < pageTitles.length; i++) {
                Fragment fragment = getPageFragment(i);
                if (fragment != null && fragment.isAdded()) {
                    ((FrameListFragment) fragment).updateSelection(frame);
                }
            }
        }
    }
}
