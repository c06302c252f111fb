/*
 * Adapter for the filter covers, one row per CameraFilters entry, where the row index is also the
 * filter type. The editor sets selectedPosition and the selected flag, and onBindViewHolder
 * combines them to decide which cover is highlighted. A tap reports the row together with whether
 * that row was highlighted at tap time. This lets the editor treat a second tap on the highlighted
 * cover as turning the filter off.
 */
package com.lordavia.videoedit.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoformatconversion.util.CameraFilters;

/**
 * The filter cover list: one cover per CameraFilters entry. A cover's type is its index in
 * CameraFilters.getFilters(). The cover at the selected position is highlighted unless the
 * selected flag is set, which the editor sets when a second tap turned the filter off.
 */
public class FilterCoverAdapter extends RecyclerView.Adapter<FilterCoverAdapter.CoverHolder> {
    private final Activity activity;
    /**
     * Read once at construction, so the row count and order stay fixed for the adapter's life.
     */
    private final CameraFilters.CameraFilter[] filters = CameraFilters.getFilters();
    /**
     * NO_POSITION, -1, matches no row, so nothing is highlighted at first.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * When true, no cover is highlighted even if selectedPosition points at one.
     */
    private boolean selected;
    private OnItemSelectListener listener;

    public interface OnItemSelectListener {
        /**
         * @param backgroundSelected whether the tapped cover was highlighted
         */
        void onItemSelected(int position, int type, boolean backgroundSelected);
    }

    public FilterCoverAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectedType() {
        // Returns the position because a filter's type is its index.
        return selectedPosition;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // None of the setters notify the adapter, so the highlight changes only after the caller
        // refreshes the rows.
        this.selected = selected;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    @Override
    public CoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoverHolder(LayoutInflater.from(activity).inflate(R.layout.item_filter_cover, parent, false));
    }

    @Override
    public void onBindViewHolder(final CoverHolder holder, int position) {
        holder.cover.setImageResource(filters[position].coverRes);
        holder.name.setText(filters[position].nameRes);
        // Example: with selectedPosition 2 and selected false, row 2 is highlighted; with selected
        // true, no row is.
        holder.itemView.setSelected(position == selectedPosition && !selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than captured, so the report stays right after rows
                // move. It is NO_POSITION while the row is being removed.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    // Position and type are the same value here. The view's selected state is the
                    // highlight set during binding.
                    listener.onItemSelected(position, position, v.isSelected());
                }
            }
        });
    }

    static class CoverHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        CoverHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_filter_cover);
            name = (TextView) itemView.findViewById(R.id.tv_filter_name);
        }
    }
}
