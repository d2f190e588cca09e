/*
 * Shows four tabs of frames, one MyFrameTabFragment page per tab, each built with this fragment's
 * enabled flag. A pick in any page reaches the pager adapter, which goes back and then passes the
 * frame to the MyFrameSelectListener. The select view asks the current page to openFunction.
 * updateTab and refreshTab reach an already created page through the tag the pager gives it; they
 * take a 1-based folder index and ignore calls whose enabled argument differs.
 */
package app.download.frames;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.pip.ui.BaseFragment;

import com.soltara.photocollage.bean.FrameModel;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.material.tabs.TabLayout;

public class MyFrameFragment extends BaseFragment {
    public static final String TAB_ID_KEY = "KEY_TAB_ID";
    public static final String ENABLED_KEY = "KEY_ENABLED";

    public interface MyFrameSelectListener{
        void onFrameSelected(FrameModel frameModel,int folderIndex);
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyFramePagerAdapter pagerAdapter;
    private TextView selectView;
    /**
     * Set by newInstance and again from the arguments in onCreate; decides which update calls are
     * acted on.
     */
    private boolean enabled = true;

    /**
     * While null, picks from the pages are ignored and no back navigation happens.
     */
    private MyFrameSelectListener listener = null;
    private int tabId=0;

    public static MyFrameFragment newInstance(boolean enabled, int tabId)
    {
        MyFrameFragment f = new MyFrameFragment();
        f.enabled= enabled;
        Bundle args= new Bundle();
        args.putInt(TAB_ID_KEY,tabId);
        args.putBoolean(ENABLED_KEY, enabled);
        f.setArguments(args);
        return f;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            tabId = getArguments().getInt(TAB_ID_KEY);
            enabled = getArguments().getBoolean(ENABLED_KEY, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_frame,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    // tag under which the pager adapter registers its page fragments
    private Fragment getTabFragment(int index) {
        // Returns null when that page has not been created yet.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
    }

    public class MyFramePagerAdapter extends FragmentPagerAdapter implements MyFrameTabFragment.FrameSelectListener {
        /**
         * Four titles make four pages; getItem builds pages only for positions 0 to 3.
         */
        String[] titles = {"One", "Two", "Three", "Four"};

        public MyFramePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    // Each page reports picks to this adapter.
                    f = MyFrameTabFragment.newInstance(enabled,0).setListener(this);
                    break;
                case 1:
                    f = MyFrameTabFragment.newInstance(enabled,1).setListener(this);
                    break;
                case 2:
                    f = MyFrameTabFragment.newInstance(enabled,2).setListener(this);
                    break;
                case 3:
                    f = MyFrameTabFragment.newInstance(enabled,3).setListener(this);
                    break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void onFrameSelected(FrameModel f, int selectedFolderIndex) {
            if (listener != null) {
                // Going back comes before the listener call. When the listener is
                // DownloadFrameFragment, it then posts its own back press 100 ms later, so both
                // screens close.
                activity.onBackPressed();
                listener.onFrameSelected(f, selectedFolderIndex);
            }
        }
    }


    private void initViews(View v) {

        View backView = v.findViewById(R.id.img_back);

        tabLayout = v.findViewById(R.id.tab_layout);
        viewPager = v.findViewById(R.id.view_pager);
        pagerAdapter = new MyFramePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With four pages, a limit of 4 keeps every page created, so getTabFragment can find the
        // ones not on screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(tabId);

        selectView = v.findViewById(R.id.tv_select);


        backView.setOnClickListener(view->{
            activity.onBackPressed();
        });
        selectView.setOnClickListener(view->{
            // Does nothing until the current page is created and added.
            Fragment f = getTabFragment(viewPager.getCurrentItem());
            if (f != null && f.isAdded()) {
                ((MyFrameTabFragment) f).openFunction();
            }
        });
    }


    public void updateTab( int folderIndex,boolean enabled) {
        // Calls for the other enabled mode are ignored.
        if (this.enabled != enabled) return;

        // Folder 1 maps to page 0; folder 0 gives -1 and matches no page.
        Fragment f = getTabFragment(folderIndex - 1);
        if (f != null && f.isAdded()) {
            ((MyFrameTabFragment) f).onModeChanged(enabled);
        }
    }



    public void refreshTab(boolean enabled,int tabId) {
        if (this.enabled != enabled) return;

        // tabId here is 1-based, unlike the field of the same name.
        Fragment f = getTabFragment(tabId - 1);
        if (f != null && f.isAdded()) {
            ((MyFrameTabFragment) f).loadFrames();
        }
    }


    /**
     * Returns this for chaining after newInstance.
     */
    public MyFrameFragment setListener(MyFrameSelectListener callback) {
        this.listener = callback;
        return this;
    }
}
