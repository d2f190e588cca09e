/*
 * Shows a swipeable full-screen preview of a list of photos and acts on whichever one is on
 * screen. newInstance stores the starting path in a field and the list in the arguments bundle;
 * onCreate copies that list into items and finds the start position; initViews then builds the
 * pager over items and opens it at that position. A page-change listener keeps currentPath and
 * currentIndex in step with the visible page. The open-with, share, delete and detail actions all
 * read currentPath, so each acts on the photo shown when it is tapped.
 */
package app.crop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.pip.ui.BaseFragment;
import app.files.FileUriUtils;
import app.files.MediaStoreHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.soltara.photocollage.bean.ItemData;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.soltara.photocollage.ui.view.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Preview Image detail in Pager
 */
public class PreviewPagerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the photo list and onCreate reads it back.
     */
    public static final String ITEMS_KEY = "KEY_BUNDLE";
    /**
     * Path of the photo on screen. newInstance sets it and each page change updates it, but it is
     * not put in the arguments, so a fragment the system creates again starts with the empty
     * string.
     */
    public String currentPath = "";
    /**
     * Backing list for the pager; the inner adapter reads it directly for its count and for each
     * page's path.
     */
    public ArrayList<ItemData> items = new ArrayList<>();
    /**
     * Page the pager opens on; onCreate sets it before initViews passes it to setCurrentItem.
     */
    public int currentIndex = 0;
    public HackyViewPager pager;

    /**
     * @param pPhotoPath path of photo use for preview
     * @param pPhotoPaths all path of photo in list
     * @return instance fragment
     */
    public static PreviewPagerFragment newInstance(String pPhotoPath, ArrayList<ItemData> pPhotoPaths) {
        PreviewPagerFragment _PreviewPagerFragment = new PreviewPagerFragment();
        _PreviewPagerFragment.currentPath = pPhotoPath;
        Bundle args = new Bundle();
        // Only the list goes into the arguments; the starting path stays in the field set just
        // above.
        args.putParcelableArrayList(ITEMS_KEY, pPhotoPaths);
        _PreviewPagerFragment.setArguments(args);
        return _PreviewPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, items stays empty and currentIndex stays 0, so the pager has no
        // pages.
        if (getArguments() != null) {
            ArrayList<ItemData> _PhotoPaths = getArguments().getParcelableArrayList(ITEMS_KEY);
            // With no list in the bundle, a single item is built from currentPath so the pager
            // still has one page to show.
            if (_PhotoPaths == null) {
                ItemData _ItemData = new ItemData(null, currentPath, 0, 0L, false);
                items.add(_ItemData);
                currentIndex = 0;
            } else {
                items.addAll(_PhotoPaths);
                if (items != null && items.size() > 0) {
                    // Linear search for the first item whose path equals currentPath; if it sits
                    // at index 3, currentIndex becomes 3 and the return ends onCreate there. If no
                    // path matches, currentIndex keeps 0.
                    for (int i = 0; i < items.size(); i++) {
                        if (currentPath.equals(items.get(i).getPath())) {
                            currentIndex = i;
                            return;
                        }
                    }
                }
            }
        }
    }

    private void initViews(View view) {
        // assign onClickListener
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_home).setOnClickListener(this);

        view.findViewById(R.id.preview_open_with).setOnClickListener(this);
        view.findViewById(R.id.preview_share).setOnClickListener(this);
        view.findViewById(R.id.preview_delete).setOnClickListener(this);
        view.findViewById(R.id.preview_detail).setOnClickListener(this);

        pager = view.findViewById(R.id.hackyViewPager);
        // The inner adapter reads the fragment's own items list, so items changed later are what
        // the pager sees on its next query.
        final PreviewPagerAdapter mThumbPagerAdapter = new PreviewPagerAdapter(activity);
        pager.setAdapter(mThumbPagerAdapter);
        // Called after setAdapter so the index refers to the adapter's pages.
        pager.setCurrentItem(currentIndex);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPath and currentIndex tied to the visible page; every click action
                // below depends on this.
                currentPath = items.get(position).getPath();
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_home:
                activity.finish();
                break;

            case R.id.preview_open_with:
                FileUriUtils.openWith(activity, new File(currentPath));
                break;
            case R.id.preview_share:
                FileUriUtils.shareFile(activity,new File(currentPath));
                break;
            case R.id.preview_delete:
                showDeleteDialog();
                break;
            case R.id.preview_detail:
                showDetailDialog();
                break;
        }
    }

    /**
     * View pager adapter
     */
    public class PreviewPagerAdapter extends PagerAdapter {
        /**
         * Used only for Glide.with; each PhotoView is built from the container's context instead.
         */
        public Context context;

        public PreviewPagerAdapter(Context pActivity) {
            context = pActivity;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the PhotoView itself as the page object, so an identity
            // check is enough.
            return view == object;
        }

        @Override
        @NonNull
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView _LayoutPhotoView = new PhotoView(container.getContext());
            // Both disk and memory caches are skipped, so each page decodes the file again and
            // shows its current contents.
            RequestOptions _ImageOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_photo_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(context)
                    .asBitmap()
                    .load(items.get(position).getPath())
                    .apply(_ImageOptions)
                    .into(_LayoutPhotoView);
            // The view must be in the container before it is returned, because ViewPager expects
            // instantiateItem to add the page.
            container.addView(_LayoutPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return _LayoutPhotoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the PhotoView added in instantiateItem, so removing it undoes
            // that add.
            container.removeView((View) object);
        }
    }

    /**
     * show Detail Dialog
     */
    @SuppressLint("SetTextI18n")
    private void showDetailDialog() {
        File _PhotoFile = new File(currentPath);
        // A missing file ends here with a toast and no dialog, so the size and time lookups below
        // only run on an existing file.
        if (!_PhotoFile.exists()) {
            Toast.makeText(activity, getString(R.string.error_file), Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog _Dialog = new Dialog(activity);
        _Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _Dialog.setContentView(R.layout.dialog_deitail);
        _Dialog.setCanceledOnTouchOutside(false);
        _Dialog.findViewById(R.id.tv_oke).setOnClickListener(arg0 -> _Dialog.dismiss());
        TextView _Name = _Dialog.findViewById(R.id.tv_name);
        TextView _Path = _Dialog.findViewById(R.id.tv_path);
        TextView _TextDateCreated = _Dialog.findViewById(R.id.tv_created_time);
        TextView _Size = _Dialog.findViewById(R.id.tv_size);

        _Name.setText(getString(R.string.name) + ": " + _PhotoFile.getName());
        _Path.setText(getString(R.string.path) + ": " + currentPath);
        _Size.setText(getString(R.string.size) + ": " + formatSize(_PhotoFile.length()));
        // File modification time in milliseconds since the epoch, shown under the created-time
        // label after formatting in the device's default locale and time zone.
        long _Mills = _PhotoFile.lastModified();
        SimpleDateFormat _Formatter = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        _TextDateCreated.setText(getString(R.string.created_time) + ": " + _Formatter.format(new Date(_Mills)));
        _Dialog.show();
    }

    /**
     * Format size to string
     *
     * @param pSize size of file
     * @return size to string
     */
    private String formatSize(long pSize) {
        // Divides by 1024 up to three times, each step only while the value is still above 1024,
        // and the number of divisions picks the suffix. Example: 5,368,709,120 bytes gives
        // 5,242,880 KB, then 5120 MB, then 5 GB, printed as "5.00 GB".
        String _SuffixSize = " KB";
        float _Size = 0;
        // Groups thousands and always prints two decimals, so 1536.5 becomes "1,536.50".
        DecimalFormat _DecimalFormat = new DecimalFormat("#,###.00");
        if (pSize > 1024) {
            // Float division keeps the fraction, so 1536 bytes prints "1.50 KB". 3,145,728 bytes
            // gives 3072 KB, which prints "3.00 MB".
            _Size = (pSize / 1024f);
            if (_Size > 1024) {
                _Size = _Size / 1024;
                if (_Size > 1024) {
                    _Size = _Size / 1024;
                    _SuffixSize = " GB";
                } else {
                    _SuffixSize = " MB";
                }
            }
        }
        return _DecimalFormat.format(_Size) + _SuffixSize;
    }

    /**
     * show Delete Dialog
     */
    private void showDeleteDialog() {
        final Dialog _LayoutDialog = new Dialog(activity);
        _LayoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _LayoutDialog.setContentView(R.layout.dialog_delete_question);
        _LayoutDialog.setCanceledOnTouchOutside(false);
        TextView _ButtonCancel = _LayoutDialog.findViewById(R.id.deleteCancel);
        TextView _ButtonDelete = _LayoutDialog.findViewById(R.id.deleteOK);
        _ButtonCancel.setOnClickListener(arg0 -> _LayoutDialog.dismiss());
        // Order on confirm: close the dialog, delete through MediaStoreHelper, toast, ask the host
        // to refresh, then go back. The cast requires the host activity to be a FunctionActivity;
        // any other host throws ClassCastException here.
        _ButtonDelete.setOnClickListener(arg0 -> {
            _LayoutDialog.dismiss();
            MediaStoreHelper.deleteImage(activity, currentPath);
            Toast.makeText(activity, activity.getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
            ((FunctionActivity) activity).refreshMainActivity();
            activity.onBackPressed();
        });
        _LayoutDialog.show();
    }

    /**
     * Check app installed or not
     *
     * @return true - installed; false - not installed
     */
    private boolean isAppInstalled(String pUri, PackageManager pPackageManager) {
        try {
            // getPackageInfo throws NameNotFoundException when no package has that name, so the
            // exception alone decides the result.
            pPackageManager.getPackageInfo(pUri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException pE) {
            return false;
        }
    }
	
	// share photo to another app
    private void shareToApp(String pUri) {
        // Sends the current photo to the named package only when it is installed; otherwise a
        // toast asks the user to install it.
        if (isAppInstalled(pUri, activity.getPackageManager())) {
            FileUriUtils.shareToPackage(pUri, activity, new File(currentPath));
        } else {
            Toast.makeText(getContext(), activity.getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
        }
    }
}
