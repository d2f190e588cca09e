package app.files;

import a.b.h0;
import a.b.i0;
import a.q.b.b_2;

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

import app.ads.nativead.NativeAdManager;

import c.f.b.a.b.b0.a_2;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class ExitDialog extends b_2 implements View.OnClickListener {

    public Context context;

    public ImageView imageView;
    public ExitListener listener;

    public interface ExitListener {
        void onExit();
    }

    /**
     * The listener is kept only in a field. It is not in the arguments bundle, so it is null after
     * the fragment is recreated.
     */
    public static ExitDialog newInstance(ExitListener listener) {
        ExitDialog dialog = new ExitDialog();
        dialog.listener = listener;
        return dialog;
    }

    @i0
    @Override
    public View onCreateView(@h0 LayoutInflater inflater, @i0 ViewGroup container, @i0 Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exit_dialog, container, false);
        return v;
    }

    @Override
    public void onResume() {
        // Applied on every resume, so the window is always full width with height fitted to the
        // content.
        WindowManager.LayoutParams params = Y().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Y().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(@h0 View view, @i0 Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These helpers call getView(), which is set by the time onViewCreated runs. They must not
        // be moved earlier, into onCreateView.
        setupViews();
        bindClickListeners();
        setupAd();
        if (Y() != null) {
            Y().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    private void setupViews() {

    }

    private void bindClickListeners() {
        getView().findViewById(R.id.dialog_cancel).setOnClickListener(this);
        getView().findViewById(R.id.dialog_exit).setOnClickListener(this);
    }

    // Shows a random cached native ad, or the placeholder image when none is loaded.
    private void setupAd() {

        NativeAdManager adLoader = NativeAdManager.getInstance();
        int size = adLoader.getAds().size();
        if (size > 0) {
            UnifiedNativeAdView adView = getView().findViewById(R.id.ad_view);
            // The index lies in 0..size-2. For size 4 it is 0, 1 or 2, and for size 1 it is always
            // 0.
            c.f.b.a.b.b0.i entry = NativeAdManager.getInstance().getAd((int) (Math.random() * (double) (size-1)));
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
            W();
        } else if (id == R.id.dialog_exit) {
            // With no listener, the exit button neither closes the dialog nor does anything else.
            if (listener != null) {
                this.W();
                listener.onExit();
            }
        }
    }


    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given native ad.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateAdView(c.f.b.a.b.b0.i nativeAd,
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
        ((TextView) adView.getHeadlineView()).setText(nativeAd.i());
        ((Button) adView.getCallToActionView()).setText(nativeAd.g());
        // Optional assets are checked for null before they are shown.
        a_2.b_2 icon = nativeAd.j();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.q() == null) {
            // Stars and advertiser text are exclusive. Advertiser text is considered only when
            // there is no rating to show.
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.e() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.e());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.q().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

}
