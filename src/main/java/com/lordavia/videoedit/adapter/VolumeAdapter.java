/*
 * Adapter for the sound rows of the edited video, all read from the shared AudioTrackManager. The
 * list has one extra row in front of the music tracks, so adapter positions are offset by one from
 * track indexes. Both listeners receive the raw adapter position, including 0, and must map it
 * back themselves.
 */
package com.lordavia.videoedit.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoedit.audio.AudioTrackManager;

/**
 * The sounds of the edited video: row 0 is the video's own sound, whose button shows whether it
 * is muted; rows 1 to n are the music tracks, whose button removes them. The button reports
 * OnVolumeClickListener, the rest of the row OnVolumeSelectListener.
 */
public class VolumeAdapter extends RecyclerView.Adapter<VolumeAdapter.VolumeHolder> {
    private final Context context;
    /**
     * All row content is read from here at bind time, so changes show only after the adapter is
     * notified.
     */
    private final AudioTrackManager sounds;
    private OnVolumeClickListener clickListener;
    private OnVolumeSelectListener selectListener;

    public interface OnVolumeClickListener {
        void onVolumeClick(int position);
    }

    public interface OnVolumeSelectListener {
        void onVolumeSelect(int position);
    }

    /**
     * Only the context and the track manager are stored; the player and Uri arguments are not
     * kept.
     */
    public VolumeAdapter(Context context, AudioTrackManager sounds, MediaPlayer player, Uri videoUri) {
        this.context = context;
        this.sounds = sounds;
    }

    public void setOnVolumeClickListener(OnVolumeClickListener listener) {
        clickListener = listener;
    }

    public void setOnVolumeSelectListener(OnVolumeSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public int getItemCount() {
        // One row per track plus the original-sound row; for example, two tracks give three rows.
        return sounds.getTracks().size() + 1;
    }

    @Override
    public VolumeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VolumeHolder(LayoutInflater.from(context).inflate(R.layout.item_volume, parent, false));
    }

    @Override
    public void onBindViewHolder(final VolumeHolder holder, int position) {
        if (position == 0) {
            holder.name.setText(R.string.original_sound);
            // A volume of exactly 0 shows the muted icon; any other value shows the sound-on icon.
            holder.button.setImageResource(sounds.getVolume() == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
        } else {
            // Row n shows track n - 1; for example, row 2 is the second track, index 1.
            holder.name.setText(sounds.getTracks().get(position - 1).getName());
            holder.button.setImageResource(R.drawable.ic_remove);
        }
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Row 0 reaches this listener too, so the listener must tell toggling the
                    // original sound from removing a track.
                    clickListener.onVolumeClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Also reports the raw position, so the same offset of one applies.
                    selectListener.onVolumeSelect(holder.getAdapterPosition());
                }
            }
        });
    }

    static class VolumeHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageButton button;

        VolumeHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_volume_name);
            button = (ImageButton) itemView.findViewById(R.id.ib_volume);
        }
    }
}
