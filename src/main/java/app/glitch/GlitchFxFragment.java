/*
 * Shows a photo through a GPU filter pipeline on a surface view, lets the user pick a glitch
 * effect from a horizontal list and tune it with two seek bars, then renders the result. The
 * bitmap is either copied in newInstance or loaded from imagePath by ImageLoadTask, which then
 * builds filterGroup with the current item's filter. The adapter's click handler, the
 * hold-to-compare button and both seek bars all act on the shared selectedIndex, currentItem,
 * strength, intensity and filterGroup. On apply, the rendered bitmap goes to the listener in
 * function mode or is saved and shown in a share screen otherwise.
 */
package app.glitch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.crop.SharePhotoFragment;
import app.photo.common.device.DeviceUtils;
import app.files.BitmapLoader;
import app.files.ConfirmDialog;
import app.files.GlitchFactory;
import app.filter.OutputFilter;
import app.pip.model.LabelItem;
import app.pip.storage.PathConstants;
import app.pip.ui.BaseFragment;
import app.save.SaveImageTask;
import app.ui.progress.LoadingDialog;

import cn.garlavik.ezfilter.EZFilter;
import cn.garlavik.ezfilter.core.RenderPipeline;
import cn.garlavik.ezfilter.core.environment.FitViewHelper;
import com.bumptech.glide.Glide;
import glfilter.base.Asset;

import cn.garlavik.ezfilter.core.environment.SurfaceFitView;

import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class GlitchFxFragment extends BaseFragment
        implements View.OnClickListener, SaveImageTask.OnSavedListener {

    public static final int ITEM_LIMIT = 5;

    /**
     * Copies the bitmap into a mutable ARGB_8888 bitmap so that recycling originalBitmap in
     * onDestroyView leaves the caller's bitmap untouched. A null or recycled bitmap leaves
     * originalBitmap null; in function mode ImageLoadTask then shows the error toast and finishes
     * the activity.
     */
    public static GlitchFxFragment newInstance(String path, Bitmap bitmap, boolean inFunctionMode) {
        GlitchFxFragment fragment = new GlitchFxFragment();
        if (bitmap != null && !bitmap.isRecycled()) {

            fragment.originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }


        fragment.imagePath = path;
        fragment.inFunctionMode = inFunctionMode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_glitch_fx, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindListeners();
    }

    /**
     * Runs from onViewCreated before bindListeners, so the setProgress(0) calls below fire no seek
     * bar callbacks.
     */
    private void initViews(View view) {
        initItems();
        progressDialog = LoadingDialog.createWithMessage(activity, getString(R.string.Please));
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        RecyclerView rvEffect = view.findViewById(R.id.rv_glitch);
        GlitchAdapter adapter = new GlitchAdapter();
        rvEffect.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvEffect.setAdapter(adapter);
        offsetSeekBar = view.findViewById(R.id.seek_bar_offset);
        adjustSeekBar = view.findViewById(R.id.seek_bar_adjust);
        offsetSeekBar.setProgress(0);
        adjustSeekBar.setProgress(0);
        // These defaults are not pushed to any filter here. The first item starts selected, both
        // bars read 0 and are disabled until the user picks another item.
        strength = 0.5f;
        intensity = 50;
        adjustSeekBar.setEnabled(false);
        offsetSeekBar.setEnabled(false);
        originalButton = view.findViewById(R.id.btn_original);
        surfaceView = view.findViewById(R.id.surfaceFitView);
        orientationListener = new OrientationTracker(activity);
        surfaceView.setScaleType(FitViewHelper.ScaleType.FIT_CENTER);
        surfaceView.setRenderMode(1);
        Asset.activeState = 0;
        // filterGroup stays null until this task's onPostExecute builds the pipeline.
        new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        TextView applyTextView = view.findViewById(R.id.tv_apply);
        if (inFunctionMode) {
            applyTextView.setText(getString(R.string.apply));
        } else {
            applyTextView.setText(getString(R.string.save));
        }
    }

    /**
     * Needs GlitchFactory to return at least one item, since get(0) throws on an empty list. Item
     * 0 is the unfiltered entry that the compare button and the adapter treat specially.
     */
    private void initItems() {
        itemList.clear();
        itemList.addAll(GlitchFactory.createGlitchItems());
        selectedIndex = 0;
        currentItem = itemList.get(selectedIndex);
    }

    private void bindListeners() {
        originalButton.setOnClickListener(this);
        // While pressed, the original (first) item's filter is shown instead of the selected one
        originalButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Item 0's filter is already in the pipeline, so there is nothing to swap.
                if (selectedIndex == 0) {
                    return false;
                }
                // Returning false lets the button's own touch handling still run, so the UP event
                // still arrives. On release, or when the press is cancelled, strength and intensity
                // are applied to the current item again.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        filterGroup.removeFilterRender(currentItem.getFilter());
                        filterGroup.addFilterRender(itemList.get(0).getFilter());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        filterGroup.removeFilterRender(itemList.get(0).getFilter());
                        filterGroup.addFilterRender(currentItem.getFilter());
                        currentItem.getFilter().setIntensity(strength);
                        currentItem.getFilter().setOffset(intensity);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        adjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps 0..100 to 0..1; for example, progress 75 gives strength 0.75, which is
                // passed to setIntensity.
                strength = progress / 100f;
                currentItem.getFilter().setIntensity(strength);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress value goes straight to setOffset without scaling.
                intensity = progress;
                currentItem.getFilter().setOffset(intensity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onSaved2(String outputPath) {
        ((FunctionActivity) activity).showFragmentWithAnim(SharePhotoFragment.newInstance(outputPath));
    }

    /**
     * Outside function mode the fragment is the whole screen, so the activity closes; otherwise
     * only this fragment is popped from FunctionActivity.
     */
    public void exitFragment() {
        if (!inFunctionMode) {
            activity.finish();
        } else {
            ((FunctionActivity) activity).popCurrentFragment();
        }
    }

    @Override
    public void onDestroyView() {
        // Frees pixel memory for both bitmaps; neither can be drawn after this point.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sensor listener runs only between onResume and onPause, so no orientation events
        // arrive while the fragment is paused.
        orientationListener.enable();
    }

    @Override
    public void onPause() {
        orientationListener.disable();
        super.onPause();
    }


    @Override
    public void onClick(View view) {
        // Ignores back and apply while the compare button is held, so the output never captures
        // item 0's filter by mistake. The compare button's own click matches no case and does
        // nothing.
        if (touching) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_back:
                exitFragment();
                break;
            case R.id.tv_apply:
                applyEffect();
                break;
        }
    }

    public interface OnBitmapListener {
        void onBitmapReady2(Bitmap bitmap);
    }

    public GlitchFxFragment setListener(OnBitmapListener listener) {
        this.listener = listener;
        return this;
    }

    private void applyEffect() {
        // Builds a message that puts "2MB" between two resource strings.
        String msg = getResources().getString(R.string.no_space_left_on_device1) + 2 + "MB"
                + getResources().getString(R.string.no_space_left_on_device2);
        // When DeviceUtils.isStorageLow() is true, only the low-space message is shown and no result
        // is produced.
        if (DeviceUtils.isStorageLow()) {
            ConfirmDialog.showConfirmDialog(activity, msg,
                    (dialog, which) -> dialog.dismiss());
            return;
        }
        // The output callback is wrapped in runOnUiThread because it may arrive off the main
        // thread, and it touches views and shows toasts.
        filterGroup.output(bitmap -> activity.runOnUiThread(() -> {
            // On a failed render the user stays on this screen and the compare button is shown
            // again.
            if (bitmap == null) {
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
                originalButton.setVisibility(View.VISIBLE);
                return;
            }
            resultBitmap = bitmap;
            // In function mode, with no listener set, the bitmap is kept in resultBitmap but the
            // fragment does not exit.
            if (inFunctionMode) {
                if (listener != null) {
                    listener.onBitmapReady2(resultBitmap);
                    exitFragment();
                }
            } else {
                // Passes this fragment as listener, so a finished save leads to onSaved2.
                SaveImageTask task = new SaveImageTask(activity, resultBitmap, true);

                task.setListener(this);
                task.execute();
            }
        }), true);
    }

    /**
     * Shows one thumbnail per itemList entry and moves the pipeline to the tapped item's filter.
     */
    public class GlitchAdapter extends RecyclerView.Adapter<GlitchAdapter.GlitchViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull GlitchViewHolder holder, int position) {
            LabelItem item = itemList.get(position);
            String url = "file:///android_asset/" + item.getText();
            Glide.with(activity).asBitmap().load(url).into(holder.thumbnail);
            // The selection mark is never drawn on item 0, even while it is selected.
            holder.selectedMark.setVisibility(selectedIndex == position && position != 0 ? View.VISIBLE : View.GONE);
        }

        @NonNull
        @Override
        public GlitchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            return new GlitchViewHolder(inflater.inflate(R.layout.list_pip_adapter, parent, false));
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }


        public class GlitchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView thumbnail;

            public View selectedMark;

            public GlitchViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img_pip);
                selectedMark = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A negative position means the holder is no longer bound to an item; a tap on the
                // already selected item changes nothing.
                int pos = getAdapterPosition();
                if (pos < 0 || selectedIndex == pos) {
                    return;
                }
                int lastPos = selectedIndex;
                selectedIndex = pos;
                // Both rows are rebound so the mark moves from the old row to the new one.
                GlitchAdapter.this.notifyItemChanged(pos);
                GlitchAdapter.this.notifyItemChanged(lastPos);
                LabelItem item = itemList.get(pos);
                // Exactly one item filter sits in the pipeline ahead of OutputFilter, so the old
                // one is removed before the new one is added.
                filterGroup.removeFilterRender(currentItem.getFilter());
                currentItem = item;
                filterGroup.addFilterRender(currentItem.getFilter());
                if (pos != 0) {
                    strength = 0.5f;
                    intensity = 50;
                } else {
                    strength = 0.0f;
                    intensity = 0;
                }
                currentItem.getFilter().setIntensity(strength);
                currentItem.getFilter().setOffset(intensity);
                // SeekBar.setProgress calls onProgressChanged when the value changes, so these
                // lines write strength and intensity back through the listeners and update the
                // filter again.
                adjustSeekBar.setProgress((int) (strength * 100));
                offsetSeekBar.setProgress(intensity);
                // The zeroing setProgress calls below also run the listeners. For item 11,
                // strength becomes 0 and intensity 0 despite the 0.5/50 defaults above. Items 6,
                // 16 and 17 keep strength 0.5 with intensity 0, and items 12 and 20 keep intensity
                // 50 with strength 0.
                if (pos == 0 || pos == 11) {
                    adjustSeekBar.setProgress(0);
                    offsetSeekBar.setProgress(0);
                    adjustSeekBar.setEnabled(false);
                    offsetSeekBar.setEnabled(false);
                } else if (pos == 6 || pos == 16 || pos == 17) {
                    offsetSeekBar.setProgress(0);
                    adjustSeekBar.setEnabled(true);
                    offsetSeekBar.setEnabled(false);
                } else if (pos == 12 || pos == 20) {
                    adjustSeekBar.setProgress(0);
                    adjustSeekBar.setEnabled(false);
                    offsetSeekBar.setEnabled(true);
                } else {
                    adjustSeekBar.setEnabled(true);
                    offsetSeekBar.setEnabled(true);
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            // Can the dialog be null? It is set in initViews before this task starts, so the check
            // only guards against that order changing.
            if (progressDialog != null) {

                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            // In function mode the bitmap copied in newInstance is used and nothing is loaded
            // here. Otherwise the image is loaded scaled to fit the screen's pixel size.
            if (!inFunctionMode) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                originalBitmap = new BitmapLoader(activity).loadFit(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);

            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Finishes the whole activity on failure, in both modes.
            if (originalBitmap == null) {
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            // Feeds originalBitmap through the current item's filter and then OutputFilter into
            // surfaceView, with recording aimed at photoCamera2.jpg under PIP_COLLAGE_DIR. All
            // later filter swaps and the final output use this filterGroup.
            filterGroup = EZFilter.input(originalBitmap).addFilter(currentItem.getFilter()).addFilter(new OutputFilter()).enableRecord(PathConstants.PIP_COLLAGE_DIR + "/" + "photoCamera2" + ".jpg", true, false).into(surfaceView);
        }
    }

    public class OrientationTracker extends OrientationEventListener {


        public OrientationTracker(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            if (degrees == ORIENTATION_UNKNOWN) {
                return;
            }
            // The new reading is compared with the last stored orientation, so small wobbles
            // around a quadrant do not change the stored value.
            orientation = computeRotation(degrees, orientation);
        }

        // Snaps to the nearest multiple of 90 once the device has turned at least 50 degrees away
        private int computeRotation(int currentOrientation, int orientation) {
            // Traces: stored 0 and reading 40 give a distance of 40, so the result stays 0. Stored
            // 0 and reading 60 give (60+45)/90*90 = 90. Stored 90 and reading 350 give min(260,
            // 100) = 100, so 395/90*90 % 360 = 0.
            boolean changed = true;
            if (orientation != -1) {
                int dist = Math.abs(currentOrientation - orientation);
                dist = Math.min(dist, 360 - dist);
                changed = dist >= 50;
            }
            if (changed) {
                return (currentOrientation + 45) / 90 * 90 % 360;
            }
            return orientation;
        }
    }

    public String imagePath = "";

    public ProgressDialog progressDialog;

    /**
     * True when the fragment runs inside FunctionActivity and returns its result through listener
     * instead of saving.
     */
    public boolean inFunctionMode;
    public OnBitmapListener listener = null;
    public List<LabelItem> itemList = new ArrayList<>();
    /**
     * Index into itemList of the chosen effect; 0 is the entry with no mark and disabled bars.
     */
    public int selectedIndex = 0;
    public SurfaceFitView surfaceView;

    public View originalButton;

    public Bitmap originalBitmap = null;

    public Bitmap resultBitmap = null;

    public RenderPipeline filterGroup;

    /**
     * Always itemList.get(selectedIndex); its filter is the one currently in filterGroup, except
     * while the compare button is held.
     */
    public LabelItem currentItem;

    /**
     * 0..1 value from adjustSeekBar, passed to setIntensity.
     */
    public float strength = 0f;

    /**
     * Raw 0-based progress from offsetSeekBar, passed to setOffset.
     */
    public int intensity = 0;

    public SeekBar offsetSeekBar;

    public SeekBar adjustSeekBar;

    public OrientationTracker orientationListener;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the compare button, while item 0's
     * filter is on screen.
     */
    public boolean touching = false;
    public int orientation;
}
