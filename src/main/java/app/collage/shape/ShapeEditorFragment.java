/*
 * Shows a photo inside a chosen shape mask in a black-and-white, mosaic or polka-dot style, then
 * hands the result to a caller or saves it to storage. When the view is created, initViews builds
 * a pager of shape lists and starts PrepareShapeTask. That task loads the image if needed and
 * calls layoutSplashView to size and add the preview. Shape picks from any page pass through
 * ShapePagerAdapter into the preview and into the other pages. saveResult renders resultBitmap,
 * and a finished save reaches onSaved2, which opens the share screen at once or defers it to
 * onResume while the fragment is stopped.
 */
package app.collage.shape;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ads.ActionCounter;
import app.pip.ui.BaseFragment;
import app.pip.model.ShapeItem;
import app.save.SaveImageTask;
import app.crop.SharePhotoFragment;
import app.files.BitmapLoader;
import app.files.ConfirmDialog;
import app.files.EventTracker;
import app.files.ExitDialog;
import app.files.RemoteAdConfig;
import app.files.ShapeAssets;
import app.photo.pip.files.display.DisplayUtils;
import app.photo.common.device.DeviceUtils;
import app.ui.progress.LoadingDialog;

import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.soltara.photocollage.ui.view.CustomViewPager;
import com.soltara.photocollage.ui.view.splash.SplashShapeView;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Handles its own buttons, save completion and the exit dialog; its state lives in public fields
 * that the two inner classes read and write directly.
 */
public class ShapeEditorFragment extends BaseFragment implements View.OnClickListener, SaveImageTask.OnSavedListener, ExitDialog.ExitListener
{

    /**
     * Receives the rendered bitmap in editor mode; saveResult calls it just before goBack pops
     * this fragment.
     */
    public interface OnBitmapSavedListener
    {

        void onBitmapSaved(Bitmap bitmap);
    }

    /**
     * Loads the source image off the main thread and then lays out the preview; it uses
     * progressDialog and splashContainer, which initViews sets before starting it.
     */
    @SuppressLint("StaticFieldLeak")
    public class PrepareShapeTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        public void onPreExecute()
        {
            // Runs on the main thread; the dialog is created in initViews just before this task
            // starts.
            if (ShapeEditorFragment.this.progressDialog != null)
            {
                ShapeEditorFragment.this.progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... params)
        {
            // Without a path nothing is loaded, and any bitmap copied in newInstance is used as
            // is.
            if (ShapeEditorFragment.this.imagePath == null)
            {
                return null;
            }
            // In editor mode the bitmap was already supplied, so only the standalone flow loads
            // from disk, passing the screen's pixel width and height to BitmapLoader.loadFit.
            if (!ShapeEditorFragment.this.fromEditor)
            {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ShapeEditorFragment.this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                ShapeEditorFragment.this.sourceBitmap = new BitmapLoader(ShapeEditorFragment.this.activity).loadFit(ShapeEditorFragment.this.imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            // The isShowing check avoids dismissing a dialog that is no longer on screen.
            if (ShapeEditorFragment.this.progressDialog != null && ShapeEditorFragment.this.progressDialog.isShowing())
            {
                ShapeEditorFragment.this.progressDialog.dismiss();
            }
            // A null bitmap means either no path and no supplied bitmap, or a failed load; the
            // activity is closed, and layoutSplashView below then returns early because it checks
            // the same field.
            if (ShapeEditorFragment.this.sourceBitmap == null)
            {
                Toast.makeText(ShapeEditorFragment.this.activity, ShapeEditorFragment.this.getString(R.string.error), Toast.LENGTH_SHORT).show();
                ShapeEditorFragment.this.activity.finish();
            }
            ShapeEditorFragment.this.layoutSplashView();
        }
    }

    public class ShapePagerAdapter extends FragmentPagerAdapter implements ShapeListFragment.OnShapeSelectedListener
    {

        /**
         * Seven pages; each title's index is the category number given to ShapeListFragment and
         * returned through onItemSelected.
         */
        public String[] titles = {"Featured", "Basic", "Alphabet", "Number", "Animal", "Flower", "Fruit"};

        public ShapePagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        /**
         * Applies the pick to the preview and marks it on every other page, because the tapped
         * page has already redrawn its own marker. Pages that are not created or not attached are
         * skipped; they pick up selectedItem when getItem builds them.
         */
        private void notifyOtherPages(ShapeItem shapeItem, int selectedPage)
        {
            splashView.setShape(selectedItem.getFramePath(), selectedItem.getMaskPath());
            for (int page = 0; page < this.titles.length; page++)
            {
                if (page != selectedPage)
                {
                    Fragment fragment = ShapeEditorFragment.this.getFragmentAt(page);
                    if (fragment != null && fragment.isAdded())
                    {
                        ((ShapeListFragment) fragment).updateSelection(shapeItem);
                    }
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return this.titles[position];
        }

        @Override
        public int getCount()
        {
            return this.titles.length;
        }

        @Override
        @NonNull
        public Fragment getItem(int position)
        {
            // Each page starts from the current selection so its marker matches the preview; this
            // relies on selectedItem being non-null, which initViews ensures before creating the
            // adapter.
            return ShapeListFragment.newInstance(position, selectedItem).setListener(this);
        }

        @Override
        public void onItemSelected(ShapeItem shapeItem, int category)
        {
            if (shapeItem == null)
            {
                return;
            }
            selectedItem = new ShapeItem(shapeItem.getFramePath(), shapeItem.getMaskPath());
            notifyOtherPages(shapeItem, category);
        }
    }

    public SplashShapeView splashView;
    public ShapeItem selectedItem;
    public TabLayout tabLayout;
    public ProgressDialog progressDialog;
    public ShapePagerAdapter pagerAdapter;
    public CustomViewPager viewPager;
    public String imagePath;
    /**
     * Image being edited; this fragment recycles it in onDestroyView.
     */
    public Bitmap sourceBitmap = null;
    public Bitmap resultBitmap = null;
    public SplashShapeView.StyleMode styleMode;
    public ImageView styleIcon;
    public FrameLayout splashContainer;
    /**
     * stopped and exportPending let a save that finishes while the fragment is stopped open the
     * share screen on the next onResume, using exportPath.
     */
    public boolean stopped = false;
    public boolean exportPending = false;
    public boolean fromEditor;
    public String exportPath = "";
    public OnBitmapSavedListener callback = null;

    /**
     * A usable bitmap is copied into a new mutable ARGB_8888 bitmap, so recycling sourceBitmap
     * later does not touch the caller's bitmap; a null or recycled bitmap leaves sourceBitmap null
     * for PrepareShapeTask to fill from path.
     */
    public static ShapeEditorFragment newInstance(String path, Bitmap bitmap, boolean fromEditor)
    {
        ShapeEditorFragment fragment = new ShapeEditorFragment();
        if (bitmap != null && !bitmap.isRecycled())
        {
            fragment.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        fragment.imagePath = path;
        fragment.fromEditor = fromEditor;
        return fragment;
    }

    private void initViews(View view)
    {
        // Set first, because the pager adapter created below passes this selection to every page
        // it builds.
        selectedItem = ShapeAssets.getDefaultShape();
        progressDialog = LoadingDialog.createWithMessage(this.activity, getString(R.string.Please));
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_reverse).setOnClickListener(this);
        view.findViewById(R.id.btn_style).setOnClickListener(this);
        this.tabLayout = view.findViewById(R.id.tab_layout);
        this.viewPager = view.findViewById(R.id.view_pager);
        this.pagerAdapter = new ShapePagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // With seven pages, a limit of six keeps every page alive, so getFragmentAt can reach all
        // of them when a pick must be mirrored.
        this.viewPager.setOffscreenPageLimit(6);
        this.viewPager.setPagingLocked(true);
        TextView textView = view.findViewById(R.id.tv_apply);
        if (this.fromEditor)
        {
            textView.setText(getString(R.string.apply));
        }
        else
        {
            textView.setText(getString(R.string.save));
        }
        this.styleIcon = view.findViewById(R.id.img_style);
        this.splashContainer = view.findViewById(R.id.container_shape);
        // Runs on the shared thread pool; the preview only appears from its onPostExecute.
        new PrepareShapeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        EventTracker.logEvent("on_preview_shape");
    }

    private void layoutSplashView()
    {
        if (this.sourceBitmap == null)
        {
            return;
        }
        this.splashView = new SplashShapeView(this.activity);
        float bitmapWidth = this.sourceBitmap.getWidth();
        float bitmapHeight = this.sourceBitmap.getHeight();
        int screenWidth = DisplayUtils.getScreenWidth(this.activity);
        int screenHeight = DisplayUtils.getScreenHeight(this.activity);
        int viewWidth = DisplayUtils.dpToPx(this.activity, screenWidth);
        int viewHeight = DisplayUtils.dpToPx(this.activity, (screenHeight - 50) - 160);
        // The ratio test below picks the limiting side. Example: a 1000 x 500 bitmap in a 1080 x
        // 1500 area gives 2.0 against 0.72, so the else branch sets scale to 1.08 and the height
        // to 540 while the width stays 1080.
        float maxWidth = viewWidth;
        float maxHeight = viewHeight;
        float scale;
        // Fit the bitmap into the free area while keeping its aspect ratio
        if (bitmapWidth / bitmapHeight <= maxWidth / maxHeight)
        {
            scale = maxHeight / bitmapHeight;
            viewWidth = (int) (bitmapWidth * scale);
        }
        else
        {
            scale = maxWidth / bitmapWidth;
            viewHeight = (int) (bitmapHeight * scale);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        // Centres the preview in its container.
        layoutParams.gravity = Gravity.CENTER;
        this.splashContainer.addView(this.splashView, layoutParams);
        this.splashView.setBitmap(this.sourceBitmap, scale);
        this.splashView.setSplashType(SplashShapeView.SplashType.shape);
        this.splashView.setSplashInverse(false);
        this.splashView.setShape(this.selectedItem.getFramePath(), this.selectedItem.getMaskPath());
        // Every new preview starts in black-and-white, the first step of cycleStyle's rotation.
        this.styleMode = SplashShapeView.StyleMode.B_W;
        this.splashView.setStyleMode(this.styleMode);
    }

    /**
     * Rotates B_W to MOSAIC to POLKA_DOT and back to B_W, then updates the icon and the preview; a
     * null styleMode matches no branch and stays null.
     */
    private void cycleStyle()
    {
        SplashShapeView.StyleMode mode = this.styleMode;
        if (mode == SplashShapeView.StyleMode.B_W)
        {
            this.styleMode = SplashShapeView.StyleMode.MOSAIC;
        }
        else if (mode == SplashShapeView.StyleMode.MOSAIC)
        {
            this.styleMode = SplashShapeView.StyleMode.POLKA_DOT;
        }
        else if (mode == SplashShapeView.StyleMode.POLKA_DOT)
        {
            this.styleMode = SplashShapeView.StyleMode.B_W;
        }
        updateStyleIcon();
        this.splashView.setStyleMode(this.styleMode);
    }

    private void updateStyleIcon()
    {
        SplashShapeView.StyleMode mode = this.styleMode;
        if (mode == SplashShapeView.StyleMode.B_W)
        {
            this.styleIcon.setImageResource(R.drawable.ic_splash_style_1);
        }
        else if (mode == SplashShapeView.StyleMode.MOSAIC)
        {
            this.styleIcon.setImageResource(R.drawable.ic_splash_style_2);
        }
        else if (mode == SplashShapeView.StyleMode.POLKA_DOT)
        {
            this.styleIcon.setImageResource(R.drawable.ic_splash_style_3);
        }
    }

    /**
     * In editor mode the fragment is popped off the activity's stack. Standalone, the exit dialog
     * asks first and onExit closes the activity; if showing the dialog throws, the activity is
     * closed directly.
     */
    public void goBack()
    {
        if (this.fromEditor)
        {
            ((FunctionActivity) this.activity).popCurrentFragment();
            return;
        }
        try
        {
            ExitDialog.newInstance(this).show(this.activity.getSupportFragmentManager(), ExitDialog.class.getSimpleName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.activity.finish();
        }
    }

    private void saveResult()
    {
        String message = getResources().getString(R.string.no_space_left_on_device1) + "2MB" + getResources().getString(R.string.no_space_left_on_device2);
        // The low-storage check stops the save before any bitmap is allocated; the dialog's button
        // only dismisses it.
        if (DeviceUtils.isStorageLow())
        {
            ConfirmDialog.showConfirmDialog(this.activity, message, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    dialogInterface.dismiss();
                }
            });
            return;
        }
        // The canvas has the source bitmap's full size, not the scaled preview size.
        this.resultBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.splashView.drawSplash(new Canvas(this.resultBitmap));
        // In editor mode nothing is written to storage; without a callback the method just returns
        // and the fragment stays open.
        if (this.fromEditor)
        {
            if (this.callback != null)
            {
                this.callback.onBitmapSaved(this.resultBitmap);
                goBack();
            }
            return;
        }
        EventTracker.logEvent("on_btn_save_clicked_shape");
        // Completion arrives in onSaved2 through the listener set here.
        SaveImageTask saveTask = new SaveImageTask(getActivity(), this.resultBitmap, true);
        saveTask.setListener(this);
        saveTask.execute();
    }

    public ShapeEditorFragment setCallback(OnBitmapSavedListener callback)
    {
        this.callback = callback;
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        return layoutInflater.inflate(R.layout.fragment_shape, viewGroup, false);
    }

    @Override
    public void onClick(View view)
    {
        // All four buttons share this listener, set in initViews; reverse and style act on
        // splashView, which exists only after PrepareShapeTask has laid it out.
        int id = view.getId();
        if (id == R.id.btn_reverse)
        {
            this.splashView.toggleInverse();
        }
        else if (id == R.id.btn_style)
        {
            cycleStyle();
        }
        else if (id == R.id.tv_apply)
        {
            saveResult();
        }
        else if (id == R.id.tv_back)
        {
            goBack();
        }
    }

    @Override
    public void onSaved2(String path)
    {
        // The export is marked pending first and cleared at once when the fragment is not stopped;
        // otherwise onResume shows the share screen.
        this.exportPath = path;
        this.exportPending = true;
        EventTracker.logEvent("on_shape_exported_done");
        // While stopped, the share screen is shown later from onResume
        if (!this.stopped)
        {
            this.exportPending = false;
            ((FunctionActivity) this.activity).showFragmentWithAnim(SharePhotoFragment.newInstance(path));
            ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(this.activity));
        }
    }

    @Override
    public void onExit()
    {
        this.activity.finish();
    }

    @Override
    public void onDestroyView()
    {
        // Both bitmaps go away with the view; the null and isRecycled checks make repeated calls
        // harmless.
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled())
        {
            this.sourceBitmap.recycle();
        }
        if (this.resultBitmap != null && !this.resultBitmap.isRecycled())
        {
            this.resultBitmap.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        // exportPending can only still be true if onSaved2 ran while stopped, so this shows the
        // deferred share screen; both flags are then reset before super.onResume.
        if (this.exportPending && this.stopped)
        {
            ((FunctionActivity) this.activity).showFragmentWithAnim(SharePhotoFragment.newInstance(this.exportPath));
        }
        this.stopped = false;
        this.exportPending = false;
        super.onResume();
    }

    @Override
    public void onStop()
    {
        // Set before super, so any save finishing from now on is deferred to onResume.
        this.stopped = true;
        super.onStop();
    }

    // Finds a pager page by the tag the pager adapter gives it
    private Fragment getFragmentAt(int i)
    {
        // Returns null for a page the pager has not created yet; notifyOtherPages checks for that.
        return getChildFragmentManager().findFragmentByTag("android:switcher:2131297051:" + i);
    }
}
