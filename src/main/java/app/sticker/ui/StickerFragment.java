/*
 * Hosts the sticker picker: a horizontal row of ten asset icons above a pager with ten pages,
 * where tapping an icon switches the page. Page 0 is the custom sticker page and pages 1 to 9 are
 * StickerListFragment instances for list indexes 0 to 8, so refreshPage and reloadPage add one to
 * a list index to find its page. The pager adapter receives each page's selection and forwards
 * non-null items to the StickerSelectListener set on this fragment. selectedIndex is shared by the
 * icon adapter and the pager and holds the current page position.
 */
package app.sticker.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.model.FlagItem;
import app.pip.ui.BaseFragment;

import com.bumptech.glide.Glide;

import com.soltara.photocollage.ui.view.CustomViewPager;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends BaseFragment {
    /**
     * Asset paths of the ten icons; their count matches getCount, so each icon has a page.
     */
    public List<String> iconPaths = new ArrayList<>();
    public int selectedIndex = 0;
    public CustomViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Asks a list page to reload its stickers; nothing happens if that page is not found or not
     * attached.
     */
    public void refreshPage(int index) {
        Fragment fragment = getPageFragment(index + 1);
        if (fragment != null && fragment.isAdded()) {
            ((StickerListFragment) fragment).loadStickers();
        }
    }

    /**
     * Switches an attached list page to its downloading state; the index is mapped to a page
     * position the same way as in refreshPage.
     */
    public void reloadPage(int index) {
        Fragment fragment = getPageFragment(index + 1);
        if (fragment != null && fragment.isAdded()) {
            ((StickerListFragment) fragment).showDownloading();
        }
    }

    private void bindViews(View view) {
        loadIconPaths();
        RecyclerView rvIcon = view.findViewById(R.id.rv_sticker_icon);
        viewPager = view.findViewById(R.id.view_pager);
        IconPagerAdapter pagerAdapter = new IconPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 10 with ten pages keeps all pages created, so refreshPage and reloadPage can
        // find any of them by tag.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setPagingLocked(true);
        IconAdapter iconAdapter = new IconAdapter();
        rvIcon.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvIcon.setAdapter(iconAdapter);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> activity.onBackPressed());
    }

    private void loadIconPaths() {
        // Resets the selection to the first page each time the icons are loaded.
        selectedIndex = 0;
        iconPaths.clear();
        // Indexes 0 through 9 give ten icons, one per pager page.
        for (int i = 0; i <= 9; i++) {
            String path = "sticker/icon/" + i + ".png";
            iconPaths.add(path);
        }
    }

    // pages are tagged "android:switcher:<pager id>:<position>" by the pager adapter
    private Fragment getPageFragment(int index) {
        String tag = "android:switcher:" + R.id.view_pager + ":" + index;
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    public StickerSelectListener listener = null;

    public StickerFragment setListener(StickerSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public interface StickerSelectListener {
        void onStickerSelected(FlagItem item);
    }

    public class IconPagerAdapter extends FragmentPagerAdapter implements CustomStickerFragment2.CustomStickerListener, StickerListFragment.StickerListener {
        public IconPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new CustomStickerFragment2().setListener(this);
            } else {
                return StickerListFragment.newInstance(position - 1).setListener(this);
            }
        }

        @Override
        public int getCount() {
            return 10;
        }

        /**
         * Null selections are dropped; the rest go to the fragment's listener if one is set.
         */
        @Override
        public void onStickerSelected(FlagItem item) {
            if (listener != null && item != null) {
                listener.onStickerSelected(item);
            }
        }
    }

    public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
            String path = "file:///android_asset/" + iconPaths.get(position);
            Glide.with(activity).asBitmap().load(path).into(holder.imgSticker);
            // The custom marker appears only on icon 0, and the selection mark is never drawn on
            // icon 0, only on the selected list icon.
            holder.customView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            if (selectedIndex == position && position != 0) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return iconPaths.size();
        }

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new IconViewHolder(inflater.inflate(R.layout.adapter_sticker_icon, parent, false));
        }

        public class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView imgSticker;
            public View selectedMark;
            public View customView;

            public IconViewHolder(@NonNull View itemView) {
                super(itemView);
                imgSticker = itemView.findViewById(R.id.img_sticker);
                selectedMark = itemView.findViewById(R.id.view_selected_sticker);
                customView = itemView.findViewById(R.id.view_sticker_custom);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // redraw the clicked icon and the previously selected one
                IconAdapter.this.notifyItemChanged(position);
                // This must run before selectedIndex is overwritten, since it redraws the previous
                // selection.
                IconAdapter.this.notifyItemChanged(selectedIndex);
                selectedIndex = position;
                // The pager follows the new index, showing the page getItem built for that
                // position.
                viewPager.setCurrentItem(selectedIndex);
            }
        }
    }
}
