/*
 * Shows four tabs of downloaded frames, one DownloadFrameFragment2 page per tab, each built with
 * this fragment's enabled flag, and passes a chosen frame up to its FrameSelectListener before
 * going back. Picks arrive two ways: from a page through the pager adapter, or from a
 * MyFrameFragment opened by the select view, which calls onFrameSelected here. The update and
 * refresh methods find an already created page by the tag the pager gives it and forward the
 * change. Each takes a 1-based folder index and does nothing when its enabled argument differs
 * from this fragment's.
 */
package app.download.frames;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.pip.ui.BaseFragment;

import com.soltara.photocollage.bean.FrameModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.material.tabs.TabLayout;

public class DownloadFrameFragment extends BaseFragment implements MyFrameFragment.MyFrameSelectListener {
    public static final String TAB_ID_KEY = "KEY_TAB_ID";
    public static final String ENABLED_KEY = "KEY_ENABLED";
    public interface FrameSelectListener{
        void onFrameSelected(FrameModel frameModel,int selectedFolderIndex);
    }
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DownloadPagerAdapter pagerAdapter;
    private TextView selectView;
    /**
     * Set by newInstance and again from the arguments in onCreate, so it survives the fragment
     * being created again. It also decides which update calls below are acted on.
     */
    private boolean enabled= true;
    /**
     * Page shown first, 0 to 3; stays 0 when no arguments are present.
     */
    private int tabId=0;
    /**
     * While null, picks from pages or from MyFrameFragment are dropped and no back navigation
     * happens.
     */
    private FrameSelectListener listener = null;

    /**
     * tabId and enabled go into the arguments Bundle, which onCreate reads back.
     */
    public static DownloadFrameFragment newInstance(boolean enabled, int tabId)
    {
        DownloadFrameFragment f = new DownloadFrameFragment();
        f.enabled = enabled;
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
            // The default of true matches the field's initial value when the key is absent.
            enabled = getArguments().getBoolean(ENABLED_KEY, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download,container,false);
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

    public class DownloadPagerAdapter extends FragmentPagerAdapter implements DownloadFrameFragment2.OnFrameSelectedListener {
        /**
         * The title count fixes the page count at four. getItem builds pages only for positions 0
         * to 3, so any added title also needs a matching case.
         */
        public String[] titles = {"One", "Two", "Three", "Four"};

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position)
            {
                case 0:
                    // Each page reports picks to this adapter, whose onFrameSelected forwards
                    // them.
                    f = DownloadFrameFragment2.newInstance(enabled,0).setListener(this);
                    break;
                case 1:
                    f = DownloadFrameFragment2.newInstance(enabled,1).setListener(this);
                    break;
                case 2:
                    f = DownloadFrameFragment2.newInstance(enabled,2).setListener(this);
                    break;
                case 3:
                    f = DownloadFrameFragment2.newInstance(enabled,3).setListener(this);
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
            if(listener!=null){
                listener.onFrameSelected(f,selectedFolderIndex);
                // Goes back right away after the callback, unlike the outer onFrameSelected, which
                // delays.
                activity.onBackPressed();
            }
        }
    }
    private void initViews(View v)
    {
        View backView = v.findViewById(R.id.img_back);
        selectView = v.findViewById(R.id.tv_my_frame);

        tabLayout = v.findViewById(R.id.tab_layout);
        viewPager = v.findViewById(R.id.view_pager);
        pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 4 covers every other page from any of the four, so all pages stay created and
        // getTabFragment can reach ones not on screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(tabId);

        backView.setOnClickListener(view->{
            activity.onBackPressed();
        });
        // The opened MyFrameFragment starts on the current tab and reports back to this fragment's
        // onFrameSelected.
        selectView.setOnClickListener(view->{
            ((FunctionActivity)activity).showFragmentWithAnim(MyFrameFragment.newInstance(enabled,viewPager.getCurrentItem()).setListener(this));
        });
    }

    @Override
    public void onFrameSelected(FrameModel f, int selectedFolderIndex) {
        if (listener != null) {
            listener.onFrameSelected(f, selectedFolderIndex);

            // MyFrameFragment has already gone back before calling here. Posting a second back
            // press 100 ms later on this thread's looper then leaves this fragment too, after the
            // listener call has returned.
            final Handler backHandler = new Handler();
            backHandler.postDelayed(() -> activity.onBackPressed(),100);
        }
    }

    public void updateDownloadTab(int folderIndex,int frameIndex,boolean enabled)
    {
        // Calls meant for the other enabled mode are ignored.
        if (this.enabled != enabled) return;


        // folderIndex is 1-based: folder 1 is page 0, and folder 0 gives -1, which matches no
        // page, so nothing is done.
        Fragment f = getTabFragment(folderIndex - 1);

        // Skipped when the page is not created yet or is no longer added.
        if (f != null && f.isAdded()) {
            ((DownloadFrameFragment2) f).updateFrame(frameIndex, enabled);
        }

    }
    public void updateMyFrameTab(int folderIndex,int frameIndex,boolean enabled) {
        if (this.enabled != enabled) return;

        Fragment f = getTabFragment(folderIndex - 1);

       if (f != null && f.isAdded()) {
            ((DownloadFrameFragment2) f).onDownloadStateChanged(frameIndex, enabled);
        }

    }
    public void refreshTab(boolean enabled, int tabId)
    {
        if (this.enabled != enabled) return;

        // tabId here is 1-based like folderIndex, unlike the 0-based field of the same name.
        Fragment f = getTabFragment(tabId - 1);

        if (f != null && f.isAdded()) {
            ((DownloadFrameFragment2) f).refresh();
        }
    }
    /**
     * Returns this so it can be chained after newInstance.
     */
    public DownloadFrameFragment setListener(FrameSelectListener listener){
        this.listener = listener;
        return this;
    }
}
