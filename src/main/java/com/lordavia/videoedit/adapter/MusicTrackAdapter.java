/*
 * Adapter that shows one name per music track from a list it shares with the caller. A tap on a
 * row reports its current adapter position.
 */
package com.lordavia.videoedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoedit.audio.MusicTrack;

import java.util.List;

/**
 * The list of music tracks added to the video, one name a row; a tap reports the row.
 */
public class MusicTrackAdapter extends RecyclerView.Adapter<MusicTrackAdapter.TrackHolder> {
    private final Context context;
    /**
     * Held by reference, so the caller's changes to the list show after the caller notifies the
     * adapter.
     */
    private final List<MusicTrack> tracks;
    private MusicTrackListener listener;

    public interface MusicTrackListener {
        void onMusicClick(int position);
    }

    public MusicTrackAdapter(Context context, List<MusicTrack> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    public void setOnMusicTrackListener(MusicTrackListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(LayoutInflater.from(context).inflate(R.layout.item_music_track, parent, false));
    }

    @Override
    public void onBindViewHolder(final TrackHolder holder, int position) {
        holder.name.setText(tracks.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped while the row is being removed, when the position is NO_POSITION.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onMusicClick(holder.getAdapterPosition());
                }
            }
        });
    }

    static class TrackHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TrackHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_music_name);
        }
    }
}
