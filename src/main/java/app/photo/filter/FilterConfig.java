/*
 * Keeps the picture at three sizes: a full-size copy, a preview fitted to 600 pixels and a
 * thumbnail fitted to 120. A title tap rebuilds the filter row from FilterRequestFactory. A filter
 * tap stores its group and position in the static highlight fields and renders the preview. Apply
 * reads those fields and renders the full-size copy through a newly built filter. It then passes
 * the result to the listener and goes back.
 */
package app.photo.filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.horizontal.HorizontalFilterAdapter;
import app.filter.horizontal.TitleListAdapter;
import app.filter.loader.FilterImageLoader;
import app.filter.loader.FilterRequestFactory;
import app.filter.model.FilterItem;
import app.filter.model.FilterSection;
import app.pip.ui.BaseFragment;
import app.tree.TreeNode;

import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter screen: the filter groups in a strip of titles, the filters of the chosen group as a
 * row of previews, and the picture with the picked filter. Apply hands back the whole picture with
 * that filter.
 */
public class FilterConfig extends BaseFragment {
    /** The group and the position of the filter picked last, which the rows highlight. */
    public static int HIGHLIGHT_GROUP = 0;
    /**
     * Static, so every instance shares both values; onViewCreated resets them to 0.
     */
    public static int DEFAULT_HIGHLIGHT_POSITION = 0;
    public static final int PREVIEW_SIZE = 600;
    public static final int THUMBNAIL_SIZE = 120;

    public interface FilterListener {
        void onFilterApplied(Bitmap bitmap, boolean applied);
    }

    public Bitmap sourceBitmap;
    public Bitmap previewBitmap;
    public Bitmap thumbnail;
    public FilterListener listener;
    public ImageView previewView;
    public RecyclerView filterList;
    public final ArrayList<String> groupNames = new ArrayList<>(FilterRequestFactory.GROUP_NAMES);

    public static FilterConfig newInstance(Bitmap source, FilterListener listener) {
        FilterConfig fragment = new FilterConfig();
        // Copied as immutable ARGB_8888, so the filters get a known format apart from the caller's
        // bitmap.
        fragment.sourceBitmap = source.copy(Bitmap.Config.ARGB_8888, false);
        fragment.listener = listener;
        return fragment;
    }

    private static Bitmap fit(Bitmap bitmap, int size) {
        // Only shrinks: a 4000 × 3000 picture fitted to 600 gets scale 0.15 and becomes 600 × 450,
        // while a 400 × 300 one keeps scale 1.
        float scale = Math.min(1f, size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, …) stops a very thin picture from rounding a side to 0, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HIGHLIGHT_GROUP = 0;
        DEFAULT_HIGHLIGHT_POSITION = 0;
        previewBitmap = fit(sourceBitmap, PREVIEW_SIZE);
        thumbnail = fit(sourceBitmap, THUMBNAIL_SIZE);
        previewView = view.findViewById(R.id.img_filter_preview);
        previewView.setImageBitmap(previewBitmap);
        view.findViewById(R.id.tv_back).setOnClickListener(v -> activity.onBackPressed());
        view.findViewById(R.id.tv_apply).setOnClickListener(v -> apply());
        RecyclerView titleList = view.findViewById(R.id.rv_title);
        titleList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        TitleListAdapter titles = new TitleListAdapter(activity, groupNames);
        titles.setListener(this::showGroup);
        titleList.setAdapter(titles);
        filterList = view.findViewById(R.id.rv_filter);
        filterList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // Group 0 is listed first, matching the highlight reset above.
        showGroup(0);
    }

    /** The previews of one group's filters. */
    public void showGroup(int group) {
        FilterRequestFactory requests = new FilterRequestFactory(activity, group, "");
        List<FilterItem> items = new ArrayList<>();
        // GROUP_SIZES is indexed by group id, so a group outside the four defined ones throws
        // here.
        for (int i = 0; i < FilterRequestFactory.GROUP_SIZES[group]; i++) items.add(new FilterItem(requests.create(i)));
        List<TreeNode<FilterSection, FilterItem>> nodes = new TreeNode<FilterSection, FilterItem>(
                new FilterSection("filter/" + group + ".png", items)).getChildren();
        HorizontalFilterAdapter adapter = new HorizontalFilterAdapter(activity, groupNames, nodes, group, thumbnail, group);
        // The position is paired with this row's group, so a pick always records the group being
        // shown.
        adapter.setItemSelectListener(position -> pick(group, position));
        filterList.setAdapter(adapter);
    }

    private void pick(int group, int position) {
        HIGHLIGHT_GROUP = group;
        DEFAULT_HIGHLIGHT_POSITION = position;
        // Renders only the small preview; the full picture waits for Apply.
        FilterImageLoader.loadFilter(activity, previewBitmap, new FilterRequestFactory(activity, group, "").create(position),
                null, null, previewView::setImageBitmap);
    }

    /** The first filter of the first group is the picture as it is. */
    private void apply() {
        // Position 0 of group 0 has no filter case, so it counts as no change and the copy goes
        // back as it is, with applied false.
        boolean applied = HIGHLIGHT_GROUP != 0 || DEFAULT_HIGHLIGHT_POSITION != 0;
        if (!applied) {
            if (listener != null) listener.onFilterApplied(sourceBitmap, false);
            activity.onBackPressed();
            return;
        }
        // Rebuilt from the stored group and position rather than reusing the preview's filter, and
        // rendered from the full-size copy so the result keeps its resolution.
        FilterImageLoader.loadFilter(activity, sourceBitmap,
                new FilterRequestFactory(activity, HIGHLIGHT_GROUP, "").create(DEFAULT_HIGHLIGHT_POSITION), null, null, bitmap -> {
                    if (listener != null) listener.onFilterApplied(bitmap, true);
                    activity.onBackPressed();
                });
    }
}
