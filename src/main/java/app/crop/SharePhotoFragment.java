/*
 * Shows a just-saved photo with buttons to share it and a slot for a native ad. newInstance puts
 * the path both in a field and in the arguments; onCreate reads it back from the arguments.
 * onViewCreated then loads the photo with Glide, sets the title, binds the first cached native ad
 * and wires the clicks. Each app-specific share button checks whether a fixed package is installed
 * before sending the file to it, and tapping the photo opens PreviewActivity with the same path.
 */
package app.crop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import ads.core.AppDataManager;
import app.photo.pip.utils.ImageLoader;
import app.pip.ui.BaseFragment;
import app.files.FileUriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.soltara.photocollage.ui.activity.PreviewActivity;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.List;

/**
 * Preview Image Created
 */
public class SharePhotoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set by newInstance and kept in the arguments bundle, so a fragment the system creates again
	 * has it too.
	 */
	public String photoPath;
	/**
	 * Also the shared element for the transition in openPreview, and tapping it opens that
	 * preview.
	 */
	public ImageView photoView;
    public TextView titleView;

    /**
     * @param photoPath path photo for preview
     * @return instance fragment
     */
    public static SharePhotoFragment newInstance(String photoPath) {
        SharePhotoFragment sharePhotoFragment = new SharePhotoFragment();
        sharePhotoFragment.photoPath = photoPath;
        Bundle args = new Bundle();
        // The same key string is reused as the Intent extra in openPreview.
        args.putString("KEY_PHOTO_PATH", photoPath);
        sharePhotoFragment.setArguments(args);
        return sharePhotoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments lack the key, getString returns null and photoPath becomes null.
        if (getArguments() != null) photoPath = getArguments().getString("KEY_PHOTO_PATH");
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         return inflater.inflate(R.layout.fragment_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @SuppressLint("SetTextI18n")
    private void initViews(View view) {
		// assign onClickListener
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_home).setOnClickListener(this);

        view.findViewById(R.id.layout_instagram).setOnClickListener(this);
        view.findViewById(R.id.layout_facebook).setOnClickListener(this);
        view.findViewById(R.id.layout_twitter).setOnClickListener(this);
        view.findViewById(R.id.layout_pinterest).setOnClickListener(this);
        view.findViewById(R.id.layout_more).setOnClickListener(this);


        photoView = view.findViewById(R.id.img_photo);
        titleView = view.findViewById(R.id.tv_title);

        // A null or empty path skips loading and leaves the image view as the layout defines it.
        if (photoPath != null && !photoPath.equals("")) {
            // Caches are skipped so the file is always decoded from disk, even when the same path
            // was shown before with other contents.
            RequestOptions _ImageOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_photo_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(activity)
                    .load(photoPath)
                    .apply(_ImageOptions)
                    .into(photoView);
        }
        titleView.setText(getString(R.string.save) + " & " + getString(R.string.share));
        loadAd(view);
        photoView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                activity.onBackPressed();
                break;
            case R.id.btn_home:
                activity.finish();
                break;
            case R.id.layout_instagram:
                // Each app button passes a fixed package name to shareToApp, which checks that it
                // is installed first.
                shareToApp("com.instagram.android");
                break;
            case R.id.layout_facebook:
                shareToApp("com.facebook.katana");
                break;
            case R.id.layout_twitter:
                shareToApp("com.twitter.android");
                break;
            case R.id.layout_pinterest:
                shareToApp("com.pinterest");
                break;
            case R.id.layout_more:
                // Shares through FileUriUtils.shareFile with no package check; new File throws
                // NullPointerException if photoPath is null.
                FileUriUtils.shareFile(activity,new File(photoPath));
				break;
            case R.id.img_photo:
                openPreview();
                break;
        }
    }

	// share photo to another app
    private void shareToApp(String pUri) {
        // A missing package only shows a toast; nothing is shared.
        if (isAppInstalled(pUri, activity.getPackageManager())) {
            FileUriUtils.shareToPackage(pUri,activity,new File(photoPath));
        } else {
            Toast.makeText(getContext(),activity.getString(R.string.need_install_app),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Check app installed or not
     * @return true - installed; false - not installed
     */
    private boolean isAppInstalled(String pUri, PackageManager pPackageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package name, so the
            // exception alone decides the result.
            pPackageManager.getPackageInfo(pUri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openPreview() {
        // On API 21 and up the photo view is shared under the transition name "picture", so the
        // target screen must use the same name for the animation to match. Older versions start
        // the same intent with no transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent _Intent = new Intent(activity, PreviewActivity.class);
            _Intent.putExtra("KEY_PHOTO_PATH", photoPath);
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, photoView, "picture");
            startActivity(_Intent, activityOptions.toBundle());
        } else {
            Intent _Intent = new Intent(activity, PreviewActivity.class);
            _Intent.putExtra("KEY_PHOTO_PATH", photoPath);
            startActivity(_Intent);
        }
    }

    private void loadAd(View view) {
        // Only the first ad in the list is bound; with an empty list the ad view is left as laid
        // out. isEmpty is called directly, so getNativeAds must not return null.
        List<UnifiedNativeAd> _ListNativeAds = AppDataManager.getInstance().getNativeAds();
        UnifiedNativeAdView _UnifiedNativeAdView = view.findViewById(R.id.ad_view);
        if (!_ListNativeAds.isEmpty()) {
            ImageLoader.bindNativeAd(_ListNativeAds.get(0), _UnifiedNativeAdView, true);
        }
    }
}
