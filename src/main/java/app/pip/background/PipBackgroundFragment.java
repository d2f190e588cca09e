/*
 * Hosts the four-tab background editor (customize, pattern, gradient, color) in a pager that opens
 * on the page given by settings.getId(). Each page reports its choice to the inner adapter. The
 * adapter replaces this fragment's bitmaps and settings, pushes the new settings to the other
 * pages that are added, and forwards the result through PipCallback. resultBitmap holds a page's
 * bitmap by reference, while previewBitmap and sourceBitmap are copies that the handlers recycle
 * before replacing them. The cancel and accept buttons, and notifyCancel and notifyAccept, report
 * the changed flag or the current state, and settings must be set before the view is created
 * because initViews reads its id.
 */
package app.pip.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.files.RemoteAdConfig;
import app.pip.model.PipItem;
import app.pip.ui.BaseFragment;

import ads.ActionCounter;

import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.soltara.photocollage.ui.view.CustomViewPager;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.material.tabs.TabLayout;

public class PipBackgroundFragment extends BaseFragment {

    /**
     * The id selects the page, from 0 for customize to 3 for color. The order value is reset to 0
     * by onApplied and copied from a blur result by applyPhoto.
     */
    public PipItem settings;

    /**
     * Kept by reference and never recycled here, unlike the two copies below.
     */
    public Bitmap resultBitmap = null;
    /**
     * The bitmap handed to the editor and the blur flow. onEditorSelected and onBlurSelected
     * refuse to continue while it is null.
     */
    public Bitmap sourceBitmap = null;
    public Bitmap previewBitmap = null;
    /**
     * Reset whenever the view is created. It is set by any page change, by onApplied and by
     * applyPhoto, and onCancel receives it.
     */
    public boolean changed = false;

    public int width, height;

    public interface PipCallback {
        void onSettingsChanged(PipItem settings);
        void onBackgroundSelected(PipItem settings, Bitmap bitmap);
        void onApply(PipItem settings, Bitmap previewBitmap, Bitmap bitmap, Bitmap original);
        void onCancel(boolean changed);

        void onGradientBitmap(Bitmap bitmap);
        void onCustomBitmap(Bitmap bitmap);
        void onPatternBitmap(Bitmap bitmap);
    }

    public PipCallback callback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_background_pip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        changed = false;
        View btnCancel = view.findViewById(R.id.btn_cancel);
        View btnAccept = view.findViewById(R.id.btn_accept);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        CustomViewPager viewPager = view.findViewById(R.id.view_pager);
        // Pages are added to the child fragment manager, which is where updateFragments and
        // getPageFragment look for them.
        viewPager.setAdapter(new PipPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 4 with four pages keeps every page created, so updateFragments can reach all
        // of them and not just the neighbours of the current one.
        viewPager.setOffscreenPageLimit(4);
        // Throws if settings is null; an id outside 0..3 is a page the adapter does not provide.
        viewPager.setCurrentItem(settings.getId());
        viewPager.setPagingLocked(true);

        btnCancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancel(changed);
            }
        });

        btnAccept.setOnClickListener(v -> {
            if (callback != null) {
                callback.onApply(settings, previewBitmap, resultBitmap, sourceBitmap);
            }
        });
    }

    public class PipPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements
            BackgroundCustomizeFragment.OnCustomizeListener,
            BackgroundPatternFragment.PatternSelectListener,
            BackgroundGradientFragment.OnGradientPickedListener,
            BackgroundColorFragment.OnColorPickedListener,
            BackgroundEditFragment.OnBackgroundEditListener {

        /**
         * Index order is fixed: 0 customize, 1 pattern, 2 gradient, 3 color. The switch in getItem
         * and the id checks in updateFragments use the same numbering.
         */
        public String[] pageTitles = {
                activity.getString(R.string.customize),
                activity.getString(R.string.pattern),
                activity.getString(R.string.gradient),
                activity.getString(R.string.color)
        };

        public PipPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Fragment getItem(int page) {
            // Stays null for any page past 3; getCount reports 4 pages, so that case is not
            // requested.
            Fragment fragment = null;
            switch (page) {
                case 0:
                    fragment = BackgroundCustomizeFragment
                            .newInstance(settings,
                                    width,
                                    height,
                                    previewBitmap)
                            .setListener(this);
                    break;
                case 1:
                    fragment = BackgroundPatternFragment.newInstance(settings)
                            .setListener(this);
                    break;
                case 2:
                    fragment = BackgroundGradientFragment.newInstance(settings)
                            .setListener(this);
                    break;
                case 3:
                    fragment = BackgroundColorFragment.newInstance(settings)
                            .setListener(this);
                    break;
            }
            return fragment;
        }

        /**
         * Refreshes every added page except the one whose index equals settings.getId(), since
         * that page produced the change. For example, a gradient pick (id 2) refreshes the
         * customize, pattern and color pages.
         */
        private void updateFragments() {
            if (settings == null) {
                return;
            }
            // Set even for color picks, which change no bitmap.
            changed = true;

            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null) {
                    if (fragment instanceof BackgroundCustomizeFragment && fragment.isAdded()) {
                        if (settings.getId() != 0) {
                            BackgroundCustomizeFragment f = (BackgroundCustomizeFragment) fragment;
                            f.updateSettings(settings, previewBitmap);
                        }
                    }

                    if (fragment instanceof BackgroundPatternFragment && fragment.isAdded()) {
                        if (settings.getId() != 1) {
                            BackgroundPatternFragment f = (BackgroundPatternFragment) fragment;
                            f.setConfig(settings);
                        }
                    }
                    if (fragment instanceof BackgroundGradientFragment && fragment.isAdded()) {
                        if (settings.getId() != 2) {
                            BackgroundGradientFragment f = (BackgroundGradientFragment) fragment;
                            f.updateSettings(settings);
                        }
                    }
                    if (fragment instanceof BackgroundColorFragment && fragment.isAdded()) {
                        if (settings.getId() != 3) {
                            BackgroundColorFragment f = (BackgroundColorFragment) fragment;
                            f.updateSettings(settings);
                        }
                    }
                }
            }
        }

        @Override
        public void onBackgroundChanged(PipItem settings, Bitmap bitmap) {
            if (bitmap == null) return;
            if (bitmap.isRecycled()) return;

            // The old copies are recycled before being replaced. resultBitmap is not recycled,
            // because it may be a bitmap a page still holds.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                previewBitmap = null;
            }

            resultBitmap = bitmap;
            previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // The parameter has the same name as the field, so the outer instance is named
            // explicitly.
            PipBackgroundFragment.this.settings = new PipItem(settings.getId(), settings.getName(), settings.getType(), settings.getOrder());

            updateFragments();

            if (callback != null) {
                callback.onCustomBitmap(previewBitmap);
            }
        }

        @Override
        public void onEditorSelected() {
            // Editing is offered only for the customize (0) and pattern (1) backgrounds; for other
            // ids the tap is ignored.
            if (settings.getId() == 0 ||
                    settings.getId() == 1) {
                if (sourceBitmap == null) {
                    Toast.makeText(activity,
                            getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The edit screen gets the source bitmap and the current result, and its output
                // returns through onApplied because this adapter is its listener.
                BackgroundEditFragment fragment = BackgroundEditFragment
                        .newInstance(sourceBitmap,
                                resultBitmap,
                                width,
                                height).setListener(this);

                ((FunctionActivity) activity)
                        .showFragmentWithAnim(fragment);

                // Counts the action with ActionCounter, passing the RemoteAdConfig value cast to
                // int.
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
            }
        }

        @Override
        public void onBlurSelected() {
            // Like editing, blur is offered only for ids 0 and 1. It hands sourceBitmap and the
            // current settings to the host.
            if (settings.getId() == 0 ||
                    settings.getId() == 1) {
                if (sourceBitmap == null) {
                    Toast.makeText(activity,
                            getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (callback != null) {
                    callback.onBackgroundSelected(settings,
                            sourceBitmap);
                }
            }
        }

        @Override
        public void onPatternSelected(PipItem item, Bitmap bitmap) {
            if (bitmap == null) return;
            if (bitmap.isRecycled()) return;

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                previewBitmap = null;
            }

            resultBitmap = bitmap;
            previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Stores the passed item itself rather than a copy.
            settings = item;

            updateFragments();

            if (callback != null) {
                callback.onPatternBitmap(previewBitmap);
            }
        }

        @Override
        public void onGradientPicked(PipItem item, Bitmap bitmap) {
            if (bitmap == null) return;
            if (bitmap.isRecycled()) return;

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                previewBitmap = null;
            }

            resultBitmap = bitmap;
            previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            settings = item;

            updateFragments();

            if (callback != null) {
                callback.onGradientBitmap(previewBitmap);
            }
        }

        @Override
        public void onColorPicked(PipItem item) {
            // A color pick changes only the settings; all three bitmaps stay as they were.
            if (item == null) {
                return;
            }

            settings = item;

            updateFragments();

            if (callback != null) {
                callback.onSettingsChanged(settings);
            }
        }

        @Override
        public void onApplied(Bitmap bitmap, boolean isBestPlan) {
            // Results are ignored unless isBestPlan is true.
            if (!isBestPlan) return;
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            // Only previewBitmap and sourceBitmap are replaced; resultBitmap still holds the
            // bitmap the page chose.
            changed = true;

            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                previewBitmap = null;
            }

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (settings != null) {
                // Any positive order stored with the settings is cleared back to 0 once an edited
                // bitmap replaces the source.
                if (settings.getOrder() > 0) {
                    settings.setOrder(0);
                }
            }

            try {
                // Updates the customize page directly even when settings.getId() is not 0, which
                // updateFragments would skip; any exception is only printed.
                Fragment f = getPageFragment(0);
                if (previewBitmap != null &&
                        !previewBitmap.isRecycled()) {
                    if (f instanceof BackgroundCustomizeFragment && f.isAdded()) {
                        ((BackgroundCustomizeFragment) f).updateSettings(
                                settings, previewBitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (callback != null) {
                // Only ids 0 and 1 reach the host here, matching the ids that can open the editor.
                if (settings.getId() == 0) {
                    callback.onCustomBitmap(previewBitmap);
                } else if (settings.getId() == 1) {
                    callback.onPatternBitmap(previewBitmap);
                }
            }

        }

    }

    private Fragment getPageFragment(int position) {
        // Pages get the tag "android:switcher:<pager id>:<position>" from the pager adapter
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    /**
     * The settings and the preview and original bitmaps are copied, the bitmap copies being
     * immutable. The bitmap argument is kept by reference. Null or recycled bitmaps leave their
     * fields null.
     */
    public static PipBackgroundFragment newInstance(PipItem settings,
                                                    Bitmap previewBitmap,
                                                    Bitmap bitmap, Bitmap original,
                                                    int width, int height) {
        PipBackgroundFragment f = new PipBackgroundFragment();
        if (settings != null) {
            f.settings = new PipItem(settings.getId(), settings.getName(), settings.getType(), settings.getOrder());
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            f.previewBitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        if (original != null && !original.isRecycled()) {
            f.sourceBitmap = original.copy(Bitmap.Config.ARGB_8888, false);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            f.resultBitmap = bitmap;
        }
        f.width = width;
        f.height = height;
        return f;
    }

    /**
     * Requires non-null settings, item and bitmap. Only the order is taken from item, and only the
     * preview is replaced; sourceBitmap and resultBitmap stay as they were.
     */
    public void applyPhoto(PipItem item, Bitmap bitmap) {
        changed = true;
        settings.setOrder(item.getOrder());
        previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);

        try {
            Fragment f = getPageFragment(0);
            // Only the customize page receives the new preview here; the other pages are not
            // refreshed.
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                if (f instanceof BackgroundCustomizeFragment && f.isAdded()) {
                    ((BackgroundCustomizeFragment) f).updateSettings(settings, previewBitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PipBackgroundFragment setCallback(PipCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Same report as the cancel button, for hosts that close the panel themselves.
     */
    public void notifyCancel() {
        if (callback != null) {
            callback.onCancel(changed);
        }
    }

    /**
     * Same report as the accept button, passing the current settings and all three bitmaps.
     */
    public void notifyAccept() {
        if (callback != null) {
            callback.onApply(settings, previewBitmap, resultBitmap, sourceBitmap);
        }
    }

}
