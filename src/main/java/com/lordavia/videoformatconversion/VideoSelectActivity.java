/*
 * Lets the user pick one video and returns it to the caller. The choice comes either from a grid
 * filled on a background thread or from the system picker opened by the footer view. Both paths
 * end in returnPickedVideo, which returns only a Uri that MediaMetadataRetriever can open, sets it
 * as the result data and closes the screen. VideoHandler brings the finished load back to the main
 * thread through a weak reference. A header ad is added only when none of the four app flags in
 * setupAd is set.
 */
package com.lordavia.videoformatconversion;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.LogUtils;
import com.lordavia.common.MyApp;
import com.lordavia.common.entry.Video;
import com.lordavia.videoedit.media.StorageUtils;
import com.lordavia.videoformatconversion.adapter.VideoSelectAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频
 */
public class VideoSelectActivity extends AppCompatActivity {

    public static final String EXTRA_VIDEO_TO_AUDIO = "videotoaudio";
    public static final String EXTRA_VIDEO_PATH = "intent_videopath";
    public static final String EXTRA_VIDEO_DURATION = "intent_videoduration";
    private static final String TAG = "VideoSelectActivity";
    public static final String COLUMN_ID = MediaStore.Video.Media._ID;
    public static final String COLUMN_DATA = MediaStore.Video.Media.DATA;//值是绝对路径

    public static final String COLUMN_DURATION = MediaStore.Video.Media.DURATION;
    private GridViewWithHeaderAndFooter gridView;

    private VideoSelectAdapter adapter;
    List<Video> videos;

    private LinearLayout adContainer;

    private static final int REQUEST_PICK_VIDEO = 100;
    private VideoHandler handler;

    private static final int MSG_LOAD_DONE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        setTitle(R.string.select_video);
        handler = new VideoHandler(this);
        // findViews must run first, since setupAd and loadVideos both add views to gridView. The
        // header is added before the footer and the adapter.
        findViews();
        setupAd();
        loadVideos();
        setupItemClick();
    }

    private void setupItemClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnPickedVideo(adapter.getVideo(position).getUri());
            }
        });
    }

    private void setupAd() {
        // When any of these flags is set, no header is inflated, adContainer stays null, and the
        // block below is skipped.
        if (!MyApp.isProVersion() && !MyApp.isGooglePlay() && !MyApp.isAdFree() && !MyApp.isOverseas()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View head = inflater.inflate(R.layout.adlisthead_video_gdt, null);
            adContainer = head.findViewById(R.id.ll_ad);
            gridView.addHeaderView(head);
        }

        if (adContainer != null) {
            AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
            // With no "exit_menu" strategy, or one that is not shown, the container is hidden and
            // nothing is bound.
            if (adStrategy == null || !adStrategy.isShow()) {
                adContainer.setVisibility(View.GONE);
                return;
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
            AdBinder.with(adStrategy).into(adContainer);
        }
    }

    private void findViews() {
        gridView = findViewById(R.id.gridview_media_video);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a load result still waiting in the queue, so it is not handed to an adapter
            // after destroy.
            handler.removeMessages(MSG_LOAD_DONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the picker request is used; a cancel leaves this screen
        // open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_VIDEO) {
            returnPickedVideo(data.getData());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void returnPickedVideo(Uri data) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        // Opening the Uri is only a check. If it throws, a toast is shown and no result is set.
        // The finally block releases the retriever on both paths and ignores any error from
        // release.
        try {
            mmr.setDataSource(this,data);
        } catch (Exception e) {
            LogUtils.d("checkPath e:" + e);
            Toast.makeText(this, R.string.movieopenfailed,
                    Toast.LENGTH_SHORT).show();
            return;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }
        //返回所选视频并关闭界面
        Intent intent = new Intent();
        // The result carries only the Uri as its data; no path or duration extras are set.
        intent.setData(data);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void openFilePicker() {
        Intent intent = new Intent();
        intent.setType("video/*");
        // A GET_CONTENT request for any video type; its result arrives in onActivityResult under
        // REQUEST_PICK_VIDEO.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    private void loadVideos() {
        // The field is replaced with an empty list here. The worker fills it, and the handler
        // passes it to the adapter once the load message arrives.
        videos = new ArrayList<>();
        adapter = new VideoSelectAdapter(VideoSelectActivity.this);

        View footView = LayoutInflater.from(this).inflate(R.layout.footview_selectact, null);

        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
            }
        });

        gridView.addFooterView(footView);
        gridView.setAdapter(adapter);
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Video> videos = StorageUtils.listVideos(null, null);
                // The local list hides the field of the same name, so the copy goes through
                // VideoSelectActivity.this.videos.
                for (Video video : videos) {
                    VideoSelectActivity.this.videos.add(video);
                }

                LogUtils.log(TAG, "run: mCursors" + VideoSelectActivity.this.videos.size());
                handler.sendEmptyMessage(MSG_LOAD_DONE);
            }
        });
    }

    private static class VideoHandler extends Handler {
        WeakReference<VideoSelectActivity> activityRef;

        public VideoHandler(VideoSelectActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, get returns null and the message is dropped.
            if (activityRef != null) {
                VideoSelectActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                switch (msg.what) {
                    case MSG_LOAD_DONE:
                        try {
                            activity.adapter.setVideos(activity.videos);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            activityRef.get().finish();
                            Toast.makeText(activity, R.string.video_error, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

}
