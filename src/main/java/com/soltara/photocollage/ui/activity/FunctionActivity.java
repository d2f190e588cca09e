/*
 * Picks the first tool screen from the intent's screen name and photo list and adds it without a
 * back-stack entry. Screens can then push further screens, each with an entry. Back goes to the
 * top screen's own handler for several editor types and otherwise pops. The static handler runs on
 * the main looper and passes download reports to every fragment the manager holds.
 * notifyFragmentsStateChanged and refreshMainActivity reach the fragments the same way, for
 * deleted frames and saved works.
 */
package com.soltara.photocollage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.collage.pip.PipCollageFragment;
import app.collage.shape.ShapeEditorFragment;
import app.crop.StudioFragment;
import app.files.BitmapLoader;
import app.sticker.ui.CustomStickerFragment;
import app.eraser.AddBackgroundFragment;
import app.eraser.EraserFragment;
import app.sticker.ui.StickerCustomFragment;
import app.download.frames.DownloadFrameFragment;
import app.download.frames.MyFrameFragment;
import app.glitch.GlitchFxFragment;
import app.mirror.ui.PhotoEditorFragment;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.gallery.model.PhotoModel;

import java.util.ArrayList;

/**
 * Hosts the tool screens: the one the home screen names in EXTRA_SCREEN, then every screen it
 * opens, each on the back stack.
 */
public class FunctionActivity extends AppCompatActivity {
    public static final String EXTRA_SCREEN = "EXTRA_SCREEN";
    public static final String EXTRA_PHOTOS = "EXTRA_PHOTOS";
    public static final String SCREEN_STUDIO = "studio";
    /** Where DownloadService reports: 1 frame done, 2 sticker pack done, 3 and 4 already downloading. */
    public static Handler handler;
    public static final String SCREEN_GLITCH = "glitch";
    public static final String SCREEN_ERASER = "eraser";
    public static final String SCREEN_EDIT = "edit";
    public static final String SCREEN_STICKER = "sticker";
    public static final String SCREEN_SHAPE = "shape";
    public static final String SCREEN_PIP = "pip";
    public static final String SCREEN_COLLAGE = "collage";

    /**
     * Bundles the screen name with the picked photos. photos may be null for a screen that takes
     * none, such as studio.
     */
    public static Intent newIntent(Context context, String screen, ArrayList<PhotoModel> photos) {
        return new Intent(context, FunctionActivity.class).putExtra(EXTRA_SCREEN, screen)
                .putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        // The handler is made before the restore check so a recreated activity also receives
        // reports. Because it is static, each new activity replaces the previous one's handler.
        handler = new Handler(Looper.getMainLooper(), this::onDownloadMessage);
        // After recreation, the fragment manager restores the screens itself, so adding the first
        // one again would stack a duplicate.
        if (savedInstanceState != null) return;
        Fragment screen = createScreen(getIntent().getStringExtra(EXTRA_SCREEN),
                getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS));
        // An unknown or missing screen name closes the activity at once.
        if (screen == null) {
            finish();
            return;
        }
        // The first screen is added without addToBackStack, so the back stack is empty while it is
        // on top and Back finishes from there.
        getSupportFragmentManager().beginTransaction().add(R.id.function_container, screen).commit();
    }

    /**
     * The first screen, as the home button names it; photos are the ones picked for it.
     */
    private Fragment createScreen(String screen, ArrayList<PhotoModel> photos) {
        // String.valueOf turns a missing extra into the text "null", which falls to default
        // instead of making the switch throw.
        switch (String.valueOf(screen)) {
            case SCREEN_STUDIO:
                return new StudioFragment();
            case SCREEN_ERASER:
                // Single-photo screens take the first photo; MainActivity starts them only with a
                // non-empty list.
                return EraserFragment.newInstance(photos.get(0).path, null, false, false);
            case SCREEN_EDIT:
                return PhotoEditorFragment.newInstance(photos.get(0).path, null, false);
            case SCREEN_STICKER:
                // The photo is loaded as a bitmap fitted to the screen's pixel width and height
                // before the sticker maker receives it.
                DisplayMetrics display = getResources().getDisplayMetrics();
                // With a callback, Save leaves the maker as it does from My stickers; at this start
                // there is no sticker list to reload.
                return CustomStickerFragment.newInstance(new BitmapLoader(this).loadFit(photos.get(0).path,
                        display.widthPixels, display.heightPixels), "", false).setListener(() -> { });
            case SCREEN_SHAPE:
                return ShapeEditorFragment.newInstance(photos.get(0).path, null, false);
            case SCREEN_PIP:
                // Pip and collage share one fragment, and the flag chooses pip mode.
                return PipCollageFragment.newInstance(photos, true);
            case SCREEN_COLLAGE:
                return PipCollageFragment.newInstance(photos, false);
            case SCREEN_GLITCH:
                return GlitchFxFragment.newInstance(photos.get(0).path, null, false);
            default:
                return null;
        }
    }

    /**
     * Each pushed screen is added over the current one rather than replacing it, and it gets a
     * back-stack entry so that Back or popCurrentFragment removes it. The four fades cover enter,
     * exit, pop enter and pop exit. commitAllowingStateLoss lets a push go through even after the
     * activity's state has been saved.
     */
    private void push(Fragment fragment, boolean animate) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.add(R.id.function_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void showFragmentWithAnim(Fragment fragment) {
        push(fragment, true);
    }

    /**
     * Pushes the same way as addFragment; only showFragmentWithAnim fades.
     */
    public void showFragment(Fragment fragment) {
        push(fragment, false);
    }

    public void addFragment(Fragment fragment) {
        push(fragment, false);
    }

    public void popCurrentFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Does nothing on the first screen, which has no back-stack entry.
        if (manager.getBackStackEntryCount() > 0) manager.popBackStack();
    }

    /**
     * Hands a DownloadService report to the screens it concerns: a frame that arrived (1) or is
     * already downloading (3) to the frame store, my frames and the collage's frame chooser, a
     * sticker pack that arrived (2) or is already downloading (4) to the editors' sticker panels.
     */
    private boolean onDownloadMessage(Message message) {
        Bundle data = message.getData();
        // Missing keys read as 0 and false.
        int imageCount = data.getInt("HANDLE_IMG_COUNT");
        int position = data.getInt("HANDLE_POSITION");
        boolean isPip = data.getBoolean("HANDLE_IS_PIP");
        // Every fragment the manager holds gets the report, not only the top one, because screens
        // stay alive beneath the ones added over them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Each fragment takes at most one branch, chosen by its type and the message code. For
            // example, a PipCollageFragment with code 1 gets onPageSelected(imageCount, isPip).
            if (fragment instanceof DownloadFrameFragment && message.what == 1) {
                ((DownloadFrameFragment) fragment).updateDownloadTab(imageCount, position, isPip);
            } else if (fragment instanceof DownloadFrameFragment && message.what == 3) {
                ((DownloadFrameFragment) fragment).updateMyFrameTab(imageCount, position, isPip);
            } else if (fragment instanceof MyFrameFragment && message.what == 1) {
                ((MyFrameFragment) fragment).updateTab(imageCount, isPip);
            } else if (fragment instanceof PhotoEditorFragment && message.what == 2) {
                ((PhotoEditorFragment) fragment).setStickerAlphaChanged(position);
            } else if (fragment instanceof PhotoEditorFragment && message.what == 4) {
                ((PhotoEditorFragment) fragment).setStickerOpacityChanged(position);
            } else if (fragment instanceof PipCollageFragment && message.what == 1) {
                ((PipCollageFragment) fragment).onPageSelected(imageCount, isPip);
            } else if (fragment instanceof PipCollageFragment && message.what == 2) {
                ((PipCollageFragment) fragment).setPhotoFilter(position);
            } else if (fragment instanceof PipCollageFragment && message.what == 4) {
                ((PipCollageFragment) fragment).setPhotoOpacity(position);
            }
        }
        // Returning true tells the Handler the message was handled.
        return true;
    }

    /**
     * Reloads the frame tab (1 to 4) of the given mode in the frame store and my frames, after
     * frames were deleted.
     */
    public void notifyFragmentsStateChanged(boolean isPip, int tab) {
        // All three fragment types reload on every call, whichever one caused the deletion.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadFrameFragment) ((DownloadFrameFragment) fragment).refreshTab(isPip, tab);
            if (fragment instanceof MyFrameFragment) ((MyFrameFragment) fragment).refreshTab(isPip, tab);
            if (fragment instanceof PipCollageFragment) ((PipCollageFragment) fragment).onPageChangedWithIndex(isPip, tab);
        }
    }

    /**
     * Reloads the saved works where My Studio is open. Safe to call from any thread.
     */
    public void refreshMainActivity() {
        // Posts the work to the main thread, where the fragment list may be read; on the main
        // thread it runs at once.
        runOnUiThread(() -> {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof StudioFragment) ((StudioFragment) fragment).reloadItems();
            }
        });
    }

    /**
     * Hands Back to the top screen's own back method where it has one; else pops the top screen,
     * or leaves when only the first one is left.
     */
    @Override
    public void onBackPressed() {
        // The top is the fragment last added to the container, which is the screen on view.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.function_container);
        // The screens checked here handle Back entirely on their own. Each branch returns so that
        // the default pop below does not also run.
        if (top instanceof StudioFragment) {
            ((StudioFragment) top).handleBack();
            return;
        }
        if (top instanceof StickerCustomFragment) {
            ((StickerCustomFragment) top).handleBack();
            return;
        }
        if (top instanceof EraserFragment) {
            ((EraserFragment) top).goBack();
            return;
        }
        if (top instanceof PhotoEditorFragment) {
            ((PhotoEditorFragment) top).onBackPressed2();
            return;
        }
        if (top instanceof PipCollageFragment) {
            ((PipCollageFragment) top).handleBackPress();
            return;
        }
        if (top instanceof ShapeEditorFragment) {
            ((ShapeEditorFragment) top).goBack();
            return;
        }
        if (top instanceof AddBackgroundFragment) {
            ((AddBackgroundFragment) top).handleBack();
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) manager.popBackStack();
        else finish();
    }
}
