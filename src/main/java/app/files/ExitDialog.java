package app.files;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ads.core.AppDataManager;

import com.google.android.gms.ads.formats.NativeAd;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class ExitDialog extends DialogFragment implements View.OnClickListener {

    public Context context;

    public ImageView imageView;
    public ExitListener listener;

    public interface ExitListener {
        void onExit();
    }

    /**
     * The listener is kept only in a field. It is not in the arguments bundle, so it is null after
     * the fragment is recreated, and exit then finishes the activity itself.
     */
    public static ExitDialog newInstance(ExitListener listener) {
        ExitDialog dialog = new ExitDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The feature has to be requested before the dialog gets its content, which it does as
        // soon as this view exists.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(R.layout.exit_dialog, container, false);
        return v;
    }

    @Override
    public void onResume() {
        // Applied on every resume, so the window is always full width with height fitted to the
        // content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These helpers call getView(), which is set by the time onViewCreated runs. They must not
        // be moved earlier, into onCreateView.
        setupViews();
        bindClickListeners();
        setupAd();
    }

    private void setupViews() {

    }

    private void bindClickListeners() {
        getView().findViewById(R.id.dialog_cancel).setOnClickListener(this);
        getView().findViewById(R.id.dialog_exit).setOnClickListener(this);
    }

    // Shows a random cached native ad, or the placeholder image when none is loaded.
    private void setupAd() {

        AppDataManager adLoader = AppDataManager.getInstance();
        int size = adLoader.getNativeAds().size();
        if (size > 0) {
            UnifiedNativeAdView adView = getView().findViewById(R.id.ad_view);
            // The index lies in 0..size-2. For size 4 it is 0, 1 or 2, and for size 1 it is always
            // 0.
            UnifiedNativeAd entry = AppDataManager.getInstance().getNativeAds().get((int) (Math.random() * (double) (size-1)));
            populateAdView(entry, adView);
            // The ad and the placeholder image are mutually exclusive, and exactly one of them is
            // visible.
            getView().findViewById(R.id.image_bg).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.ad_view).setVisibility(View.GONE);
            getView().findViewById(R.id.image_bg).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            dismiss();
        } else if (id == R.id.dialog_exit) {
            if (listener != null) {
                this.dismiss();
                listener.onExit();
            } else {
                // A dialog the system created again has lost its listener; exit finishes the
                // activity, as every screen's listener does.
                requireActivity().finish();
            }
        }
    }


    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given native ad.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        // Every asset view must be registered before setNativeAd at the end, so the ad view knows
        // which child shows which asset.
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Optional assets are checked for null before they are shown.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            // Stars and advertiser text are exclusive. Advertiser text is considered only when
            // there is no rating to show.
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

}
