/*
 * Shows a two-column grid of frames passed in the arguments, lets the user select several, and
 * deletes the files behind the selected ones. selectedCount mirrors how many FrameModel.selected
 * flags are true. syncSelection seeds it from currentPos, and the select-all toggle, each cell tap
 * and a deletion keep it in step, while updateSelectionUi redraws the header from it. After
 * deleting, the kept frames are written back into the arguments, the host activity is told which
 * tab changed, and the fragment goes back once no frame is left.
 */
package app.download.frames;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.ui.BaseFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.soltara.photocollage.bean.FrameModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiFrameFragment extends BaseFragment  {
    public static final String TAB_ID_KEY = "KEY_TAB_ID";
    public static final String CUR_POS_KEY = "KEY_CUR_POS";
    public static final String LIST_FRAME_KEY = "KEY_LIST_FRAME";
    public static final String ENABLED_KEY = "KEY_ENABLED";
    private int tabId = 0;
    /**
     * Position preselected when the grid opens; -1 selects nothing.
     */
    private int currentPos = -1;
    private boolean enabled = true;
    /**
     * Shared by the fragment and its adapter; selection is stored on the models themselves.
     */
    private List<FrameModel> frames = new ArrayList<>();
    private ImageView selectAllView;
    private TextView selectCountView;
    private TextView deleteView;
    private RecyclerView recyclerView;
    private MultiFrameAdapter adapter;

    /**
     * Must equal the number of frames with selected set. Every flag change adjusts it, or the
     * select-all icon and header show the wrong state.
     */
    private int selectedCount = 0;

    /**
     * The frame list, positions and enabled travel in the arguments Bundle.
     */
    public static MultiFrameFragment newInstance(boolean enabled, int tabId, ArrayList<FrameModel> frames, int currentPos)
    {
        MultiFrameFragment f = new MultiFrameFragment();
        Bundle args = new Bundle();
        f.enabled = enabled;
        args.putBoolean(ENABLED_KEY, enabled);
        args.putInt(TAB_ID_KEY,tabId);
        args.putInt(CUR_POS_KEY,currentPos);
        args.putParcelableArrayList(LIST_FRAME_KEY, frames);
        f.setArguments(args);
        return  f;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            tabId = getArguments().getInt(TAB_ID_KEY);
            enabled = getArguments().getBoolean(ENABLED_KEY, true);
            // Bundle.getInt yields 0 when the key is absent, so that case preselects the first
            // frame.
            currentPos = getArguments().getInt(CUR_POS_KEY);
            List<FrameModel> list = getArguments().getParcelableArrayList(LIST_FRAME_KEY);
            // A missing or empty list leaves frames as it is.
            if(list!=null&&list.size()>0){
                frames.clear();
                frames.addAll(list);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_frame,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
    private void initViews(View v){
        // Runs before the views are found because it touches only the models. updateSelectionUi
        // must wait until selectAllView and selectCountView are set.
        syncSelection();
        selectAllView = v.findViewById(R.id.img_select_all);
        selectCountView = v.findViewById(R.id.tv_num_frame_select);
        deleteView = v.findViewById(R.id.tv_delete);
        recyclerView = v.findViewById(R.id.rv_multi_frame);
        adapter = new MultiFrameAdapter();

        recyclerView.setLayoutManager(new GridLayoutManager(activity,2));
        recyclerView.setAdapter(adapter);
        updateSelectionUi();

        selectAllView.setOnClickListener(view->{
            toggleSelectAll();
        });
        deleteView.setOnClickListener(view->{
            deleteSelected();
        });
    }
    private void toggleSelectAll(){
        // Any unselected frame makes the tap select all; only a full selection is cleared. With 3
        // frames and 2 selected, one tap selects 3, and the next clears to 0.
        if(selectedCount < frames.size()){
            for(int i =0;i<frames.size();i++){
                frames.get(i).selected = true;
            }
            selectedCount = frames.size();
        }
        else {
            for(int i =0;i<frames.size();i++){
                frames.get(i).selected = false;
            }
            selectedCount = 0;
        }
        updateSelectionUi();
        // Every cell may have changed, so the whole grid is rebound.
        adapter.notifyDataSetChanged();
    }
    @SuppressLint("SetTextI18n")
    private void updateSelectionUi(){
        // An empty list also counts as fully selected here, since 0 equals 0.
        if(selectedCount == frames.size()){
            selectAllView.setImageResource(R.drawable.ic_checked_studio);
        }
        else {
            selectAllView.setImageResource(R.drawable.ic_uncheck_studio);
        }
        if(selectedCount==0){
            selectCountView.setText(activity.getString(R.string.select_file));
        }
        else {

            // Shows the bare number, for example "2".
            selectCountView.setText(selectedCount+"");
        }
    }
    private void syncSelection(){
        // Only the frame at currentPos ends selected, so the count is 1 when currentPos is in
        // range and 0 otherwise, as for -1.
        selectedCount = 0;
        if(frames.size()>0){
            for(int i = 0;i<frames.size();i++){
                if(currentPos==i){
                    frames.get(i).selected = true;
                    selectedCount++;
                }
                else{
                    frames.get(i).selected = false;
                }
            }
        }

    }
    private void deleteSelected(){
        // With nothing selected, a toast is shown and no file is touched.
        if(selectedCount==0){
            Toast.makeText(activity,getString(R.string.no_file_selected),Toast.LENGTH_SHORT).show();
            return;
        }
        if(frames.size() > 0){
            List<FrameModel> keptFrames = new ArrayList<>();
            for(int i = 0;i<frames.size();i++){
                FrameModel f = frames.get(i);
                if(f.selected){
                    // Four files are removed for each selected frame: those at getName, getPath
                    // and getThumbnailPath, plus the getPath file with its extension replaced by
                    // .zip. For example, "dir/f1.json" also removes "dir/f1.zip".
                    File imgFile = new File(f.getName());
                    File jsonFile = new File(f.getPath());
                    File jsonImgThumbFile = new File(f.getThumbnailPath());

                    String zipStr = stripExtension(f.getPath())+".zip";
                    File jsonZipFile = new File(zipStr);

                    // Each delete is guarded by exists, so files already gone are skipped.
                    if(imgFile.exists())
                        imgFile.delete();
                    if(jsonFile.exists())
                        jsonFile.delete();
                    if(jsonImgThumbFile.exists())
                        jsonImgThumbFile.delete();

                    if(jsonZipFile.exists())
                        jsonZipFile.delete();
                }
                else
                {
                    keptFrames.add(f);
                }
            }
            // Unselected frames stay, in their original order, also for a fragment created again.
            frames.clear();
            frames.addAll(keptFrames);
            getArguments().putParcelableArrayList(LIST_FRAME_KEY, new ArrayList<>(frames));
            // Every selected frame was removed, so none remain selected.
            selectedCount = 0;
            updateSelectionUi();
            // After the grid is redrawn, the activity gets tabId + 1, the 1-based form that the
            // tab update methods in this package take and reduce by one.
            adapter.notifyDataSetChanged();
            ((FunctionActivity)activity).notifyFragmentsStateChanged(enabled, tabId + 1);

            // Leaves the screen once all frames are deleted.
            if(frames.size()==0){
                activity.onBackPressed();
            }
        }
    }
    /**
     * Returns the text before the last dot: "dir/a.json" gives "dir/a", and "dir/a.b/c" also gives
     * "dir/a" because the last dot lies in the folder name. With no dot, pos becomes 1, so "abc"
     * gives "a". An empty path makes substring throw, and the catch returns it unchanged.
     */
    public static String stripExtension(String path) {
        int pos = path.lastIndexOf(".");

        if (pos == -1) pos = 1;
        String name = "";
        try {
            name = path.substring(0, pos);
        } catch (Exception e) {
            e.printStackTrace();
            name = path;
        }
        return name;
    }
    public class MultiFrameAdapter extends RecyclerView.Adapter<MultiFrameAdapter.MultiFrameViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull MultiFrameViewHolder holder, int position) {
            FrameModel frameModel = frames.get(position);
            // Memory and disk caches are both skipped, so each bind reads the thumbnail file
            // again.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_photo_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);

            File jsonImgThumbFile = new File(frameModel.getThumbnailPath());
            // An 80 by 80 load of the same file is shown first as a preview, then replaced by the
            // 150 by 150 center-cropped image.
            Glide.with(activity).load(jsonImgThumbFile).thumbnail(
                    Glide.with(activity)
                            .load(jsonImgThumbFile)
                            .apply(RequestOptions.overrideOf(80,80))
            ).apply(options).override(150,150).into(holder.thumbView);

            holder.selectedView.setVisibility(frameModel.selected ? View.VISIBLE : View.GONE);
            // position is the one bound here. A tap flips the flag and moves selectedCount by one
            // in the same direction; selecting a third frame raises 2 to 3.
            holder.thumbView.setOnClickListener(view->{
                boolean wasSelected = frameModel.selected;
                if(wasSelected){
                    selectedCount--;
                }
                else {
                    selectedCount++;
                }
                frameModel.selected = !wasSelected;
                // Only this cell is rebound to show or hide its mark.
                notifyItemChanged(position);
                updateSelectionUi();
            });

        }

        @NonNull
        @Override
        public MultiFrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            return new MultiFrameViewHolder(layoutInflater.inflate(R.layout.list_frame_multi_adapter,parent,false));
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        public class MultiFrameViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbView;
            View selectedView;
            public MultiFrameViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.img_thumb);
                selectedView = itemView.findViewById(R.id.view_selected);
            }
        }
    }
}
