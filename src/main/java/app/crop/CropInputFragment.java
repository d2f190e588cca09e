/*
 * Shows one bitmap in a crop view and hands the cropped result to a listener. newInstance keeps a
 * private ARGB_8888 copy of the caller's bitmap, the requested ratio and the free-crop flag.
 * initViews, run from onViewCreated, loads that copy into the CropImageView and applies the ratio.
 * The accept button crops, calls the listener and goes back. originalBitmap is the state these
 * steps share, and onDestroyView recycles and clears it.
 */
package app.crop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.isseiaoki.simplecropview.CropImageView;

public class CropInputFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Null when newInstance was given a null or already recycled bitmap; otherwise owned by this
     * fragment.
     */
    public Bitmap originalBitmap;
    public CropImageView cropView;
    public int cropWidth;
    public int cropHeight;
    public boolean freeCrop = false;

    public OnCroppedListener listener = null;

    public static CropInputFragment newInstance(final Bitmap originalBitmap, int cropWidth, int cropHeight, boolean freeCrop) {
        final CropInputFragment fragment = new CropInputFragment();
        if(originalBitmap != null && !originalBitmap.isRecycled()) {
            // An immutable copy, so recycling it in onDestroyView leaves the caller's bitmap
            // untouched.
            fragment.originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        fragment.cropWidth = cropWidth;
        fragment.cropHeight = cropHeight;
        fragment.freeCrop = freeCrop;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_input, container, false);
    }

    @Override
    public void onDestroyView() {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(final View view) {
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.img_accept).setOnClickListener(this);
        view.findViewById(R.id.img_rotate).setOnClickListener(this);

        cropView = view.findViewById(R.id.cropImageView);
        cropView.setImageBitmap(originalBitmap);
        cropView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);

        // The custom ratio is set first; when freeCrop is true, the FREE mode set next takes its
        // place, so cropWidth and cropHeight only shape the frame when freeCrop is false.
        cropView.setCustomRatio(cropWidth, cropHeight);

        if(freeCrop) {
            cropView.setCropMode(CropImageView.CropMode.FREE);
        }
    }

    public CropInputFragment setListener(OnCroppedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnCroppedListener {
        public void onCropped(Bitmap cropped);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                activity.onBackPressed();
                break;
            case R.id.img_accept:
                // With no listener nothing is cropped, and accept behaves like back.
                if (listener != null) {
                    originalBitmap = cropView.getCroppedBitmap();
                    listener.onCropped(originalBitmap);
                }
                activity.onBackPressed();
                break;
            case R.id.img_rotate:
                // Each press turns the image a further 90 degrees.
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
        }
    }
}
