/*
 * Lists the audio and video files found under the app's media store path and lets the user play,
 * share, delete one, or delete all of them. Loading runs on the shared executor, and
 * MessageHandler brings the result back to the main thread, where it replaces items, refreshes the
 * adapter and updates the empty state. Every delete also runs on the executor and ends with
 * loadMedia, so the list is always refreshed through that same path. A local broadcast either
 * hides the empty image when an ad was inserted or reloads the list. updateEmptyState is called
 * both after loading and from menu creation, because either one may finish first.
 */
package com.lordavia.videoformatconversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.util.DensityUtil;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.AppState;
import com.lordavia.common.LogUtils;
import com.lordavia.common.MyApp;
import com.lordavia.common.entry.Audio;
import com.lordavia.common.entry.Video;
import com.lordavia.common.util.MarketUtils;
import com.lordavia.common.widget.DefaultDialog;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.videoedit.activity.VideoPlayerActivity;
import com.lordavia.videoedit.media.MediaUtils;
import com.lordavia.videoedit.media.StorageUtils;
import com.lordavia.videoformatconversion.adapter.GalleryVideoAdapter;
import com.lordavia.videoformatconversion.database.VideoInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史视频列表
 */
public class VideoListActivity extends AppCompatActivity {
    private static final String TAG = "VideoListActivity";
    /**
     * Boolean extra read by InsertAdReceiver: true hides the empty image, while false or a missing
     * extra triggers a full reload.
     */
    public static final String INSERT_AD_SUCCESS = "Insertadsuccess";
    private RecyclerView recyclerView;
    private GalleryVideoAdapter adapter;
    private VideoInfoDao mediaHelper;
    private MenuItem deleteAllItem;
    private ImageView emptyImage;
    private Toolbar toolbar;

    /**
     * Starts empty, so the updateEmptyState call in onCreate shows the empty image until the first
     * load arrives.
     */
    private List<Object> items = new ArrayList<>();
    private InsertAdReceiver adReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_video_list);


        // The load can start before the views exist. Its result is delivered through the
        // main-thread handler, which cannot run until onCreate returns, so by then initViews and
        // setupAdapter have already set emptyImage, recyclerView and adapter.
        loadMedia();
        initViews();
        setupAdapter();
        setupToolbar();

        // Must follow initViews, because it reads emptyImage.
        updateEmptyState();
        registerAdReceiver();
    }

    private void registerAdReceiver() {
        adReceiver = new InsertAdReceiver();
        // The receiver stays registered until onDestroy and is removed there through
        // LocalBroadcastManager.
        AppState.registerReceiver(adReceiver, new IntentFilter(AppState.ACTION_LIST_UPDATE));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(adReceiver);
        super.onDestroy();
    }

    /**
     * 广告插入成功时隐藏空视图，否则重新加载数据
     */
    class InsertAdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(intent.getBooleanExtra(INSERT_AD_SUCCESS, false) + "---");
            if (intent.getBooleanExtra(INSERT_AD_SUCCESS, false)) {
                emptyImage.setVisibility(View.GONE);
            } else {
                loadMedia();
            }
        }
    }

    private void loadMedia() {
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both scans read the same media store path. Audio entries are added before video
                // entries, so the list shows all audio first. Each load fills its own list, which
                // the message carries to the UI thread.
                List<Video> videos = StorageUtils.listVideos(com.lordavia.common.util.StorageUtils.getMediaStorePath(), null);
                List<Audio> audios = StorageUtils.listAudios(com.lordavia.common.util.StorageUtils.getMediaStorePath(), null);
                List<Object> loaded = new ArrayList<>();
                loaded.addAll(audios);
                loaded.addAll(videos);
                // what is set to 0, but the handler does not check it; each message is treated as
                // a finished load.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = loaded;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so the handler uses the main
     * looper and its handleMessage may touch views.
     */
    public MessageHandler handler = new MessageHandler(this);


    public static class MessageHandler extends Handler {
        private VideoListActivity activity;

        public MessageHandler(VideoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // The loaded list becomes the activity's items, so updateEmptyState afterwards checks
            // the new count. The adapter is then set on the RecyclerView again.
            activity.items = (List<Object>) msg.obj;
            activity.adapter.setItems(activity.items);
            activity.updateEmptyState();
            activity.recyclerView.setAdapter(activity.adapter);
        }
    }

    //===================Start 初始化===================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        // Kept so updateEmptyState can show or hide delete-all later. Until this runs the field is
        // null, which is why updateEmptyState checks it. The call below applies the current item
        // count to the new menu item.
        deleteAllItem = menu.findItem(R.id.action_deleteall);
        updateEmptyState();
        menu.findItem(R.id.action_deleteall).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final DefaultDialog dialog = new DefaultDialog(VideoListActivity.this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.ifdeleteall);
                dialog.setOkButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApp.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Deletes by adapter position, one item at a time. Each delete has
                                // its own try, so one failure is logged and the rest still run,
                                // and a single reload follows.
                                for (int i = 0; i < adapter.getItemCount(); i++) {
                                    try {
                                        // Anything that is not a Video is cast to Audio, since
                                        // loadMedia puts only these two types in the list.
                                        if (adapter.getItemAt(i) instanceof Video) {
                                            StorageUtils.deleteUri(((Video) adapter.getItemAt(i)).getUri(),
                                                    VideoListActivity.this);
                                        } else {
                                            StorageUtils.deleteUri(((Audio) adapter.getItemAt(i)).getUri(),
                                                    VideoListActivity.this);

                                        }
                                    } catch (Exception e) {
                                        LogUtils.d("VideolistActivity Exception:" + e);
                                    }
                                }
                                loadMedia();
                            }
                        });
                    }
                });
                dialog.setCancelButton(R.string.cancel, null);
                dialog.show();
                // Returning false does not consume the click, so the normal menu handling still
                // runs after the dialog is shown.
                return false;
            }
        });
        MenuItem adMenuItem = menu.findItem(R.id.action_ad);
        // The ad item starts hidden; showFloatAd makes it visible only when a "float_button"
        // strategy exists and its isShow is true.
        adMenuItem.setVisible(false);
        showFloatAd(adMenuItem);
        return super.onCreateOptionsMenu(menu);
    }

    private void showFloatAd(MenuItem menuItem) {
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("float_button");
        if (adStrategy == null || !adStrategy.isShow()) {
            return;
        }

        final RelativeLayout relativeLayout = new RelativeLayout(this);
        // The ad frame is 50 by 40 dp with 5 dp of side padding, each converted to pixels with
        // dp2px. It becomes the menu item's action view before AdBinder fills it.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                DensityUtil.dp2px(this, 50.0F), DensityUtil.dp2px(this, 40.0F)
        );
        relativeLayout.setPadding(DensityUtil.dp2px(this, 5.0F), 0, DensityUtil.dp2px(this, 5.0F), 0);
        relativeLayout.setLayoutParams(params);
        menuItem.setActionView(relativeLayout);
        menuItem.setVisible(true);
        relativeLayout.setVisibility(View.VISIBLE);
        AdBinder.with(adStrategy).into(relativeLayout);
    }

    /**
     * View的初始化
     */
    private void initViews() {
        emptyImage = findViewById(R.id.img_nopic);
        toolbar = findViewById(R.id.toolbar_gallery);
        toolbar.setTitle(R.string.mymovie);
        toolbar.setTitleTextColor(Color.WHITE);//设置标题颜色
        toolbar.setNavigationIcon(R.drawable.icon_back);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recycle_gallery);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * RecyclerView的初始化
     * adapter初始化
     */
    private void setupAdapter() {
        //创建并设置实例
        adapter = new GalleryVideoAdapter(VideoListActivity.this);
        adapter.setItemClickListener(new GalleryVideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(VideoListActivity.this, VideoPlayerActivity.class);
                // Audio and video both open VideoPlayerActivity, with the item's Uri as the data
                // and its title in the "VIDEO_NAME" extra.
                if (adapter.getItemAt(position) instanceof Audio) {
                    Audio audio = (Audio) adapter.getItemAt(position);
                    intent.setData(audio.getUri());
                    intent.putExtra("VIDEO_NAME", audio.getTitle());
                } else {
                    Video item = (Video) adapter.getItemAt(position);
                    intent.setData(item.getUri());
                    intent.putExtra("VIDEO_NAME", item.getTitle());
                }
                startActivity(intent);
            }

        });

        adapter.setShareListener(new GalleryVideoAdapter.ShareListener() {
            @Override
            public void onShare(int position) {

                // Audio is shared with an ACTION_SEND intent that carries the file as a stream
                // plus share text holding the app store URL. The chooser is titled with the file's
                // name from getOpenableInfo.
                if (adapter.getItemAt(position) instanceof Audio) {
                    Audio audio = (Audio) adapter.getItemAt(position);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_STREAM, audio.getUri());
                    intent.putExtra(Intent.EXTRA_TEXT,
                            getResources().getString(R.string.share_content,
                                    MarketUtils.getAppStoreUrl(VideoListActivity.this)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, StorageUtils.getOpenableInfo(audio.getUri(), VideoListActivity.this).getName()));
                } else {
                    // Video sharing goes through MediaUtils.shareMedia instead.
                    MediaUtils.shareMedia(((Video) adapter.getItemAt(position)).getUri(), null, MediaUtils.TYPE_VIDEO, VideoListActivity.this);
                }

            }

        });

        adapter.setDeleteListener(new GalleryVideoAdapter.DeleteListener() {

            @Override
            public void onDelete(final int position) {
                // Read now, on the main thread, and captured by the closures below.
                final Object item = adapter.getItemAt(position);
                final DefaultDialog dialog = new DefaultDialog(VideoListActivity.this);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.ifdelete);
                dialog.setOkButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApp.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The item was looked up by position when delete was tapped, so a
                                // reload before the confirmation does not change it.
                                if (item instanceof Audio) {
                                    StorageUtils.deleteUri(((Audio) item).getUri(), VideoListActivity.this);
                                } else {
                                    StorageUtils.deleteUri(((Video) item).getUri(), VideoListActivity.this);
                                }
                                // Reloads after the delete, so the adapter and the empty state
                                // follow the new contents.
                                loadMedia();
                            }
                        });
                    }
                });
                dialog.setCancelButton(R.string.cancel, null);
                dialog.show();
            }

        });


        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The manager is set before the adapter so the list can be laid out as soon as items
        // arrive.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //===================End 初始化===================


    /**
     * 根据媒体文件总数更改状态
     */
    public void updateEmptyState() {
        // An empty list hides delete-all and shows the empty image; any item at all does the
        // reverse.
        if (items.size() == 0) {
            if (deleteAllItem != null)
                deleteAllItem.setVisible(false);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            if (deleteAllItem != null)
                deleteAllItem.setVisible(true);
            emptyImage.setVisibility(View.GONE);
        }
    }

}
