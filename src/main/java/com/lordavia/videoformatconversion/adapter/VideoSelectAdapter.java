/*
 * Shows selectable videos in an adapter-backed list, each row with a Glide thumbnail and a
 * formatted duration. The adapter keeps its own list: setVideos copies the given videos into it
 * and asks the view to redraw, and getView reads rows from it by position. Rows are recycled
 * through a holder stored in the view tag.
 */
package com.lordavia.videoformatconversion.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.common.TimeFormatter;
import com.lordavia.common.entry.Video;
import com.lordavia.videoformatconversion.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectAdapter extends BaseAdapter {
    /**
     * Created once and only refilled, so later changes to the caller's list do not change what is
     * shown.
     */
    private List<Video> videos = new ArrayList<>();
    private Activity activity;

    public VideoSelectAdapter(Activity activity) {
        this.activity = activity;
        this.videos = videos;
    }

    /**
     * The argument must not be null; the list is cleared before the argument is read.
     */
    public void setVideos(List<Video> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    public Video getVideo(int position){
        return videos.get(position);
    }


    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder = null;
        if (convertView == null) {
            holder = new VideoViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_video_select, null);
            holder.durationText = convertView.findViewById(R.id.tv_duration);
            holder.thumbnail = convertView.findViewById(R.id.img_media_video);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        // Shown when reading or formatting the duration throws, since the catch below swallows
        // every exception.
        String videoDuration = "??:??";
        try {
            videoDuration = TimeFormatter.formatHms((int) videos.get(position).getDuration());
        } catch (Exception e) {

        }
        if (holder == null) {
            return convertView;
        }
        holder.durationText.setText(videoDuration);
        // The placeholder shows while the thumbnail loads, and the same drawable stays if the load
        // fails.
        Glide.with(activity).load(videos.get(position).getUri()).placeholder(R.drawable.editor_img_def_video)
                .error(R.drawable.editor_img_def_video).into(holder.thumbnail);
        return convertView;
    }

    static class VideoViewHolder {
        TextView durationText;
        ImageView thumbnail;
    }
}
