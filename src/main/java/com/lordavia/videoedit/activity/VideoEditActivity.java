/*
 * Screen for editing one video, opened with that video's Uri as the intent data: it plays the
 * video through a filtered GL surface, lets the user pick a time window on a range bar, add or
 * remove up to two music tracks, choose a GPU filter, and export the result. onCreate runs
 * initViews, initVideo and bindListeners in that order, because each step uses objects the
 * previous one created. A single MediaPlayer is shared by the surface view, the AudioTrackManager,
 * the volume adapter and the volume dialog, and the window bounds startMs and endMs are read by
 * seeking, progress display and export alike. While playing, a Handler tick loop refreshes the
 * progress bar and stops playback at the window end. Export mixes audio on a background executor,
 * optionally re-encodes with the chosen filter, then opens the result in VideoPlayerActivity.
 */
package com.lordavia.videoedit.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.ad.util.DensityUtil;
import com.lordavia.common.LogUtils;
import com.lordavia.common.MyApp;
import com.lordavia.common.TimeFormatter;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.entry.OpenableInfo;
import com.lordavia.common.util.StorageUtils;
import com.lordavia.common.widget.DefaultDialog;
import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoedit.VideoEditUtils;
import com.lordavia.videoedit.adapter.FilterCoverAdapter;
import com.lordavia.videoedit.adapter.MusicTrackAdapter;
import com.lordavia.videoedit.adapter.VolumeAdapter;
import com.lordavia.videoedit.audio.AudioTrackManager;
import com.lordavia.videoedit.audio.MusicTrack;
import com.lordavia.videoedit.audio.exception.AudioTrackException;
import com.lordavia.videoedit.dialog.ActivityCallbacks;
import com.lordavia.videoedit.dialog.ComposingDialog;
import com.lordavia.videoedit.dialog.FileNameDialog;
import com.lordavia.videoedit.dialog.VolumeDialog;
import com.lordavia.videoedit.filter.PassThroughFilter;
import com.lordavia.videoedit.listener.RangeSeekBarListener;
import com.lordavia.videoedit.media.AudioMixer;
import com.lordavia.videoedit.processor.VideoFilterProcessor;
import com.lordavia.videoedit.view.RangeSeekBarView;
import com.lordavia.videoedit.view.Thumb;
import com.lordavia.videoedit.view.TimeLineView;
import com.lordavia.videoedit.view.VideoSurfaceView;
import com.lordavia.videoformatconversion.util.CameraFilters;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import jp.co.cyberagent.android.gpuimage.b.FilterFactory;
import jp.co.cyberagent.android.gpuimage.b.FilterFactory.FilterType;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class VideoEditActivity extends BaseActivity implements View.OnClickListener,
		FilterCoverAdapter.OnItemSelectListener, ActivityCallbacks.Callback, FileNameDialog.OnFileNameListener {

	private static final String TAG = "VideoEditActivity";
	public static final String EXTRA_FILEPATH_EDIT = "filepath_edit";
	/**
	 * What of progress messages; posting it starts the playback tick loop, and removing it is how
	 * pause, seek and range changes stop that loop.
	 */
	private static final int MSG_PROGRESS_TICK = 2;

	private String defaultVideoPath = "/storage/emulated/0/Chris Medina - What are words_baofeng.mp4";
	private final String musicVideoPath = "/storage/emulated/0/1510197896791addmusic.mp4";
	/**
	 * Reassigned before use by shareVideo (default name in the output dir) and by
	 * onFileNameConfirmed (temp mix target in the temp dir), so the initial value is only a
	 * fallback.
	 */
	private String outputPath = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + "addmusic.mp4";
	private Uri videoUri;//视频的uri

	private TextView currentDurationText;//当前进度时间显示
	private TextView totalDurationText;//视频总时间显示
	private ImageButton playControlButton;//播放控制按钮
	private ImageButton musicControlButton;//背景音乐音量控制
	private ImageButton shareButton;//分享按钮
	private ImageButton filterButton;//滤镜按钮
	private ImageButton closeFilterButton;//收起按钮
	private ImageButton volumeCloseButton;//收起音量按钮
	private ImageButton addMusicButton;//添加音乐
	private LinearLayout musicAndFilterLayout;//配乐和滤镜布局
	private RecyclerView coverRecycler;//滤镜的显示列表
	private RecyclerView musicRecycler;//音乐的显示列表
	private RecyclerView volumeRecycler;
	private SeekBar videoSeekBar;//整个视频长度
	private RangeSeekBarView rangeSeekBar;//截取视频的显示
	private TextView timeHintText;//提示视频时间的
	private TextView sizeText;//视频大小显示
	private TextView selectionTimeText;//显示截取的总时间
	private TextView timeText; //显示视频总的时间
	private TimeLineView timeLineView;
	private Toolbar toolbar;

	private RelativeLayout videoContainer;
	private VideoSurfaceView videoSurfaceView;
	private ImageView playIcon;
	/**
	 * Created in initViews and shared with AudioTrackManager, VideoSurfaceView, VolumeAdapter and
	 * VolumeDialog; it is released only in onDestroy.
	 */
	private MediaPlayer mediaPlayer;//视频播放器
	/**
	 * Plays the added music tracks alongside the video; every play, pause and seek on mediaPlayer
	 * is mirrored here so both stay aligned.
	 */
	private AudioTrackManager audioTrackManager;
	private MusicTrackAdapter musicAdapter;
	private VolumeAdapter volumeAdapter;
	private FilterCoverAdapter coverAdapter;
	private RelativeLayout volumeAddContainer;//添加音轨的容器;
	private long seekStartMs;
	/**
	 * Default window length in ms; resetSelection centres a window of this length in the video
	 * when the video is at least this long.
	 */
	private int clipLengthMs;//裁剪后的视频的长度


	/**
	 * Stays 0 until layoutVideo reads the duration from the prepared player; the range bar's
	 * percentages are converted to ms against it.
	 */
	private int videoDurationMs = 0;//视频长度

	/**
	 * Selected window in ms of the source video; startMs is the zero point of the seek bar and
	 * time label, and both bounds are handed to AudioMixer on export.
	 */
	private int startMs = 0;
	private int endMs = 0;
	/**
	 * Also given to timeLineView, so the same handler receives both progress ticks and timeline
	 * redraw requests.
	 */
	private final PlaybackHandler playbackHandler = new PlaybackHandler(this);

	private GPUImageFilter currentGpuFilter;
	/**
	 * Kept in step with currentGpuFilter by switchFilter; export reads only this field to decide
	 * whether a filter pass is needed.
	 */
	private FilterType filterType = FilterType.NORMAL;
	/**
	 * Rotation in degrees as text, taken from the video metadata in initVideo; "90" and "270" make
	 * the surface swap its output width and height.
	 */
	private String rotation = "0";

	@Override
	protected void onPause() {
		// Pauses music together with video so they are not left out of step, and shows the play
		// overlay so the user can resume.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			audioTrackManager.pause();
		}
		playIcon.setVisibility(View.VISIBLE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the player and audio tracks, then empties the temp and output video directories
		// used while composing.
		mediaPlayer.stop();
		mediaPlayer.release();
		audioTrackManager.release();
		com.lordavia.videoedit.media.StorageUtils.deleteRecursively(StorageUtils.getTempVideoDir(this));
		com.lordavia.videoedit.media.StorageUtils.deleteRecursively(StorageUtils.getOutputVideoDir(this));
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open volume panel first, then an open filter panel, and only with both
		// closed asks whether to leave without finishing.
		if (volumeRecycler.getVisibility() == View.VISIBLE) {
			toggleVolumePanel(volumeRecycler);
			return;
		}

		if (coverRecycler.getVisibility() == View.VISIBLE) {
			toggleFilterPanel(coverRecycler);
			return;
		}

		final DefaultDialog dialog = new DefaultDialog(this);
		dialog.setTitle(getString(R.string.exitnofinish));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOkButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		dialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * 控件显示隐藏
	 *
	 * @param viewobject
	 */
	public void toggleFade(final View viewobject) {
		// Fades a view out over 300 ms and marks it GONE when the fade ends, or fades a GONE view
		// back in.
		if (viewobject.getVisibility() == View.VISIBLE) {
			ObjectAnimator hideanimator = ObjectAnimator.ofFloat(viewobject, "alpha", 1f, 0f);
			hideanimator.setDuration(300);
			hideanimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					viewobject.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			hideanimator.start();


		} else if (viewobject.getVisibility() == View.GONE) {
			// Only GONE views are faded in; an INVISIBLE view matches neither branch and is left
			// unchanged.
			ObjectAnimator showanimtion = ObjectAnimator.ofFloat(viewobject, "alpha", 0f, 1f);
			showanimtion.setDuration(300);
			showanimtion.setInterpolator(new AccelerateInterpolator());
			showanimtion.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					// The view must be VISIBLE when the animation starts, otherwise the alpha
					// change from 0 to 1 would not be seen.
					viewobject.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animator) {

				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			showanimtion.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoUri = getIntent().getData();

		// Lays content out under a transparent status bar on Lollipop and later, and falls back to
		// a translucent status bar on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}


		// The layout must be inflated before initViews looks up views, and initViews creates the
		// player and adapters that initVideo and bindListeners then use.
		setContentView(R.layout.activity_video_edit);
		initViews();
		initVideo();
		bindListeners();
		loadAds();
	}

	/**
	 * Loads a banner into the lvAds container through the BaseActivity helper.
	 */
	private void loadAds() {
		loadBannerAd((ViewGroup) findViewById(R.id.lvAds));
	}

	/**
	 * 播放控件显示隐藏动画
	 *
	 * @param viewobject
	 */
	public void toggleFilterPanel(final View viewobject) {

		// Slides the filter list down by its own height to hide it, or up from that offset to show
		// it; the close button moves with it and the music and filter buttons swap in and out.
		if (viewobject.getVisibility() == View.VISIBLE) {
			ObjectAnimator hideanimator = ObjectAnimator.ofFloat(viewobject, "translationY", 0, viewobject.getHeight());
			// The close button sits above the list, so it must travel its own height plus the
			// list's height to leave the screen together with it.
			final ObjectAnimator slidedownanimator = ObjectAnimator.ofFloat(closeFilterButton, "translationY", 0, closeFilterButton.getHeight() + viewobject.getHeight());
			hideanimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					slidedownanimator.start();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Only after the slide finishes are the list and button removed and the music
					// and filter row restored, so the row does not overlap the moving list.
					viewobject.setVisibility(View.GONE);
					closeFilterButton.setVisibility(View.GONE);
					musicAndFilterLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			hideanimator.start();
		} else {
			ObjectAnimator showanimtion = ObjectAnimator.ofFloat(viewobject, "translationY", viewobject.getHeight(), 0);
			final ObjectAnimator slideupanimator = ObjectAnimator.ofFloat(closeFilterButton, "translationY", viewobject.getHeight() + closeFilterButton.getHeight(), 0);

			showanimtion.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Net effect on start: the list is shown, the music and filter row hidden, and
					// the close button kept GONE until onAnimationEnd shows it.
					closeFilterButton.setVisibility(View.VISIBLE);
					viewobject.setVisibility(View.VISIBLE);
					closeFilterButton.setVisibility(View.GONE);
					musicAndFilterLayout.setVisibility(View.GONE);
					slideupanimator.start();

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					closeFilterButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			showanimtion.start();

		}
	}

	/**
	 * 音量控制隐藏隐藏
	 *
	 * @param viewobject
	 */
	public void toggleVolumePanel(final View viewobject) {

		// Same slide as toggleFilterPanel for the volume list, moving the add-music container
		// along and swapping the progress row and the music and filter row.
		if (viewobject.getVisibility() == View.VISIBLE) {
			ObjectAnimator hideanimator = ObjectAnimator.ofFloat(viewobject, "translationY", 0, viewobject.getHeight());
			final ObjectAnimator slidedownanimator = ObjectAnimator.ofFloat(volumeAddContainer, "translationY", 0, viewobject.getHeight() + volumeAddContainer.getHeight());
			hideanimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					slidedownanimator.start();

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					volumeAddContainer.setVisibility(View.GONE);
					viewobject.setVisibility(View.GONE);
					musicAndFilterLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.rl_control_progress).setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			hideanimator.start();
		} else {
			ObjectAnimator showanimtion = ObjectAnimator.ofFloat(viewobject, "translationY", viewobject.getHeight(), 0);
			final ObjectAnimator slideupanimator = ObjectAnimator.ofFloat(volumeAddContainer, "translationY", volumeAddContainer.getHeight() + viewobject.getHeight(), 0);
			showanimtion.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					volumeAddContainer.setVisibility(View.VISIBLE);
					viewobject.setVisibility(View.VISIBLE);
					slideupanimator.start();
					// The progress row is hidden while the volume panel is open and restored when
					// it closes.
					findViewById(R.id.rl_control_progress).setVisibility(View.GONE);
					musicAndFilterLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					volumeCloseButton.setVisibility(View.VISIBLE);
					addMusicButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			showanimtion.start();
		}
	}

	//	滑动音量控制

	private void bindListeners() {
		// Every button click goes to onClick, and the seek bar, range bar and both adapters get
		// their listeners here; it must run after initViews has created the adapters.
		closeFilterButton.setOnClickListener(this);
		volumeCloseButton.setOnClickListener(this);
		addMusicButton.setOnClickListener(this);
		videoContainer.setOnClickListener(this);
		playIcon.setOnClickListener(this);
		playControlButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		musicControlButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		coverAdapter.setOnItemSelectListener(this);
		// Touching the seek bar pauses playback; releasing it seeks to the chosen point and
		// resumes in onSeekStop.
		videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				onSeekProgress(progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				pausePlayback();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				onSeekStop(seekBar);
			}
		});

		// currentThumb selects which bound moves and newValue is the thumb position in percent;
		// the time hint fades in on the first move and fades out when the touch ends.
		rangeSeekBar.setOnRangeListener(new RangeSeekBarListener() {
			@Override
			public void onStartTouch(RangeSeekBarView view, int currentThumb, float newValue) {
				//开始滑动
				LogUtils.d(TAG, "onCreate: ");
			}

			@Override
			public void onProgressChanged(RangeSeekBarView view, int currentThumb, float newValue) {
				//正在滑动 currentThumb  = 0:left thumb; 1:right thumb
				VideoEditActivity.this.onRangeChanged(currentThumb, newValue);
				// toggleFade is called only while the hint is GONE, so repeated move events do not
				// start a fade-in again.
				if (timeHintText.getVisibility() == View.GONE) {
					toggleFade(timeHintText);
				}
				LogUtils.d(TAG, "onSeek: ");
			}

			@Override
			public void onStopTouch(RangeSeekBarView view, int currentThumb, float newValue) {
				LogUtils.d(TAG, "onSeekStart: ");
				toggleFade(timeHintText);
			}

			@Override
			public void onRangeChanged(RangeSeekBarView view, int currentThumb, float newValue) {
				LogUtils.d(TAG, "onSeekStop: ");
				toggleFade(timeHintText);
				// A changed range stops the progress loop so it does not keep reporting positions
				// from the old window.
				cancelProgressMessage();

			}
		});
		musicAdapter.setOnMusicTrackListener(new MusicTrackAdapter.MusicTrackListener() {
			@Override
			public void onMusicClick(int position) {
				LogUtils.d("selectaudio" + position);
				// The dialog gets the shared player, track manager and video Uri so its volume
				// changes apply to live playback.
				VolumeDialog volumeDialog = new VolumeDialog();
				volumeDialog.setup(mediaPlayer, audioTrackManager, videoUri);
				volumeDialog.setCancelable(true);
				volumeDialog.show(getFragmentManager(), "volumecontrol");

			}
		});
		volumeAdapter.setOnVolumeClickListener(new VolumeAdapter.OnVolumeClickListener() {
			@Override
			public void onVolumeClick(int position) {
				// Row 0 is the video's own sound; tapping it toggles the manager's volume between
				// 0 and 0.3.
				if (position == 0) {
					//原视频音量
					if (audioTrackManager.getVolume() == 0) {
						audioTrackManager.setVolume(0.3f);
					} else {
						audioTrackManager.setVolume(0);
					}
					volumeAdapter.notifyDataSetChanged();
				} else {
					//配乐音量
					audioTrackManager.getTracks().get(position - 1).stop();
					audioTrackManager.getTracks().get(position - 1).release();
					audioTrackManager.getTracks().remove(position - 1);
					volumeAdapter.notifyDataSetChanged();
					musicAdapter.notifyDataSetChanged();
					// Rewinds both players to startMs so the remaining tracks restart in step with
					// the video.
					resetPlayback();

				}
			}
		});

		volumeAdapter.setOnVolumeSelectListener(new VolumeAdapter.OnVolumeSelectListener() {
			@Override
			public void onVolumeSelect(int position) {

			}
		});
	}


	private void initViews() {
		// Looks up the views, builds the three lists and creates the player and track manager; the
		// back arrow finishes without the exit prompt that onBackPressed shows.
		toolbar = (Toolbar) findViewById(R.id.toolbar_videoedit);
		toolbar.setNavigationIcon(R.drawable.icon_back);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		musicAndFilterLayout = (LinearLayout) findViewById(R.id.ll_musicandfliter);
		closeFilterButton = (ImageButton) findViewById(R.id.mbtn_recycle_close);
		volumeCloseButton = (ImageButton) findViewById(R.id.mbtn_recycle_volume_close);
		addMusicButton = (ImageButton) findViewById(R.id.mbtn_edit_addmuic);
		playIcon = (ImageView) findViewById(R.id.mbtn_editvideo_play);
		playControlButton = (ImageButton) findViewById(R.id.mbtn_videocontrol);
		videoContainer = (RelativeLayout) findViewById(R.id.fl_videocontainer);
		rangeSeekBar = (RangeSeekBarView) findViewById(R.id.timeLineBar);
		timeLineView = (TimeLineView) findViewById(R.id.timeLineView);
		// Lets the timeline post its redraw messages through the activity's handler, which
		// invalidates it on the UI thread.
		timeLineView.setHandler(playbackHandler);
		sizeText = (TextView) findViewById(R.id.textSize);
		selectionTimeText = (TextView) findViewById(R.id.textTimeSelection);
		timeText = (TextView) findViewById(R.id.textTime);
		musicControlButton = (ImageButton) findViewById(R.id.btn_musiccontrol);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		filterButton = (ImageButton) findViewById(R.id.btn_addfliter);
		coverRecycler = (RecyclerView) findViewById(R.id.recycle_cover);
		musicRecycler = (RecyclerView) findViewById(R.id.recycle_musiclist);

//init TimelineView
		layoutTimeline();

//        init cover recyclerview

		coverAdapter = new FilterCoverAdapter(this);
		LinearLayoutManager coverLayoutManager = new LinearLayoutManager(this);
		coverLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		coverLayoutManager.setSmoothScrollbarEnabled(false);
		coverRecycler.setLayoutManager(coverLayoutManager);
		coverRecycler.setAdapter(coverAdapter);
		coverRecycler.setVisibility(View.GONE);

//        init music selection recy
		mediaPlayer = new MediaPlayer();
		// The player must exist before the track manager, and the music adapter shows the
		// manager's track list.
		audioTrackManager = new AudioTrackManager(this, mediaPlayer, videoUri);
		musicAdapter = new MusicTrackAdapter(this, audioTrackManager.getTracks());
		LinearLayoutManager musicLayoutManager = new LinearLayoutManager(this);
		musicLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		musicLayoutManager.setSmoothScrollbarEnabled(false);
		musicRecycler.setLayoutManager(musicLayoutManager);
		musicRecycler.setAdapter(musicAdapter);

//        init video seekbar
		videoSeekBar = (SeekBar) findViewById(R.id.seekbar_video);
		currentDurationText = (TextView) findViewById(R.id.tv_videocurduration);
		totalDurationText = (TextView) findViewById(R.id.tv_videoduration);

//        init volume contrl
		volumeRecycler = (RecyclerView) findViewById(R.id.recycle_volumecontrol);
		volumeAdapter = new VolumeAdapter(this, audioTrackManager, mediaPlayer, videoUri);
		// Vertical scrolling is turned off for the volume list.
		LinearLayoutManager volumeLayoutManager = new LinearLayoutManager(this) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		volumeLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		volumeLayoutManager.setSmoothScrollbarEnabled(false);
		volumeRecycler.setLayoutManager(volumeLayoutManager);
		volumeRecycler.setAdapter(volumeAdapter);
		volumeAddContainer = (RelativeLayout) findViewById(R.id.rl_volume_addcontainer);
		timeHintText = (TextView) findViewById(R.id.tv_videotime);
	}

	/**
	 * Filter table indexed by switchFilter; the type passed from the filter list is used as the
	 * index.
	 */
	CameraFilters.CameraFilter[] filters = CameraFilters.getFilters();

	private void switchFilter(int position) {
		// Position -1 means the normal filter; any other value indexes filters. filterType is
		// what composing later reads.
		if (position == -1) {
			currentGpuFilter = FilterFactory.createFilter(FilterType.NORMAL);
			filterType = FilterType.NORMAL;
			LogUtils.d(TAG, "switchFilterTo: normal");
		} else {
			CameraFilters.CameraFilter filter = filters[position];
			currentGpuFilter = FilterFactory.createFilter(filter.filterType);
			LogUtils.d(TAG, "switchFilterTo: type : " + filter.filterType.toString());
			filterType = filter.filterType;
		}
		// The chosen filter is placed after a PassThroughFilter in a group, and the group replaces
		// whatever filter the surface was drawing with.
		GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
		filterGroup.addFilter(new PassThroughFilter());
		filterGroup.addFilter(currentGpuFilter);
		videoSurfaceView.setFilter(filterGroup);
	}

	/**
	 * Set in onPrepared; keeps onReady from resetting and re-preparing the player if the surface
	 * is created again later.
	 */
	private boolean videoPrepared = false;

	private void initVideo() {

		// Shown until the video is ready; it cannot be closed by touching outside.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(com.lordavia.core.R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog closes in onPrepared, or with the editor when the video cannot be prepared.
		progressDialog.show();


//设置Video旋转角度和宽，高
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		String extractedRotation = "";
		try {
			// Reads rotation metadata before the surface is built, since VideoSurfaceView takes
			// the rotation in its constructor.
			retriever.setDataSource(this, videoUri);
			extractedRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			rotation = extractedRotation;
			Log.d(TAG, "initVideo: " + rotation.toString());
		} catch (Exception ex) {
			// A Uri that cannot be read finishes the screen and tells the user the video could not
			// be opened; the rest of this method still runs.
			finish();
			Toast.makeText(this, R.string.movieopenfailed, Toast.LENGTH_SHORT).show();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}

		LogUtils.d(TAG, "initVideo: rolation : " + extractedRotation);
		// The timeline is given the video Uri.
		timeLineView.setVideo(videoUri);

		// Preparing waits for the GL surface: the player gets its data source only in onReady.
		videoSurfaceView = new VideoSurfaceView(this, mediaPlayer, rotation);
		videoSurfaceView.setSurfaceCreatedListener(new VideoSurfaceView.SurfaceCreatedListener() {
			@Override
			public void onReady() {
				LogUtils.d(TAG, "onsurfacecreate: ");
				// videoPrepared is true only after onPrepared has run.
				if (videoPrepared) {
					return;
				}
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(VideoEditActivity.this, videoUri);
					mediaPlayer.prepare();
					// With rotation 90 or 270 width and height are swapped, so a 1920x1080 stream
					// with rotation 90 gives a 1080x1920 output.
					if (rotation.equals("90") || rotation.equals("270")) {
						videoSurfaceView.setOutputSize(mediaPlayer.getVideoHeight(), mediaPlayer.getVideoWidth());
					} else {
						videoSurfaceView.setOutputSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
					}
				} catch (IOException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					finish();
					Toast.makeText(VideoEditActivity.this, R.string.movieopenfailed, Toast.LENGTH_SHORT).show();
				}

			}
		});
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The surface is wrapped in the container and added with these parameters; its final size
		// is set later by layoutVideo.
		layoutParams.addRule(RelativeLayout.END_OF);
		videoSurfaceView.setLayoutParams(layoutParams);
		videoContainer.addView(videoSurfaceView, layoutParams);
		//SeekBar range set
		setClipLength(10);
		// The duration is still 0 here, so resetSelection takes its short-video branch and sets
		// both bounds to 0; layoutVideo runs it again with the real duration.
		resetSelection();
		// Starting volume set on the track manager; row 0 in the volume list toggles between this
		// 0.3 and 0.
		audioTrackManager.setVolume(0.3f);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogUtils.d(TAG, "onPrepared: ");
				// Until a range is picked the seek bar spans the whole video in ms.
				videoSeekBar.setMax(mediaPlayer.getDuration());
				layoutVideo(mp);
				videoPrepared = true;
				progressDialog.dismiss();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the video ends, playback rewinds to startMs and shows the play state.
				resetPlayback();
			}
		});
	}

	private void layoutVideo(MediaPlayer mp) {
		// Fits the surface into the container keeping the video's aspect ratio, then sets the
		// duration, window and labels.
		float videoProportion = (float) mp.getVideoWidth() / mp.getVideoHeight();
		int screenWidth = videoContainer.getWidth();
		int screenHeight = videoContainer.getHeight();
		float screenProportion = (float) screenWidth / screenHeight;

		ViewGroup.LayoutParams lp = videoSurfaceView.getLayoutParams();

		// Example: a 1920x1080 video (1.78) in a 1080x1500 container (0.72) is wider, so it gets
		// width 1080 and height 1080 / 1.78 = 607.
		if (videoProportion > screenProportion) {
			lp.width = screenWidth;
			lp.height = (int) (screenWidth / videoProportion);
		} else {
			lp.width = (int) (videoProportion * screenHeight);
			lp.height = screenHeight;
		}

		// endMs is first set to the full duration, but resetSelection below replaces both bounds.
		endMs = mp.getDuration();
		playIcon.setVisibility(View.VISIBLE);
		videoDurationMs = mp.getDuration();
		resetSelection();
		updateDurationText();
		updateCurrentTime(0);
	}

	/**
	 * 滑动时间长度
	 *
	 * @param currentThumb
	 * @param newValue
	 */
	private void onRangeChanged(int currentThumb, float newValue) {
		// Moves one bound of the window to a percentage of the duration, rewinds both players to
		// startMs and resizes the seek bar to the window length.
		switch (currentThumb) {
			case Thumb.INDEX_LEFT:
				// newValue is a percent, so 25.5 on a 60000 ms video gives startMs = 15300.
				startMs = (int) (videoDurationMs * newValue / 100);
				mediaPlayer.seekTo(startMs);
				audioTrackManager.seekTo(startMs);
				videoSeekBar.setMax(endMs - startMs);
				break;
			case Thumb.INDEX_RIGHT:
				endMs = (int) (videoDurationMs * newValue / 100);
				// Moving the right thumb still seeks to startMs, so playback always restarts from
				// the beginning of the window.
				mediaPlayer.seekTo(startMs);
				audioTrackManager.seekTo(startMs);
				videoSeekBar.setMax(endMs - startMs);
				break;
		}

		timeHintText.setText(VideoEditUtils.formatRange(startMs
				, endMs));
		updateSeekBar(startMs);
		updateDurationText();

	}

	//    取消更新进度条
	private void cancelProgressMessage() {

		// Drops pending ticks so the progress loop stops until playback restarts.
		playbackHandler.removeMessages(MSG_PROGRESS_TICK);

	}

	//   更新总进度和时间
	private void updateDurationText() {
		// Shows the window length, for example a 25000 to 35000 ms window shows formatHms(10000).
		totalDurationText.setText(TimeFormatter. formatHms(endMs - startMs));

	}

	//    拖动进度
	private void onSeekProgress(int progress, boolean fromUser) {
		// Only user drags change the time label; programmatic progress changes leave it alone.
		// The progress counts from the clip start, so startMs is added back.
		if (fromUser) {
			updateCurrentTime(progress + startMs);
		}
	}

	//    设置视频裁剪长度
	public void setClipLength(int clipLengthSec) {
		// Converts seconds to ms: 10 gives 10000.
		clipLengthMs = clipLengthSec * 1000;
	}

	//   处理拖动
	private void resetSelection() {
		// Centres the clip length in the video: a 60000 ms video with a 10000 ms clip gives 25000
		// to 35000 ms and thumbs at 41 and 58 percent after integer division.
		if (videoDurationMs >= clipLengthMs) {
			startMs = videoDurationMs / 2 - clipLengthMs / 2;
			endMs = videoDurationMs / 2 + clipLengthMs / 2;
			rangeSeekBar.setThumbProgress(Thumb.INDEX_LEFT, startMs * 100 / videoDurationMs);
			rangeSeekBar.setThumbProgress(Thumb.INDEX_RIGHT, endMs * 100 / videoDurationMs);
		} else {
			// A video shorter than the clip length is selected whole, and the thumb positions are
			// not set in this branch.
			startMs = 0;
			endMs = videoDurationMs;
		}
		timeHintText.setText(VideoEditUtils.formatRange(startMs
				, endMs));
		updateSeekBar(startMs);
		// Rewinds the player to the new start and resets the range bar.
		mediaPlayer.seekTo(startMs);
		rangeSeekBar.reset();
	}

	//    暂停播放
	private void pausePlayback() {
		// Ticks are removed first so a queued tick cannot refresh the progress after the pause.
		playbackHandler.removeMessages(MSG_PROGRESS_TICK);
		mediaPlayer.pause();
		audioTrackManager.pause();
		playIcon.setVisibility(View.VISIBLE);
		updateProgressUi(false);
	}

	//  开始播放
	private void onSeekStop(@NonNull SeekBar seekBar) {
		// Restarts the tick loop, then resumes both players from the released position.
		playbackHandler.sendEmptyMessage(MSG_PROGRESS_TICK);
		int progress = seekBar.getProgress();
		// Seek bar progress counts from the window start, so progress 4000 with startMs 25000
		// seeks to 29000.
		progress = progress + startMs;
		mediaPlayer.seekTo(progress);
		mediaPlayer.start();

		playControlButton.setImageResource(R.drawable.ic_pause);
		LogUtils.d(TAG, "onPlayerIndicatorSeekStop: " + this.startMs);
		audioTrackManager.start(progress);
		playIcon.setVisibility(View.INVISIBLE);
		updateCurrentTime(progress);
		updateProgressUi(true);
	}

	private void updateProgressUi(boolean withVideo) {

		// With withVideo false the position is read but nothing is changed; with true the seek bar
		// is set and the position checked against the window end in updateProgress.
		int currentPosition = mediaPlayer.getCurrentPosition();
		if (withVideo) {
			videoSeekBar.setProgress(currentPosition - startMs / endMs
					- startMs);
			updateProgress(currentPosition);
		}


	}

	//更新视频进度
	private void updateProgress(int position) {

		// Compares the position with endMs: at or past it playback stops and rewinds to startMs,
		// which keeps playback inside the window.
		if (mediaPlayer == null) {
			return;
		}
		if (position >= endMs) {
			playbackHandler.removeMessages(MSG_PROGRESS_TICK);
			resetPlayback();
			playIcon.setVisibility(View.VISIBLE);
		} else {
			updateCurrentTime(position);
		}
	}

	/**
	 * Handles timeline redraw messages and progress ticks on the main thread.
	 */
	private static class PlaybackHandler extends Handler {

		@NonNull
		private final WeakReference<VideoEditActivity> activityRef;

		PlaybackHandler(VideoEditActivity activity) {
			super();
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// 1 redraws the timeline, every other message updates the playback progress
			if (msg.what != TimeLineView.MSG_REDRAW) {
				activityRef.get().updateProgressUi(true);
				// Ticks repeat every 10 ms only while the player is playing; after a pause or stop
				// the loop ends on its own.
				if (activityRef.get().mediaPlayer.isPlaying()) {
					sendEmptyMessageDelayed(0, 10);
				}
				return;
			}
			// Redraw requests come from the timeline view, which was given this handler in
			// initViews.
			activityRef.get().timeLineView.invalidate();
		}
	}

	private void updateCurrentTime(int position) {
		// The label shows time since the window start; positions before startMs show zero.
		if (position >= startMs) {
			currentDurationText.setText(TimeFormatter.formatHms(position - startMs));
			LogUtils.d("fanxiang1:" + position);
			LogUtils.d("fanxiang2:" + startMs);
			LogUtils.d("fanxiang3:" + TimeFormatter.formatHms(position-startMs));
		} else {
			currentDurationText.setText(TimeFormatter.formatHms(0L));
		}
	}

	//    重置播放状态
	private void resetPlayback() {
		playControlButton.setImageResource(R.drawable.ic_playvideo);
		// Pauses the video, rewinds video and music to startMs and restores the play state.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		mediaPlayer.seekTo(startMs);
		audioTrackManager.seekTo(startMs);
		audioTrackManager.pause();
		playIcon.setVisibility(View.VISIBLE);
		updateProgressUi(false);
		// Below 100 ms endMs is treated as unset, as before the duration is known, and the seek
		// bar falls back to the player's full duration.
		if (endMs < 100) {
			videoSeekBar.setMax(mediaPlayer.getDuration());
		} else videoSeekBar.setMax(endMs - startMs);
		currentDurationText.setText(TimeFormatter.formatHms(0L));
		videoSeekBar.setProgress(0);
	}

	private void updateSeekBar(int position) {
		// Does nothing until the duration is known; a window of length 0 would make the division
		// fail.
		if (videoDurationMs > 0) {
			final long playbackWindowLength = endMs - startMs;
			// Scales the position within the window to 0 to 1000: with a 25000 to 35000 window,
			// position 30000 gives 5000 * 1000 / 10000 = 500.
			final long scaledPosition = (position - startMs) * 1000L / (
					playbackWindowLength);
			videoSeekBar.setProgress((int) scaledPosition);
		}
	}

	@Override
	public void onItemSelected(int position, int type, boolean backgroundSelected) {
		// If the tapped type is the selected type and the adapter flag is false, the flag is set
		// and the normal filter applied; otherwise the flag is cleared and filter type applied.
		// Tapping type 3 three times gives filter 3, then normal, then filter 3 again.
		if (coverAdapter.getSelectedType() == type && coverAdapter.isSelected() == false) {
			coverAdapter.setSelected(!coverAdapter.isSelected());
			switchFilter(-1);
			LogUtils.d(TAG, "OnSelectItemListener: ==");
		} else {
			LogUtils.d(TAG, "OnSelectItemListener: !=");
			coverAdapter.setSelected(false);
			coverAdapter.setSelectedPosition(position);
			switchFilter(type);
		}
		coverAdapter.notifyDataSetChanged();

	}

	private void layoutTimeline() {
		// Timeline margin is the thumb width plus half the frame height, while the range bar is
		// padded only by half the frame height, so the frames start one thumb width in from each
		// bar edge.
		final int rangeMargin = rangeSeekBar.getThumbs().get(Thumb.INDEX_LEFT).getThumbWidth() + (
				MyApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.frames_video_height)
						/ 2);
		final int padding = MyApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.frames_video_height) / 2;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeLineView
				.getLayoutParams();
		// The top margin of 2.75 dp is converted with the device density.
		lp.setMargins(rangeMargin, DensityUtil.dpToPx(this, 2.75f), rangeMargin, 0);
		timeLineView.setLayoutParams(lp);
		RelativeLayout.LayoutParams seekbarlp = (RelativeLayout.LayoutParams) rangeSeekBar.getLayoutParams();
		seekbarlp.setMargins(padding, 0, padding, 0);
		rangeSeekBar.setLayoutParams(seekbarlp);

	}


	@Override
	public void onFileNameConfirmed(final String newFilePath) {
		// Shows a composing dialog that cannot be cancelled, then does the slow work on the shared
		// executor and posts every result back with runOnUiThread.
		final ComposingDialog composingDialog = new ComposingDialog();
		composingDialog.setCancelable(false);
		composingDialog.show(getFragmentManager(), "compouning");
		// The mixed audio and video first goes to a fresh timestamped file in the temp dir.
		outputPath = StorageUtils.getTempVideoDir(this) + File.separator + System.currentTimeMillis() + ".mp4";
		//合并视频
		MyApp.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String mixedPath = null;
				try {
					// Mixes only the startMs to endMs window with the current tracks; any
					// exception is caught and leaves mixedPath null.
					AudioMixer mixer = new AudioMixer(startMs, endMs, VideoEditActivity.this);
					mixer.setProgressListener(new AudioMixer.MixListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onProgress() {

						}

						@Override
						public void onEnd() {

						}

						@Override
						public void onError() {
							Toast.makeText(VideoEditActivity.this, R.string.compoundfailed, Toast.LENGTH_SHORT).show();
						}
					});
					mixedPath = mixer.mixAudio(audioTrackManager, videoUri, outputPath);
				} catch (AudioTrackException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogUtils.i("ComineMusic s:" + mixedPath);

				// A null path or missing file means mixing failed; the dialog is closed and the
				// user told the movie file is bad.
				if (mixedPath == null || !new File(mixedPath).exists()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							composingDialog.dismiss();
							Toast.makeText(VideoEditActivity.this, R.string.moviefileerror, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}

				final Uri uri;
				final String videoName;
				try {

					// Only a non-normal filter needs a re-encode pass; with the normal filter the
					// mix is already the final video.
					if (FilterType.NORMAL != filterType) {

						final VideoFilterProcessor processor = new VideoFilterProcessor(VideoEditActivity.this);

						processor.setSource(mixedPath);
						processor.setFilterType(filterType);
						// Encodes the mix with the filter into newFilePath, passing the rotation
						// so the output keeps the orientation.
						boolean result = processor.process(newFilePath, rotation, null);
						LogUtils.d("testExtractDecodeEditEncodeMuxAudioVideo success:" + result + ",newfilepath:" + newFilePath);
						if (result && new File(newFilePath).exists()) {
							// Registers the finished file with the media store under the app name;
							// the returned Uri is what the player screen opens.
							uri = com.lordavia.videoedit.media.StorageUtils.addVideoToMediaStore(new File(newFilePath), VideoEditActivity.this, getString(R.string.app_name_common), StorageUtils.getMediaStorePath());
							videoName = new File(newFilePath).getName();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									composingDialog.dismiss();
									Toast.makeText(VideoEditActivity.this, R.string.compoundfailed, Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}

					} else {
						// With the normal filter, the temp mix is moved to newFilePath, the name
						// typed in the dialog, and registered and opened from there.
						new File(mixedPath).renameTo(new File(newFilePath));
						uri = com.lordavia.videoedit.media.StorageUtils.addVideoToMediaStore(new File(newFilePath), VideoEditActivity.this, getString(R.string.app_name_common), StorageUtils.getMediaStorePath());
						videoName = new File(newFilePath).getName();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							composingDialog.dismiss();

							// A null Uri means registration failed, so the user gets a failure
							// message and stays on this screen.
							if (uri != null) {
								// This screen is finished and the player opened with the new Uri
								// and the file name as VIDEO_NAME.
								finish();
								Intent i = new Intent(VideoEditActivity.this, VideoPlayerActivity.class);
								i.setData(uri);
								i.putExtra("VIDEO_NAME", videoName);
								startActivity(i);
							} else {
								Toast.makeText(VideoEditActivity.this, R.string.compoundfailed, Toast.LENGTH_SHORT).show();
							}
						}
					});


				} catch (Throwable e) {
					// Any error during filtering or registration closes the dialog and reports
					// failure on the UI thread.
					LogUtils.e(TAG, "onMenuItemClick: error", e);
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							composingDialog.dismiss();
							Toast.makeText(VideoEditActivity.this, R.string.compoundfailed, Toast.LENGTH_SHORT).show();
						}
					});
				}


			}
		});
	}

	@Override
	public void onClick(View view) {
		// The play overlay, the video area and the control button all toggle play and pause,
		// starting or stopping music and the tick loop together with the video; other ids fall to
		// the switch below.
		if (view.getId() == R.id.mbtn_editvideo_play || view.getId() == R.id.fl_videocontainer || view.getId() == R.id.mbtn_videocontrol) {


			if (mediaPlayer.isPlaying()) {
				playControlButton.setImageResource(R.drawable.ic_playvideo);
				LogUtils.d(TAG, "onClick: pause");
				mediaPlayer.pause();
				audioTrackManager.pause();
				playIcon.setVisibility(View.VISIBLE);
				playbackHandler.removeMessages(MSG_PROGRESS_TICK);

			} else {
				LogUtils.d(TAG, "onClick: play");
				mediaPlayer.start();
				playControlButton.setImageResource(R.drawable.ic_pause);
				audioTrackManager.start(-1);
				playIcon.setVisibility(View.INVISIBLE);
				// Starts the progress loop; it keeps itself going while the player plays.
				playbackHandler.sendEmptyMessage(MSG_PROGRESS_TICK);

			}
		}
		switch (view.getId()) {
			case R.id.btn_addfliter:
//				坐滑动动画显示滤镜列表中
				toggleFilterPanel(coverRecycler);
				break;
			case R.id.btn_musiccontrol:
//				显示音量的控制列表
				toggleVolumePanel(volumeRecycler);
				break;
			case R.id.btn_share:
				shareVideo();
				break;
			case R.id.mbtn_edit_addmuic:
				// At two tracks the picker is not opened and a limit message is shown.
				if (audioTrackManager.getTracks().size() == 2) {
					Toast.makeText(VideoEditActivity.this, R.string.musicnumlimit, Toast.LENGTH_SHORT).show();
					break;
				}
				pickMusic();
				break;
			case R.id.mbtn_recycle_close:
//				关闭显示滤镜的列表
				toggleFilterPanel(coverRecycler);
				break;
			case R.id.mbtn_recycle_volume_close:
//				关闭显示音乐的列表
				toggleVolumePanel(volumeRecycler);
				break;

		}
	}

	//    分享视频
	private void shareVideo() {
		// Windows shorter than 1500 ms cannot be exported.
		if (endMs - startMs < 1500) {
			Toast.makeText(VideoEditActivity.this, R.string.tooshortvideo, Toast.LENGTH_SHORT).show();
		} else {
			FileNameDialog fileNameDialog = new FileNameDialog();
			// The default name offered is a timestamped file in the output dir; the confirmed path
			// comes back through onFileNameConfirmed.
			outputPath = StorageUtils.getOutputVideoDir(VideoEditActivity.this) + File.separator + System.currentTimeMillis() + ".mp4";
			fileNameDialog.setDefaultName(outputPath);
			fileNameDialog.setListener(this);
			fileNameDialog.show(getFragmentManager(), "askfilename");
		}
	}


	public void pickMusic() {
		LogUtils.d(TAG, "addMusic: ");
//        进入文件目录选择音频文件
		Intent intent = new Intent();
		// Any audio type may be picked; the request code 2 is matched in onActivityResult.
		intent.setType("audio/*"); //选择音频
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including a cancelled picker, is ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {

			case 2://选择音频返回的页面
				Uri uri = data.getData();
				//    取得歌曲的名字和路径
				OpenableInfo openableInfo = com.lordavia.videoedit.media.StorageUtils.getOpenableInfo(uri, this);
				// The track is named from the Uri's openable info and added to the manager.
				audioTrackManager.addTrack(new MusicTrack(uri, openableInfo.getName(), this));
				// Rewinds so the new track starts in step with the window, then both lists refresh
				// to show it.
				resetPlayback();
				musicAdapter.notifyDataSetChanged();
				volumeAdapter.notifyDataSetChanged();

				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Neither ActivityCallbacks.Callback method does anything on this screen.
	 */
	@Override
	public void isAppInBackground() {

	}

	@Override
	public void showCommentDialogIfNeeded() {

	}
}
