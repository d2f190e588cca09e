/*
 * Holds a section row's image, loads the section's asset picture into it with Glide, and expands
 * or collapses the section when that image is tapped.
 */
package app.filter.horizontal;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.filter.R;
import app.filter.expandable.BaseGroupViewHolder;

import com.bumptech.glide.Glide;

public class ParentFilterViewHolder extends BaseGroupViewHolder {
    /**
     * Set once in the static initializer below.
     */
    public static final boolean supported;
    public ImageView parentImage;

    static {
        // supported is always true whatever the SDK level.
        supported = true;
    }

    public ParentFilterViewHolder(@NonNull View itemView) {
        super(itemView);
        parentImage = itemView.findViewById(R.id.filter_img_parent);
        parentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap expands the section when canExpand() is true and collapses it otherwise.
                if (canExpand()) {
                    expandItem();
                } else {
                    collapseItem();
                }
            }
        });
        // This empty listener makes the row clickable without doing anything, so only taps on
        // parentImage toggle expansion.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (supported) {
        }
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        super.onExpandChanged(expanded);
        if (supported) {
        }
    }

    @Override
    public boolean isExpandable() {
        // Every section row reports itself as not expandable, whatever its section holds.
        return false;
    }

    public void loadAsset(String assetPath) {
        String imagePath = "file:///android_asset/" + assetPath;
        Glide.with(itemView.getContext())
                .asBitmap()
                .load(imagePath)
                .into(parentImage);
    }
}
