/*
 * Shows a list of titles in which one row is marked selected, with a visible indicator and the
 * blue text color, while other rows hide the indicator and use the other color. The selection
 * starts on the first row. A tap moves it, rebinds the old and the new row, and then reports the
 * tapped position to the OnTitleClickListener.
 */
package app.filter.horizontal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.R;

import java.util.ArrayList;

public class TitleListAdapter extends RecyclerView.Adapter<TitleListAdapter.TitleViewHolder> {
    public Context context;
    public ArrayList<String> titles = new ArrayList<>();
    public int selectedColor = Color.rgb(0, 235, 232);
    /**
     * Starts at 0, so the first title is shown as selected before any tap.
     */
    public int selectedPosition = 0;
    /**
     * -1 means that no earlier selection exists.
     */
    public int previousPosition = -1;
    public OnTitleClickListener listener;

    public TitleListAdapter(Context context, ArrayList<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    public void setListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, final int position) {
        holder.titleText.setText(titles.get(position));
        // Both branches set the indicator and the color, so a recycled view never keeps the other
        // state.
        if (position == selectedPosition) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.filter_color_blue));
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.filter_color_white_alpha));
        }
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.title_item, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public View selectedIndicator;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_title);
            selectedIndicator = itemView.findViewById(R.id.view_selected);
            // Each holder is its own click listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read from the adapter at click time rather than captured at bind.
            int position = getAdapterPosition();
            // The old selection is saved before it is overwritten, so notifyItemChanged can be
            // called for both the new and the old row.
            previousPosition = selectedPosition;
            selectedPosition = position;
            // With row 0 selected, a tap on row 2 sets previousPosition to 0 and selectedPosition
            // to 2, rebinds rows 2 and 0, and passes 2 to the listener. A tap on the row that is
            // already selected rebinds it twice.
            TitleListAdapter.this.notifyItemChanged(selectedPosition);
            // The negative guard keeps an unset previous value (-1) from being passed to
            // notifyItemChanged.
            if (previousPosition >= 0) {
                TitleListAdapter.this.notifyItemChanged(previousPosition);
            }
            // The listener runs after both notifyItemChanged calls, with the position read at click
            // time.
            if (listener != null) {
                listener.onTitleClick(position);
            }
        }
    }

    public interface OnTitleClickListener {
        void onTitleClick(int position);
    }
}
