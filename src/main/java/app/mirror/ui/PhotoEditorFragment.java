/*
 * Runs a single-photo editor. A background task loads the image into currentBitmap, which is shown
 * in photoView scaled to fit editorContainer. A CollageView on top holds movable image and text
 * items. Small tool panels open as child fragments in the myEditorFragment container, and
 * full-screen effects open through FunctionActivity. The effect callbacks replace currentBitmap
 * and push a copy onto an undo/redo history of at most 15 entries. Saving draws currentBitmap plus
 * every overlay item into one bitmap. In apply mode that bitmap goes to resultListener; otherwise
 * SaveImageTask writes it and the share screen opens, held back until onResume if the fragment was
 * stopped.
 */
package app.mirror.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ads.ActionCounter;
import app.photo.filter.FilterConfig;
import app.photo.common.device.DeviceUtils;
import app.ui.progress.LoadingDialog;
import app.pip.ui.BaseFragment;
import app.pip.model.BitmapTransform;
import app.pip.model.FlagItem;
import app.save.SaveImageTask;
import app.crop.CropRatioFragment;
import app.crop.SharePhotoFragment;
import app.photo.core.utils.BitmapAssets;
import app.files.BitmapLoader;
import app.files.ConfirmDialog;
import app.files.EventTracker;
import app.files.ExitDialog;
import app.files.Logger;
import app.files.RemoteAdConfig;
import app.photo.core.utils.item.ImageItem;
import app.photo.core.utils.item.StyledTextItem;
import app.photo.core.utils.item.TextItem;
import app.glitch.GlitchFxFragment;
import app.sticker.ui.EditStickerFragment;
import app.sticker.ui.StickerFragment;
import app.text.style.InputTextFragment;
import app.photo.core.ui.fragment.text.TextEditorFragment;

import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.soltara.photocollage.utils.text.CollageView;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener of each panel and effect it opens, so their results all come back into
 * this fragment's bitmap and overlay state.
 */
public class PhotoEditorFragment extends BaseFragment implements View.OnClickListener,
  ToolEditorFragment.ToolListener, StyleEditorFragment.StyleListener,
  SaveImageTask.OnSavedListener,
  AdjustFragment.FilterCallback,
  SplashFragment.SplashCallback, FilterConfig.FilterListener, CropRatioFragment.OnCroppedListener,
  InputTextFragment.OnSubmitListener, TextItem.OnItemListener, TextEditorFragment.OnTextStyleListener,
  StickerFragment.StickerSelectListener,
  EditStickerFragment.EditStickerListener,
  MirrorFragment.ResultCallback, GlitchFxFragment.OnBitmapListener, ExitDialog.ExitListener {
  /**
   * pushHistory drops the oldest snapshot when the list already holds this many, before appending,
   * so the list never grows past 15.
   */
  public static final int MAX_HISTORY_SIZE = 15;

  public FrameLayout editorContainer;
  public ImageView photoView;
  public ImageView undoIcon;
  public ImageView redoIcon;
  public View cropButton;
  public View glitchButton;
  public View stickerButton;
  public View textButton;
  /**
   * The image before any edit. ToolEditorFragment receives it together with currentBitmap. In
   * non-apply mode the loader replaces whatever newInstance stored here.
   */
  public Bitmap originalBitmap = null;
  /**
   * The working image. It is shown in photoView, is the base layer of the saved composite and is
   * what each effect panel receives.
   */
  public Bitmap currentBitmap = null;

  public DisplayMetrics displayMetrics;
  /**
   * Holds private ARGB_8888 copies. historyIndex points at the snapshot currently shown, and
   * entries after it are redo states.
   */
  public ArrayList<Bitmap> historyList = new ArrayList<>();
  public int historyIndex = 0;
  public String imagePath;
  public CollageView collageView;
  /**
   * When true, the image arrives as a bitmap rather than a path. Crop, sticker, text and glitch
   * are hidden, the save button reads "apply" and the result goes to resultListener instead of
   * storage.
   */
  public boolean applyMode;
  public ProgressDialog progressDialog;
  public Bitmap savedBitmap = null;
  /**
   * Set in onStop and cleared in onResume. onSaved2 reads it to decide whether the share screen
   * can open right away.
   */
  public boolean isPaused = false;
  /**
   * Set by onSaved2. onResume shows the share screen for exportedPath only if both this and
   * isPaused are true.
   */
  public boolean hasPendingExport = false;
  public String exportedPath = "";
  /**
   * True while restoreItems re-adds items, so the item callbacks do nothing while the overlay is
   * being rebuilt.
   */
  public boolean isLoadingItems = false;

  /**
   * Copies the bitmap only when it exists and is not recycled, so the caller keeps ownership of
   * its own bitmap. A null or recycled bitmap leaves originalBitmap null.
   */
  public static PhotoEditorFragment newInstance(String imagePath, Bitmap bitmap, boolean applyMode) {
    PhotoEditorFragment fragment = new PhotoEditorFragment();
    if (bitmap != null && !bitmap.isRecycled()) {
      fragment.originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
    fragment.imagePath = imagePath;
    fragment.applyMode = applyMode;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_photo_editor,
      container, false);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
  }

  /**
   * Wires every toolbar click to onClick and hides the four extra tools in apply mode. It puts
   * BlankFragment in the panel container and then starts loading the image.
   */
  private void initViews(View view) {
    progressDialog = LoadingDialog.createWithMessage(activity, getString(R.string.Please));
    displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    view.findViewById(R.id.tv_back).setOnClickListener(this);
    view.findViewById(R.id.tv_save).setOnClickListener(this);
    view.findViewById(R.id.btn_undo).setOnClickListener(this);
    view.findViewById(R.id.btn_redo).setOnClickListener(this);
    view.findViewById(R.id.editor_tool).setOnClickListener(this);
    view.findViewById(R.id.editor_style).setOnClickListener(this);
    view.findViewById(R.id.editor_color_splash).setOnClickListener(this);
    view.findViewById(R.id.editor_filter).setOnClickListener(this);
    view.findViewById(R.id.editor_adjust).setOnClickListener(this);
    view.findViewById(R.id.editor_mirror).setOnClickListener(this);
    view.findViewById(R.id.editor_glitch).setOnClickListener(this);
    view.findViewById(R.id.editor_crop).setOnClickListener(this);
    view.findViewById(R.id.editor_sticker).setOnClickListener(this);
    view.findViewById(R.id.editor_text).setOnClickListener(this);
    collageView = view.findViewById(R.id.collage_view_editor);
    editorContainer = view.findViewById(R.id.container_editor);
    photoView = view.findViewById(R.id.img_photo);
    undoIcon = view.findViewById(R.id.img_undo);
    redoIcon = view.findViewById(R.id.img_redo);
    cropButton = view.findViewById(R.id.btnCrop);
    glitchButton = view.findViewById(R.id.btnGlitch);
    stickerButton = view.findViewById(R.id.btnSticker);
    textButton = view.findViewById(R.id.btnText);
    cropButton.setVisibility(applyMode ? View.GONE : View.VISIBLE);
    stickerButton.setVisibility(applyMode ? View.GONE : View.VISIBLE);
    textButton.setVisibility(applyMode ? View.GONE : View.VISIBLE);
    glitchButton.setVisibility(applyMode ? View.GONE : View.VISIBLE);
    // BlankFragment marks "no panel open". onBackPressed2 closes the whole editor only when this
    // fragment is in the container.
    replaceFragment(new BlankFragment());
    TextView saveText = view.findViewById(R.id.tv_save);
    if (applyMode) {
      saveText.setText(getString(R.string.apply));
    } else {
      saveText.setText(getString(R.string.save));
    }
    EventTracker.logEvent("on_preview_photo_editor");
    // The thread pool executor lets the load run alongside other AsyncTasks instead of queuing
    // behind them on the serial executor.
    new BitmapLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Runs posted so that editorContainer has been measured before its size is read. For a 1080x1500
   * container and a 2000x1000 bitmap, ratioX is 0.54 and ratioY is 1.5. The smaller ratio, 0.54,
   * gives a 1080x540 photo view.
   */
  private void fitImageToContainer(Bitmap bitmap) {
    editorContainer.post(() -> {
      float ratioX = editorContainer.getWidth() * 1f / bitmap.getWidth();
      float ratioY = editorContainer.getHeight() * 1f / bitmap.getHeight();
      //get the smallest ratio to stretch the view
      float scaleRatio = Math.min(ratioX, ratioY);
      int newWidth = (int) (bitmap.getWidth() * scaleRatio);
      int newHeight = (int) (bitmap.getHeight() * scaleRatio);
      ViewGroup.LayoutParams viewParam = photoView.getLayoutParams();
      viewParam.width = newWidth;
      viewParam.height = newHeight;
      photoView.setLayoutParams(viewParam);
      photoView.invalidate();
      // The collage layer is re-laid out with wrap_content and centered in the container after the
      // photo view changes size.
      FrameLayout.LayoutParams collageParams =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      collageParams.gravity = Gravity.CENTER;
      collageView.setLayoutParams(collageParams);
      collageView.invalidate();
    });
  }

  /**
   * Bitmap pixels per collage-view pixel, measured across the width. A 2000-pixel-wide bitmap in a
   * 1080-pixel-wide collage view gives about 1.85. createCompositeBitmap uses it to carry item
   * matrices from view space into bitmap space, so collageView must already be laid out.
   */
  private float computeScaleRatio() {
    int w = currentBitmap.getWidth();
    float ratioX = w * 1f / collageView.getWidth();
    return ratioX;
  }

  /**
   * Stores a copy, so later changes to the passed bitmap do not alter the snapshot. Example: 15
   * entries with historyIndex 9 first loses entries 10 to 14, leaving 10, then appends, giving 11
   * entries and index 10. With 15 entries at index 14, the oldest is dropped and the new one
   * appended, staying at 15 with index 14. A null bitmap is ignored.
   */
  private void pushHistory(Bitmap bitmap) {
    // Nothing is recorded and the undo/redo icons are left unchanged.
    if (bitmap == null) {
      return;
    }
    // The first snapshot only sets the index to 0; there is nothing to truncate or evict yet.
    if (historyList.size() == 0) {
      historyList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
      historyIndex = historyList.size() - 1;
      updateUndoRedoIcons();
      return;
    }
    if (historyIndex < historyList.size() - 1) {
      // drop the redo states after the current index
      for (int i = historyList.size() - 1; i >= 0; i--) {
        if (i > historyIndex) {
          historyList.get(i).recycle();
          historyList.remove(i);
        }
      }
    }
    if (historyList.size() == MAX_HISTORY_SIZE) {
      historyList.get(0).recycle();
      historyList.remove(0);
    }
    // The copy is appended after truncation and eviction, so historyIndex always ends on the
    // newest entry.
    historyList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    historyIndex = historyList.size() - 1;
    updateUndoRedoIcons();
  }

  /**
   * Does nothing with one entry or fewer, or at index 0. currentBitmap becomes a copy of the
   * earlier snapshot, so later edits never touch the history entry. All overlay items are then
   * removed and re-added through collectItems and restoreItems, keeping their matrices.
   */
  private void undo() {
    if (historyList.size() <= 1) {
      return;
    }
    if (historyIndex == 0) {return;}
    --historyIndex;
    currentBitmap = historyList.get(historyIndex).copy(Bitmap.Config.ARGB_8888, true);
    photoView.setImageBitmap(currentBitmap);
    fitImageToContainer(currentBitmap);
    updateUndoRedoIcons();
    ArrayList<BitmapTransform> bitmapItems = new ArrayList<>();
    ArrayList<StyledTextItem> textContent = new ArrayList<>();
    collectItems(bitmapItems, textContent);
    restoreItems(bitmapItems, textContent);
  }

  /**
   * Mirrors undo, one step forward. It does nothing on an empty history or when already at the
   * newest entry.
   */
  private void redo() {
    if (historyList.size() == 0) {return;}
    if (historyIndex == historyList.size() - 1) {return;}
    ++historyIndex;
    currentBitmap = historyList.get(historyIndex).copy(Bitmap.Config.ARGB_8888, true);
    photoView.setImageBitmap(currentBitmap);
    fitImageToContainer(currentBitmap);
    updateUndoRedoIcons();
    ArrayList<BitmapTransform> bitmapItems = new ArrayList<>();
    ArrayList<StyledTextItem> textContent = new ArrayList<>();
    collectItems(bitmapItems, textContent);
    restoreItems(bitmapItems, textContent);
  }

  /**
   * Shows the faded icon at each end of the history. With a single entry both icons are faded.
   */
  private void updateUndoRedoIcons() {
    if (historyIndex == 0) {
      undoIcon.setImageResource(R.drawable.ic_undo_trans);
    } else {
      undoIcon.setImageResource(R.drawable.ic_undo);
    }
    if (historyIndex == historyList.size() - 1) {
      redoIcon.setImageResource(R.drawable.ic_redo_trans);
    } else {
      redoIcon.setImageResource(R.drawable.ic_redo);
    }
  }

  /**
   * Marks the fragment as stopped, so a save finishing now defers the share screen to onResume.
   */
  @Override
  public void onStop() {
    isPaused = true;
    super.onStop();
  }

  /**
   * Opens the share screen only for a save that completed while stopped. Both flags are then
   * reset, so it opens once.
   */
  @Override
  public void onResume() {
    if (hasPendingExport && isPaused) {
      ((FunctionActivity) activity).showFragmentWithAnim(SharePhotoFragment.newInstance(exportedPath));
    }
    isPaused = false;
    hasPendingExport = false;
    super.onResume();
  }

  /**
   * The back stack name is the fragment's class name, the same name addFragment and
   * replaceFragment used. Popping it inclusively also removes any panels stacked above it.
   */
  private void removeFragment(Fragment fragment) {
    String backStateName = fragment.getClass().getName();
    // pops the named back stack entry inclusively
    getChildFragmentManager().popBackStack(backStateName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  /**
   * Adds the panel over whatever is in the container rather than replacing it, so the lower panel
   * returns when this one is popped.
   */
  private void addFragment(Fragment fragment) {
    String backStateName = fragment.getClass().getName();
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit);
    transaction.add(R.id.myEditorFragment, fragment);
    transaction.addToBackStack(backStateName);
    transaction.commit();
  }

  /**
   * Same as addFragment but replaces the container's current panel. Only BlankFragment is placed
   * this way.
   */
  private void replaceFragment(Fragment fragment) {
    String backStateName = fragment.getClass().getName();
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit);
    transaction.replace(R.id.myEditorFragment, fragment);
    transaction.addToBackStack(backStateName);
    transaction.commit();
  }

  /**
   * In apply mode it returns to the caller without a prompt. Otherwise ExitDialog asks first, and
   * its onExit finishes the activity. If the dialog cannot be shown, the activity is finished
   * directly.
   */
  private void closeEditor() {
    if (applyMode) {
      ((FunctionActivity) activity).popCurrentFragment();
    } else {
      try {
        ExitDialog.newInstance(this).show(activity.getSupportFragmentManager(),
          ExitDialog.class.getSimpleName());
      } catch (Exception e) {
        e.printStackTrace();
        activity.finish();
      }
    }
  }
  /**
   * Receives the composite bitmap in apply mode. saveImage neither delivers anything nor closes
   * the editor while this is null.
   */
  public OnImageResultListener resultListener = null;

  public interface OnImageResultListener {
    void onImageResult(Bitmap bitmap);
  }

  /**
   * Returns this, so it can be chained after newInstance.
   */
  public PhotoEditorFragment setResultListener(OnImageResultListener listener) {
    resultListener = listener;
    return this;
  }

  /**
   * An inner class holding a reference to the fragment, which the StaticFieldLeak suppression
   * acknowledges. It writes currentBitmap and originalBitmap from the background thread.
   */
  @SuppressLint("StaticFieldLeak")
  public class BitmapLoadTask extends AsyncTask<Void, Void, Void> {
    @Override
    public void onPreExecute() {
      if (progressDialog != null) {
        progressDialog.show();
      }
    }

    /**
     * In non-apply mode it decodes imagePath fitted to the screen size and keeps a copy as
     * originalBitmap. In apply mode it copies the bitmap given to newInstance. A null path or
     * failed decode leaves currentBitmap null.
     */
    @Override
    public Void doInBackground(Void... voids) {
      if (!applyMode) {
        if (imagePath == null) {
          return null;
        }
        currentBitmap = new BitmapLoader(activity).loadFit(imagePath,
          displayMetrics.widthPixels,
          displayMetrics.heightPixels);
        if (currentBitmap != null) {
          originalBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
      } else {
        if (originalBitmap != null) {
          currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
      }
      return null;
    }

    /**
     * Runs on the main thread. With no bitmap it shows an error toast and finishes the activity.
     * Otherwise it displays the image and records the first history snapshot.
     */
    @Override
    public void onPostExecute(Void aVoid) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      if (currentBitmap == null) {
        Toast.makeText(activity,
          R.string.img_error,
          Toast.LENGTH_SHORT).show();
        activity.finish();
      } else {
        photoView
          .setImageBitmap(currentBitmap);
        fitImageToContainer(currentBitmap);
        // This is the base entry of the history, so undo can never go below the loaded image.
        pushHistory(currentBitmap);
        Logger.log("faiohfaojfafa===" + currentBitmap.getWidth() + ".." + currentBitmap
          .getHeight());
      }
    }
  }

  /**
   * These tool callbacks act on the overlay item that is currently selected and do nothing when
   * none is. Rotation steps are 2 and -2, moves use offsets of 5 and zoom multiplies by 1.05 or
   * 0.95.
   */
  @Override
  public void rotateLeft() {
    if (collageView == null) {
      return;
    }
    ImageItem item = (ImageItem) collageView.getCurrentItem();
    if (item == null) {
      return;
    }
    item.rotate(-2f);
    collageView.invalidate();

  }

  @Override
  public void rotateRight() {

    if (collageView == null) {
      return;
    }
    ImageItem item = (ImageItem) collageView.getCurrentItem();
    if (item == null) {
      return;
    }
    item.rotate(2f);
    collageView.invalidate();
  }

  @Override
  public void moveUp() {
    if (collageView == null) {
      return;
    }
    ImageItem item = (ImageItem) collageView.getCurrentItem();
    if (item == null) {
      return;
    }
    // The first argument differs per direction: 1 here, 2 for down, 3 for left and 4 for right.
    item.move(1, 0, -5);
    collageView.invalidate();
  }

  @Override
  public void moveDown() {
    if (collageView == null) {
      return;
    }
    ImageItem item = (ImageItem) collageView.getCurrentItem();
    if (item == null) {
      return;
    }
    item.move(2, 0, 5);
    collageView.invalidate();
  }

  @Override
  public void moveRight() {
    if (collageView == null) {
      return;
    }
    ImageItem item = (ImageItem) collageView.getCurrentItem();
    if (item == null) {
      return;
    }
    item.move(4, 5, 0);
    collageView.invalidate();
  }

  @Override
  public void zoomIn() {
    if (collageView == null) {
      return;
    }
    ImageItem item = (ImageItem) collageView.getCurrentItem();
    if (item == null) {
      return;
    }
    item.scale(1.05f);
    collageView.invalidate();
  }

  @Override
  public void zoomOut() {
    if (collageView == null) {
      return;
    }
    ImageItem item = (ImageItem) collageView.getCurrentItem();
    if (item == null) {
      return;
    }
    item.scale(0.95f);
    collageView.invalidate();
  }

  @Override
  public void moveLeft() {
    if (collageView == null) {
      return;
    }
    ImageItem item = (ImageItem) collageView.getCurrentItem();
    if (item == null) {
      return;
    }
    item.move(3, -5, 0);
    collageView.invalidate();
  }

  /**
   * Sets the selected item's alpha rather than its size, offset by 20, so slider progress 0 gives
   * alpha 20 and progress 100 gives 120.
   */
  @Override
  public void onStickerSizeChanged(int progress) {
    if (collageView == null) {
      return;
    }
    ImageItem item = (ImageItem) collageView.getCurrentItem();
    if (item == null) {
      return;
    }
    item.setAlpha(progress + 20);
    collageView.invalidate();
  }

  /**
   * Forwards the value only while StickerFragment is the panel in the container and attached.
   * Otherwise the call has no effect.
   */
  public void setStickerOpacityChanged(int percent) {
    Fragment editorFrag = getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
    if (editorFrag instanceof StickerFragment && editorFrag.isAdded()) {
      StickerFragment fragment = (StickerFragment) editorFrag;
      fragment.reloadPage(percent);
    }
  }

  /**
   * The cropped copy is rescaled to the screen like a freshly loaded image and becomes a new
   * history entry. The overlay items are then removed and re-added so they stay on the new photo.
   */
  @Override
  public void onCropped2(Bitmap bitmap) {
    if (bitmap != null) {
      currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      currentBitmap = scaleToScreen(currentBitmap);
      photoView.setImageBitmap(currentBitmap);
      fitImageToContainer(currentBitmap);
      pushHistory(currentBitmap);
      ArrayList<BitmapTransform> bitmapItems = new ArrayList<>();
      ArrayList<StyledTextItem> textContent = new ArrayList<>();
      collectItems(bitmapItems, textContent);
      restoreItems(bitmapItems, textContent);
    }
  }

  /**
   * Scales along the axis that overflows the screen more, keeping the aspect ratio, and enlarges
   * images smaller than the screen. On a 1080x2000 screen, a 3000x1500 bitmap has width ratio 2.78
   * against height ratio 0.75 and becomes 1080x540. A 500x1000 bitmap (0.46 against 0.5) becomes
   * 1000x2000.
   */
  private Bitmap scaleToScreen(Bitmap bitmap) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    float widthRatio = bitmap.getWidth() * 1f / displayMetrics.widthPixels;
    int height = bitmap.getHeight();
    int screenHeight = displayMetrics.heightPixels;
    // fit to the screen width when the width overflows more than the height
    if (widthRatio > height * 1f / screenHeight) {
      return Bitmap.createScaledBitmap(bitmap, displayMetrics.widthPixels,
        bitmap.getHeight() * displayMetrics.widthPixels / bitmap.getWidth(), false);
    }
    return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * screenHeight / bitmap.getHeight(),
      screenHeight, false);
  }

  /**
   * Like setStickerOpacityChanged, but calls refreshPage on the sticker panel.
   */
  public void setStickerAlphaChanged(int percent) {
    Fragment editorFrag = getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
    if (editorFrag instanceof StickerFragment && editorFrag.isAdded()) {
      StickerFragment fragment = (StickerFragment) editorFrag;
      fragment.refreshPage(percent);
    }
  }

  /**
   * An existing StyledTextItem passed back from onItemClicked has only its text replaced. Any
   * other case creates a new white item with spacing 30 and alpha 20, then clears the selection.
   * If setting the text throws, the item shows a fixed fallback text instead.
   */
  @Override
  public void onSubmit(String text, int textColor, TextItem collageItem) {
    if (collageItem instanceof StyledTextItem) {
      ((StyledTextItem) collageItem).setText(text);
    } else {
      StyledTextItem textItem = new StyledTextItem(collageView);
      textItem.setTextColor(Color.WHITE);
      try {
        textItem.setText(text);
        textItem.setTextSpacing(30);
        textItem.setTextAlpha(20);
        Logger.log("fafaojfao== " + text);
      } catch (Exception e) {
        e.printStackTrace();
        textItem.setText("Error Text");
      }
      textItem.setListener(this);
      collageView.addItem(textItem, collageView.getHeight());
      collageView.invalidate();
      refreshCollage();
    }
  }

  /**
   * Reopens text input prefilled with the item and passes the item itself, so the submit lands in
   * the edit-in-place branch of onSubmit. Ignored while items are being collected or restored.
   */
  @Override
  public void onItemClicked(TextItem item) {
    if (isRestoring) {return;}
    if (isLoadingItems) {return;}
    if (item instanceof StyledTextItem) {
      StyledTextItem textItem = (StyledTextItem) item;
      ((FunctionActivity) activity).addFragment(
        InputTextFragment.newInstance(textItem.getText(), -1, item,true)
          .setOnSubmitListener(this));
    }
  }

  @Override
  public void onItemMoved(TextItem item) {

  }

  @Override
  public void onItemRemoved(TextItem item) {

  }

  /**
   * Opens the sticker editor for image items and the text style panel for text items. Touches are
   * ignored during collect and restore, and a null item is ignored.
   */
  @Override
  public void onItemTouched(TextItem item, boolean selected) {
    if (isRestoring) {return;}
    if (isLoadingItems) {return;}
    if (item == null) {
      return;
    }
    if (item instanceof ImageItem) {
      showCollageItemEditor(item);
    } else if (item instanceof StyledTextItem) {
      showTextItemEditor(item);
    }
  }

  /**
   * True while collectItems removes items. Each item callback returns at once while it is set.
   */
  public boolean isRestoring = false;
  @Override
  public void onItemSelected(TextItem item) {
    if (isRestoring) {return;}
    if (isLoadingItems) {return;}
    refreshChildFragments();
  }

  /**
   * Deselecting also closes every open panel, except during collect or restore.
   */
  @Override
  public void onItemDeselected(TextItem item) {
    if (isRestoring) {return;}
    if (isLoadingItems) {return;}
    refreshChildFragments();
  }

  /**
   * Re-adds the saved items in their order, bottom first: the two lists hold one entry per item,
   * an image or a text, and null in the other list. Each comes back where it was: images with
   * their bitmap, matrix and alpha, texts as they were, with their style. isLoadingItems
   * suppresses item callbacks until all items are back and deselected, so the rebuild closes no
   * panel.
   */
  private void restoreItems(List<BitmapTransform> bitmapItems, List<StyledTextItem> textContent) {
    isLoadingItems = true;
    for (int i = 0; i < bitmapItems.size(); i++) {
      BitmapTransform bitmapTransform = bitmapItems.get(i);
      // A null here marks a text slot. The text item is read from the same index, which relies on
      // both lists having equal length.
      if (bitmapTransform == null) {
        StyledTextItem textItem = textContent.get(i);
        // The matrix is copied before addItem and written back after it, so the text keeps the
        // exact placement it had before removal.
        Matrix matrix = new Matrix(textItem.getMatrix());
        collageView.addItem(textItem, collageView.getHeight());
        textItem.getMatrix().set(matrix);
        collageView.invalidate();
        continue;
      }
      // Image items are rebuilt as new ImageItems with this fragment as listener, from the stored
      // bitmap, alpha and matrix.
      ImageItem item = new ImageItem(collageView);
      item.setListener(this);
      item.setBitmap(bitmapTransform.getBitmap());
      item.setAlpha(bitmapTransform.getOpacity());
      collageView.addItem(item, collageView.getHeight());
      item.getMatrix().set(bitmapTransform.getMatrix());
      collageView.invalidate();
    }
    refreshCollage();
    isLoadingItems = false;
  }

  /**
   * Drains the list returned by getListItem in place, taking entry 0 until it is empty. Image
   * items keep their bitmap, matrix and alpha; text items are kept whole. Each item takes one
   * place in both lists, null in the one that is not its kind. isRestoring is raised meanwhile so
   * item callbacks fired by removal are ignored.
   */
  private void collectItems(List<BitmapTransform> bitmapItems,
    List<StyledTextItem> textContent) {
    isRestoring = true;
    ArrayList<TextItem> listItems = collageView.getListItem();
    // With no list, both output lists stay empty and a following restoreItems re-adds nothing.
    if (listItems == null) {
      isRestoring = false;
      return;
    }
    while (listItems.size() > 0) {
      TextItem item = listItems.get(0);
      // An item that is neither an ImageItem nor a StyledTextItem gets no entry, so it is removed
      // and not re-added.
      if (item instanceof ImageItem) {
        bitmapItems.add(new BitmapTransform(item.getBitmap(), item.getMatrix(),
          ((ImageItem) item).getAlpha()));
        textContent.add(null);
      } else if (item instanceof StyledTextItem) {
        bitmapItems.add(null);
        textContent.add((StyledTextItem) item);
      }
      listItems.remove(0);
    }
    isRestoring = false;
  }

  /**
   * If the sticker editor is already showing, only its slider moves to the item's alpha. Otherwise
   * all panels are closed and a new one is added for this item.
   */
  private void showCollageItemEditor(TextItem item) {
    if (item == null) {
      return;
    }
    ImageItem collageItem = (ImageItem) item;
    Fragment editorFrag =
      getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
    if (editorFrag instanceof EditStickerFragment && editorFrag.isAdded()) {
      EditStickerFragment editStickerFragment =
        (EditStickerFragment) editorFrag;
      editStickerFragment.setProgress(collageItem.getAlpha());
    } else {
      refreshChildFragments();
      addFragment(EditStickerFragment.newInstance(collageItem.getAlpha())
        .setListener(this));
    }
  }

  /**
   * If the text style panel is already showing, it is updated in place. Otherwise all panels are
   * closed and a new one is added. Size and spacing are truncated to int on the way.
   */
  private void showTextItemEditor(TextItem item) {
    StyledTextItem styledTextItem = (StyledTextItem) item;
    if (styledTextItem == null) {
      return;
    }
    float spacing = styledTextItem.getTextSpacing();
    float size = styledTextItem.getTextSize();
    int alpha = styledTextItem.getTextAlpha();
    Fragment editorFrag = getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
    if (editorFrag instanceof TextEditorFragment && editorFrag.isAdded()) {
      TextEditorFragment typeFragment = (TextEditorFragment) editorFrag;
      typeFragment.applyStyle((int) size, (int) spacing, alpha);
    } else {
      refreshChildFragments();
      addFragment(TextEditorFragment.newInstance((int) size, (int) spacing, alpha)
        .setListener(this));
    }
  }

  /**
   * Draws at currentBitmap's full resolution rather than screen size. The base image goes first,
   * then each item in list order, so later items cover earlier ones. Each item's bitmap is drawn
   * through its view matrix rescaled by computeScaleRatio.
   */
  private Bitmap createCompositeBitmap() {
    ArrayList<TextItem> items = collageView.getListItem();
    TextPaint textPaint = new TextPaint();
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    Bitmap result =
      Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight()
        , Bitmap.Config.ARGB_8888);
    Logger.log("foiahfafoahfa===" + currentBitmap.getWidth() + "..." + currentBitmap.getHeight());
    Canvas canvas = new Canvas(result);
    // The draw filter sets bitmap filtering on every draw, smoothing items that are scaled up from
    // view to bitmap size.
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
    canvas.drawBitmap(currentBitmap, 0, 0, paint);
    for (int i = 0; i < items.size(); i++) {
      final TextItem item = items.get(i);
      if (item instanceof ImageItem) {
        // The alpha stays on the shared paint until the next image item changes it. Text items use
        // the separate textPaint and are unaffected by it.
        paint.setAlpha(((ImageItem) item).getAlpha());
        canvas.drawBitmap(item.getBitmap(), scaleMatrix(item.getMatrix(), computeScaleRatio()), paint);
      } else if (item instanceof StyledTextItem) {
        StyledTextItem styledItem = (StyledTextItem) item;
        // Copies color, typeface and shader from the item's own paint, so a texture shader chosen
        // in onTextureSelected also appears in the saved image.
        textPaint.setColor(styledItem.getTextPaint().getColor());
        textPaint.setTypeface(styledItem.getTextPaint().getTypeface());
        textPaint.setShader(styledItem.getTextPaint().getShader());
        canvas.drawBitmap(item.getBitmap(), scaleMatrix(item.getMatrix(), computeScaleRatio())
          , textPaint);
      }
    }
    return result;
  }

  // maps an item matrix from view space to bitmap space, keeping the translation scaled too
  private Matrix scaleMatrix(Matrix matrix, float scale) {
    // Example: a view matrix translating by (100, 50) with scale 2 becomes a scale-2 matrix that
    // still translates by (100, 50), and the offset then adds another (100, 50). The result is 2
    // times the original mapping, as if the whole view were doubled.
    Matrix scaled = new Matrix(matrix);
    float[] values = new float[9];
    matrix.getValues(values);
    float translateX = values[2];
    float translateY = values[5];
    scaled.preScale(scale, scale);
    Matrix offset = new Matrix();
    offset.setTranslate(translateX * scale - translateX, translateY * scale - translateY);
    scaled.postConcat(offset);
    return scaled;
  }

  /**
   * Clears the collage selection. A NullPointerException thrown by clearSelection is printed and
   * otherwise ignored.
   */
  private void refreshCollage() {
    try {
      collageView.clearSelection();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * In apply mode the composite goes to resultListener, then onBackPressed2 runs. With
   * BlankFragment showing, that pops this editor through closeEditor. Otherwise a low-storage
   * check shows a message instead of saving, and SaveImageTask reports to onSaved2.
   */
  private void saveImage() {
    savedBitmap = createCompositeBitmap();
    if (savedBitmap == null) {
      Toast.makeText(activity,
        getString(R.string.error), Toast.LENGTH_SHORT).show();
      return;
    }
    if (applyMode) {
      if (resultListener != null) {
        resultListener.onImageResult(savedBitmap);
        onBackPressed2();
      }
    } else {
      // The message is two string resources with the literal 2MB placed between them.
      String msg =
        getResources().getString(R.string.no_space_left_on_device1) + "2MB" +
          getResources()
            .getString(R.string.no_space_left_on_device2);
      if (DeviceUtils.isStorageLow()) {
        ConfirmDialog.showConfirmDialog(activity, msg, (dialog, which) -> dialog.dismiss());
      } else {
        EventTracker.logEvent("on_btn_save_clicked_photo_editor");
        SaveImageTask task =
          new SaveImageTask(activity, savedBitmap, true);
        task.setListener(this);
        task.execute();
      }
    }
  }

  /**
   * Keeps the path and marks the export pending. When the fragment is visible it opens the share
   * screen at once and clears the mark. When stopped, onResume opens it later.
   */
  @Override
  public void onSaved2(String path) {
    exportedPath = path;
    hasPendingExport = true;
    EventTracker.logEvent("on_photo_editor_exported_done");
    if (!isPaused) {
      hasPendingExport = false;
      ((FunctionActivity) activity).showFragmentWithAnim(SharePhotoFragment.newInstance(path));
      ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
    }
  }

  /**
   * Closes the top panel according to its type. ToolEditorFragment is asked to close through
   * notifyClose rather than popped here, since onClose and onAccept pop it. Text and sticker
   * editors clear the selection before closing. With only BlankFragment showing, the whole editor
   * closes.
   */
  public void onBackPressed2() {
    Fragment editorFrag = getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
    if (editorFrag instanceof BlankFragment) {
      closeEditor();
    } else if (editorFrag instanceof ToolEditorFragment) {
      ((ToolEditorFragment) editorFrag).notifyClose();
    } else if (editorFrag instanceof StyleEditorFragment) {
      removeFragment(editorFrag);
    } else if (editorFrag instanceof StickerFragment) {
      removeFragment(editorFrag);
    } else if (editorFrag instanceof TextEditorFragment) {
      refreshCollage();
      removeFragment(editorFrag);
    } else if (editorFrag instanceof EditStickerFragment) {
      refreshCollage();
      removeFragment(editorFrag);
    }
  }

  /**
   * Closes every attached panel except BlankFragment. Because removeFragment pops inclusively,
   * removing one panel also pops any panel stacked above it.
   */
  private void refreshChildFragments() {
    List<Fragment> childFragments = getChildFragmentManager().getFragments();
    for (Fragment fragment : childFragments) {
      if (fragment != null) {
        if (fragment instanceof TextEditorFragment && fragment.isAdded()) {
          removeFragment(fragment);
        }
        if (fragment instanceof StickerFragment && fragment.isAdded()) {
          removeFragment(fragment);
        }
        if (fragment instanceof EditStickerFragment && fragment.isAdded()) {
          removeFragment(fragment);
        }
        if (fragment instanceof ToolEditorFragment && fragment.isAdded()) {
          ((ToolEditorFragment) fragment).notifyClose();
        }
        if (fragment instanceof StyleEditorFragment && fragment.isAdded()) {
          removeFragment(fragment);
        }
      }
    }
  }

  /**
   * Called from ExitDialog and finishes the hosting activity.
   */
  @Override
  public void onExit() {
    activity.finish();
  }

  /**
   * applyChange only re-displays currentBitmap and adds no history entry. The tool panel is
   * removed in either case.
   */
  @Override
  public void onClose(boolean applyChange) {
    if (applyChange) {
      photoView.setImageBitmap(currentBitmap);
      fitImageToContainer(currentBitmap);
    }
    Fragment editorFrag = getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
    if (editorFrag instanceof ToolEditorFragment && editorFrag.isAdded()) {
      removeFragment(editorFrag);
    }
  }

  /**
   * Uses the returned bitmap directly as currentBitmap without copying it, then records it in the
   * history. The tool panel is removed even when the result was not accepted.
   */
  @Override
  public void onAccept(boolean success, Bitmap bitmap) {
    if (success && bitmap != null) {
      currentBitmap = bitmap;
      photoView.setImageBitmap(currentBitmap);
      fitImageToContainer(currentBitmap);
      pushHistory(currentBitmap);
    }
    Fragment editorFrag = getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
    if (editorFrag instanceof ToolEditorFragment && editorFrag.isAdded()) {
      removeFragment(editorFrag);
    }
  }

  /**
   * A copy of the filtered bitmap becomes the working image and a new history entry.
   */
  @Override
  public void onFilterApplied(Bitmap bitmap, boolean applied) {
    if (bitmap != null) {
      currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      photoView.setImageBitmap(currentBitmap);
      fitImageToContainer(currentBitmap);
      pushHistory(currentBitmap);
    }
  }

  /**
   * A copy of the returned bitmap becomes the working image and a new history entry. The photo
   * view is refitted to its size.
   */
  @Override
  public void onBitmapReady(Bitmap bitmap) {
    if (bitmap != null) {
      currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      photoView.setImageBitmap(currentBitmap);
      fitImageToContainer(currentBitmap);
      fitImageToContainer(currentBitmap);
      pushHistory(currentBitmap);
    }
  }

  /**
   * Acts only when the selected item is a text item. The shader is cleared first because a paint
   * with a shader draws the shader instead of its color.
   */
  @Override
  public void onTextBackgroundChanged(int backgroundColor) {
    if (collageView == null) {
      return;
    }
    if (collageView.getCurrentItem() == null || collageView.getCurrentItem().getType() != TextItem.ItemType.TEXT) {
      return;
    }
    StyledTextItem textItem = (StyledTextItem) collageView.getCurrentItem();
    if (textItem == null) {
      return;
    }
    textItem.setShader((Shader) null);
    textItem.setTextColor(backgroundColor);
    collageView.invalidate();
  }

  /**
   * Sets the selected text item's alpha directly from the slider progress.
   */
  @Override
  public void onTextAlphaChanged(int progress) {
    if (collageView == null) {
      return;
    }
    if (collageView.getCurrentItem() == null || collageView.getCurrentItem().getType() != TextItem.ItemType.TEXT) {
      return;
    }
    StyledTextItem textItem = (StyledTextItem) collageView.getCurrentItem();
    if (textItem == null) {
      return;
    }
    textItem.setTextAlpha(progress);
    collageView.invalidate();
  }

  /**
   * Sets the selected text item's letter spacing directly from the slider progress.
   */
  @Override
  public void onTextSpacingChanged(int progress) {
    if (collageView == null) {
      return;
    }
    if (collageView.getCurrentItem() == null || collageView.getCurrentItem().getType() != TextItem.ItemType.TEXT) {
      return;
    }
    StyledTextItem textItem = (StyledTextItem) collageView.getCurrentItem();
    if (textItem == null) {
      return;
    }
    textItem.setTextSpacing(progress);
    collageView.invalidate();
  }

  /**
   * Applies the chosen typeface to the selected text item.
   */
  @Override
  public void onTypefaceChanged(Typeface typeface) {
    if (collageView == null) {
      return;
    }
    if (collageView.getCurrentItem() == null || collageView.getCurrentItem().getType() != TextItem.ItemType.TEXT) {
      return;
    }
    StyledTextItem textItem = (StyledTextItem) collageView.getCurrentItem();
    if (textItem == null) {
      return;
    }
    textItem.setTypeface(typeface);
    collageView.invalidate();
  }

  /**
   * Loads the texture asset and tiles it by repetition on both axes as the selected text's fill.
   * This replaces any solid color until onTextBackgroundChanged clears it.
   */
  @Override
  public void onTextureSelected(String motionResPath) {
    if (collageView == null) {
      return;
    }
    final Bitmap texture = BitmapAssets.load(getResources(), motionResPath);
    BitmapShader shader =
      new BitmapShader(texture, Shader.TileMode.REPEAT,
        Shader.TileMode.REPEAT);
    StyledTextItem textItem = (StyledTextItem) collageView.getCurrentItem();
    if (textItem != null) {
      textItem.setShader(shader);
      collageView.invalidate();
    }
  }

  /**
   * Accepts only a bitmap that is not recycled. A copy becomes the working image and a new history
   * entry.
   */
  @Override
  public void onBitmapReady3(Bitmap bitmap) {
    if (bitmap != null && !bitmap.isRecycled()) {
      currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      photoView.setImageBitmap(currentBitmap);
      fitImageToContainer(currentBitmap);
      pushHistory(currentBitmap);
    }
  }

  /**
   * Unlike the other callbacks, this one keeps the passed bitmap itself as currentBitmap,
   * uncopied, and records it in the history.
   */
  @Override
  public void onSourceUpdated(Bitmap bitmap) {
    if (bitmap != null && !bitmap.isRecycled()) {
      currentBitmap = bitmap;
      photoView.setImageBitmap(currentBitmap);
      fitImageToContainer(currentBitmap);
      pushHistory(currentBitmap);
    }
  }

  /**
   * Only displays the bitmap. currentBitmap and the history are left unchanged, so saving and undo
   * keep working from the previous currentBitmap. The overlay items are then removed and re-added.
   */
  @Override
  public void onBitmapUpdated(Bitmap bitmap) {
    if (bitmap != null && !bitmap.isRecycled()) {
      photoView.setImageBitmap(bitmap);
      fitImageToContainer(bitmap);
      ArrayList<BitmapTransform> bitmapItems = new ArrayList<>();
      ArrayList<StyledTextItem> textContent = new ArrayList<>();
      collectItems(bitmapItems, textContent);
      restoreItems(bitmapItems, textContent);
    }
  }

  /**
   * A sticker whose item is enabled is loaded as an asset by name. Otherwise its name is treated
   * as a file path and decoded. If loading fails, nothing is added.
   */
  @Override
  public void onStickerSelected(final FlagItem flagItem) {
    if (collageView == null) {
      return;
    }
    final ImageItem item = new ImageItem(collageView);
    item.setListener(this);
    if (flagItem.isEnabled()) {
      final Bitmap bitmap = BitmapAssets.load(getResources(), flagItem.getName());
      if (bitmap == null) {
        return;
      }
      item.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
        bitmap.getHeight(), false));
      collageView.addItem(item, collageView.getHeight());
      collageView.invalidate();
    } else {
      final Bitmap bitmap = BitmapFactory.decodeFile(flagItem.getName());
      if (bitmap == null) {
        return;
      }
      item.setBitmap(bitmap);
      collageView.addItem(item, collageView.getHeight());
      collageView.invalidate();
    }
    refreshCollage();
  }

  /**
   * Tool, style and sticker open as child panels. Text input and the full-screen effects open
   * through FunctionActivity, and each effect reports back to one of this fragment's callbacks.
   * Most full-screen effects also record an action with a count taken from RemoteAdConfig.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_undo:
        undo();
        break;
      case R.id.btn_redo:
        redo();
        break;
      case R.id.tv_back:
        onBackPressed2();
        break;
      case R.id.tv_save:
        saveImage();
        break;
      case R.id.editor_sticker:
        addFragment(new StickerFragment().setListener(this));
        break;
      case R.id.editor_text:
        ((FunctionActivity) activity).addFragment(
          InputTextFragment.newInstance("", -1,null,true)
            .setOnSubmitListener(this));
        break;
      case R.id.editor_glitch:
        ((FunctionActivity) activity).
          showFragmentWithAnim(GlitchFxFragment.newInstance("", currentBitmap, true)
            .setListener(PhotoEditorFragment.this));
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
        break;
      case R.id.editor_crop:
        ((FunctionActivity) activity).showFragmentWithAnim(
          CropRatioFragment.newInstance(currentBitmap).setListener(this));
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
        EventTracker.logEvent("on_crop_editor_clicked");
        break;
      case R.id.editor_tool:
        addFragment(ToolEditorFragment.newInstance(currentBitmap, originalBitmap)
          .setToolListener(this));
        EventTracker.logEvent("on_tool_editor_clicked");
        break;
      case R.id.editor_style:
        addFragment(StyleEditorFragment.newInstance(currentBitmap)
          .setStyleListener(this));
        EventTracker.logEvent("on_style_editor_clicked");
        break;
      case R.id.editor_filter:
        ((FunctionActivity) activity).showFragmentWithAnim(
          FilterConfig.newInstance(currentBitmap, this));
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
        EventTracker.logEvent("on_filter_editor_clicked");
        break;
      case R.id.editor_mirror:
        ((FunctionActivity) activity).showFragmentWithAnim(
          MirrorFragment.fromBitmap(currentBitmap).setCallback(this));
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
        EventTracker.logEvent("on_mirror_editor_clicked");
        break;
      case R.id.editor_adjust:
        ((FunctionActivity) activity).showFragmentWithAnim(
          AdjustFragment.newInstance(currentBitmap)
            .setCallback(this));
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
        EventTracker.logEvent("on_adjust_editor_clicked");
        break;
      case R.id.editor_color_splash:
        ((FunctionActivity) activity).showFragmentWithAnim(
          SplashFragment.newInstance(currentBitmap)
            .setCallback(this));
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
        break;
      default:
        break;
    }
  }

  /**
   * A copy of the returned bitmap becomes the working image and a new history entry.
   */
  @Override
  public void onBitmapReady2(Bitmap bitmap) {
    if (bitmap != null) {
      currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      photoView.setImageBitmap(currentBitmap);
      fitImageToContainer(currentBitmap);
      pushHistory(currentBitmap);
    }
  }

  /**
   * Public entry that does the same as onBitmapReady2 for a splashed image supplied from outside.
   */
  public void setImageSplashed(Bitmap bitmap) {
    if (bitmap != null) {
      currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      photoView.setImageBitmap(currentBitmap);
      fitImageToContainer(currentBitmap);
      pushHistory(currentBitmap);
    }
  }

  /**
   * The three working bitmaps are recycled on a handler 500 ms later, while the history bitmaps
   * are recycled at once.
   */
  @Override
  public void onDestroyView() {
    new Handler().postDelayed(() -> {
      if (originalBitmap != null && !originalBitmap.isRecycled()) {
        originalBitmap.recycle();
      }
      if (currentBitmap != null && !currentBitmap.isRecycled()) {
        currentBitmap.recycle();
      }
      if (savedBitmap != null && !savedBitmap.isRecycled()) {
        savedBitmap.recycle();
      }
    }, 500);
    recycleHistory();
    super.onDestroyView();
  }

  /**
   * Recycles every snapshot and then clears the list. Once the list has held entries it is set to
   * null, and a later call returns at the null check.
   */
  private void recycleHistory() {
    ArrayList<Bitmap> bitmapArrayList = historyList;
    if (bitmapArrayList == null) {
      return;
    }
    if (historyList.size() > 0) {
      for (int i = 0; i < historyList.size(); i++) {
        historyList.get(i).recycle();
      }
      historyList.clear();
      historyList = null;
    }
  }
}
