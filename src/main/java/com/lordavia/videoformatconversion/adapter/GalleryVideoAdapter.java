/*
 * Lists gallery entries in a RecyclerView on top of AdAdapter, whose getItemAt supplies the items
 * and whose own view types cover null entries. Every non-null item gets the gallery view type and
 * a holder that shows a duration. A Video also gets a Glide thumbnail, and an Audio gets a music
 * icon instead. Taps on the row, the delete button and the share button are passed on, with the
 * holder's adapter position, to three listeners that the host sets. A holder copies the listeners
 * when it is created, so the setters must be called before rows are first created.
 */
package com.lordavia.videoformatconversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.common.TimeFormatter;
import com.lordavia.common.adapter.AdAdapter;
import com.lordavia.common.entry.Audio;
import com.lordavia.common.entry.Video;
import com.lordavia.videoformatconversion.R;

public class GalleryVideoAdapter extends AdAdapter<Object> {
    /**
     * View type for every non-null item, audio as well as video.
     */
    private static final int VIEW_TYPE_VIDEO = 2;
    private Activity activity;
    private ItemClickListener itemClickListener;
    private DeleteListener deleteListener;
    private ShareListener shareListener;


    /**
     * Positions come from getAdapterPosition. It can be RecyclerView.NO_POSITION (-1) while the
     * row's position is not known, for example during a pending layout.
     */
    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }

    public interface  DeleteListener{
        void onDelete(int position);
    }

    public interface  ShareListener{
        void onShare(int position);
    }

    private static class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View rootView;
        RelativeLayout itemLayout;
        TextView dateText;
        TextView timeText;
        ImageButton deleteButton;
        ImageButton shareButton;
        ImageView snapImage;
        ImageView audioIcon;
        ImageView moviePlayIcon;

        ItemClickListener itemClickListener;
        DeleteListener deleteListener;
        ShareListener shareListener;

        /**
         * The listener arguments come in the order item, share, delete, unlike the field order;
         * the call in onCreateViewHolder follows this order.
         */
        GalleryViewHolder(View itemView,ItemClickListener itemClickListener , ShareListener shareListener, DeleteListener deleteListener) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            snapImage = itemView.findViewById(R.id.img_snap);
            dateText = itemView.findViewById(R.id.tv_gallery_date);
            timeText = itemView.findViewById(R.id.tv_gallery_time);
            deleteButton = itemView.findViewById(R.id.mbtn_recycle_item_delete);
            shareButton = itemView.findViewById(R.id.mbtn_recycle_item_share);
            moviePlayIcon = itemView.findViewById(R.id.movie_play);
            audioIcon = itemView.findViewById(R.id.img_play);

            this.rootView = itemView;
            this.itemClickListener = itemClickListener;
            this.shareListener = shareListener;
            this.deleteListener = deleteListener;

            deleteButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatches by the clicked view's id; a listener left null makes that tap do nothing.
            switch (v.getId()){
                case R.id.rl_item:
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                    break;
                case R.id.mbtn_recycle_item_delete:
                    if (null != deleteListener) {
                        deleteListener.onDelete(getAdapterPosition());
                    }
                    break;
                case R.id.mbtn_recycle_item_share:
                    if (null != shareListener) {
                        shareListener.onShare(getAdapterPosition());
                    }
                    break;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Null items are built by the base class. Gallery rows are inflated with the inflater
        // inherited from AdAdapter, using parent for layout params but not attaching to it.
        if (viewType == VIEW_TYPE_VIDEO) {
            return new GalleryViewHolder(inflater.inflate(R.layout.list_item_gallery_av_hybrid, parent, false), itemClickListener, shareListener, deleteListener);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    public GalleryVideoAdapter(Activity activity) {
        super(activity, true);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only gallery holders are filled here; the base bind still runs afterwards for every
        // holder.
        if (holder.getItemViewType() == VIEW_TYPE_VIDEO) {
            GalleryViewHolder galleryHolder = (GalleryViewHolder) holder;

            String time = "";
            // Any non-null item that is not a Video is cast to Audio, so besides null entries the
            // list may hold only these two types.
            if (getItemAt(position) instanceof Video) {
                Video video = (Video) getItemAt(position);

                int duration = (int) video.getDuration();
                time = TimeFormatter.formatHms(duration);
                Glide.with(activity).load(video.getUri()).into(galleryHolder.snapImage);
                // Removes a music icon that a recycled holder may still show from an audio row.
                galleryHolder.audioIcon.setImageDrawable(null);
            } else {//Audio
                Audio audio = (Audio) getItemAt(position);
                int duration = (int) audio.getDuration();
                time = TimeFormatter.formatHms(duration);
                galleryHolder.audioIcon.setImageResource(R.drawable.music_play);
                // Cancels any pending thumbnail load and empties the image, so a recycled holder
                // does not show an earlier video's frame.
                Glide.clear(galleryHolder.snapImage);
            }
            galleryHolder.timeText.setText(time);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries fall back to the base type, so both view creation and binding hand them to
        // AdAdapter.
        if (getItemAt(position) != null) {
            return VIEW_TYPE_VIDEO;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Only holders created after a setter call receive the new listener; the same holds for the
     * delete and share setters.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }
}
