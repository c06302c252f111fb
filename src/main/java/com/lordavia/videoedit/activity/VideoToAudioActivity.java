/*
 * Previews a video, lets the user mark a time range on a thumbnail timeline, and extracts that
 * range's audio in the chosen format and bitrate. onCreate binds the views, aligns the timeline
 * with the range bar, loads the video, attaches listeners and builds a default output name. When
 * the VideoView is prepared, its MediaPlayer is kept and the range is set; startPosition and
 * endPosition (milliseconds) are then shared by the seek bar, time labels, progress polling and
 * conversion. PlaybackHandler polls the player while it plays and also redraws the timeline on
 * request. Conversion runs on a background executor and reports back on the UI thread, opening the
 * result in AudioPlayerActivity.
 */
package com.lordavia.videoedit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lordavia.ad.util.DensityUtil;
import com.lordavia.common.MyApp;
import com.lordavia.common.LogUtils;
import com.lordavia.common.TimeFormatter;
import com.lordavia.common.util.StorageUtils;
import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoedit.converter.AudioConverter;
import com.lordavia.videoedit.dialog.FileNameDialog;
import com.lordavia.videoedit.dialog.ComposingDialog;
import com.lordavia.videoedit.listener.RangeSeekBarListener;
import com.lordavia.videoedit.view.RangeSeekBarView;
import com.lordavia.videoedit.view.Thumb;
import com.lordavia.videoedit.view.TimeLineView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoToAudioActivity extends AppCompatActivity implements View.OnClickListener,FileNameDialog.OnFileNameListener{
    /**
     * Message code that starts the progress-polling loop in PlaybackHandler; removing it stops a
     * pending poll.
     */
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final String TAG= VideoToAudioActivity.class.getSimpleName();
    private TextView fileNameText;
    private VideoView videoView;
    private ImageButton controlButton;
    private SeekBar seekBar;
    private TextView currentDurationText;
    private TextView durationText;
    private ImageView playImage;
    private RelativeLayout container;
    private RangeSeekBarView rangeSeekBar;
    private Uri videoUri;
    private MediaPlayer mediaPlayer ;
    /**
     * Full video length in milliseconds; stays 0 until the player is prepared, which
     * updateSeekBarProgress checks for.
     */
    private int videoDuration = 0;
    /**
     * Receives both progress polls from this activity and redraw requests from the timeline view.
     */
    private final PlaybackHandler handler = new PlaybackHandler(this);
    /**
     * Start and end of the selected range, in milliseconds from the beginning of the video.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    /**
     * Longest default range in milliseconds, set through setMaxDuration.
     */
    private int maxDuration;
    private TimeLineView timeLineView;
    private Toolbar toolbar;
    private Spinner typeSpinner,bitrateSpinner;
    private TextView cutStartText,cutEndText;
    private File outputFile;
	private Button saveButton;
	/**
	 * Counts successful conversions; a non-zero count is added to newly built file names.
	 */
	int convertCount=0;
    public static final String INTENT_CONVERT_VIDEO_PATH ="intent_convertvideopath";


    @Override
    protected void onPause() {
        // The player is null until the video is prepared, hence the check; the overlay icon is
        // shown so the paused state is visible on return.
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playImage.setVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.log("start positon "+startPosition +" endposition "+endPosition);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(mediaPlayer!=null)
            mediaPlayer.release();
        super.onDestroy();
        // Output is written to the temporary audio directory before being copied to the media
        // store, so that directory is cleared when the screen closes.
        com.lordavia.videoedit.media.StorageUtils.deleteRecursively(StorageUtils.getTempAudioDir(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the layout draws under a transparent status bar; older versions
        // get a translucent status bar flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_video_to_audio);
        // The video to convert arrives as the intent's data URI.
        videoUri = getIntent().getData();
        LogUtils.log("fileuri"+videoUri);
        // initViews must run first because every following step uses the views it binds;
        // updateOutputFileName comes last since it reads the type spinner's selection and the
        // video URI.
        initViews();
        updateLayoutMargins();
        initVideo();
        setListeners();

        updateOutputFileName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.convert_menu, menu);
        MenuItem convertMenuItem = menu.findItem(R.id.action_outputaudio);
        convertMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startConversion();
                // Returning false leaves the click unconsumed, so normal menu dispatch still runs
                // after the conversion starts.
                return false;
            }
        });
        MenuItem adMenuItem = menu.findItem(R.id.action_ad);
        adMenuItem.setVisible(false);
        return true;
    }

    /**
     * 调整布局margin
     */
    private void updateLayoutMargins() {
        // The timeline is inset by the left thumb's width plus half the frames_video_height
        // dimension, while the range bar gets only that half; the timeline therefore sits exactly
        // one thumb width further in on each side.
        int left = rangeSeekBar.getThumbs().get(Thumb.INDEX_LEFT).getWidth() + MyApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.frames_video_height)/2;
        int seekBarLeft = MyApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.frames_video_height)/2;
        RelativeLayout.LayoutParams timeLineLayoutParams = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        timeLineLayoutParams.setMargins(left, DensityUtil.dpToPx(this, 2.75f),left,0);
        timeLineView.setLayoutParams(timeLineLayoutParams);
        RelativeLayout.LayoutParams seekBarLayoutParams = (RelativeLayout.LayoutParams) rangeSeekBar.getLayoutParams();
        seekBarLayoutParams.setMargins(seekBarLeft, 0,seekBarLeft,0);
        rangeSeekBar.setLayoutParams(seekBarLayoutParams);
    }

    private void initViews() {
        fileNameText= (TextView) findViewById(R.id.tvFileName);
        toolbar = (Toolbar) findViewById(R.id.toolbar_vaconvert);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        videoView= (VideoView) findViewById(R.id.vv_videocontainer);
        seekBar= (SeekBar) findViewById(R.id.seekbar_video);
        currentDurationText= (TextView) findViewById(R.id.tv_videocurduration);
        durationText= (TextView) findViewById(R.id.tv_videoduration);
        playImage= (ImageView) findViewById(R.id.mbtn_videoconvert_play);
        timeLineView= (TimeLineView) findViewById(R.id.timeLineView);
        // Passing the handler lets the timeline ask for its own redraw through
        // TimeLineView.MSG_REDRAW.
        timeLineView.setHandler(handler);
        rangeSeekBar= (RangeSeekBarView) findViewById(R.id.timeLineBar);
        controlButton= (ImageButton) findViewById(R.id.mbtn_videocontrol);
        typeSpinner= (Spinner) findViewById(R.id.type);
        ArrayAdapter<AudioConverter.AudioFormat> typeList =new ArrayAdapter<>(this,R.layout.spinner_default,AudioConverter.AudioFormat.values());
        typeList.setDropDownViewResource(R.layout.spinner_list);
        typeSpinner.setAdapter(typeList);
        typeSpinner.setSelection(0);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AudioConverter.AudioFormat selectedAudioFormat = AudioConverter.AudioFormat.values()[position];
                // Only MP3 lets the user pick a bitrate; every other format disables the bitrate
                // spinner. The file name is rebuilt so its extension follows the new format.
                if(selectedAudioFormat!= AudioConverter.AudioFormat.MP3){
                    bitrateSpinner.setEnabled(false);
                }else{
                    bitrateSpinner.setEnabled(true);
                }
               updateOutputFileName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The type listener above uses bitrateSpinner, which is only assigned here; it works
        // because Spinner delivers selection callbacks after layout rather than during setup.
        ArrayAdapter<AudioConverter.AudioBitrate> bitrateList =new ArrayAdapter<>(this,R.layout.spinner_default,AudioConverter.AudioBitrate.values());
        bitrateList.setDropDownViewResource(R.layout.spinner_list);
        bitrateSpinner= (Spinner) findViewById(R.id.bitrate);
        bitrateSpinner.setAdapter(bitrateList);
        bitrateSpinner.setSelection(0);
        container= (RelativeLayout) findViewById(R.id.rl_videocontainer);
        cutStartText= (TextView) findViewById(R.id.tv_CutStartTime);
        cutEndText= (TextView) findViewById(R.id.tv_CutEndTime);
        saveButton= (Button) findViewById(R.id.butSaveFileName);
    }


    public void setMaxDuration(int maxDuration) {
        // The argument is in seconds and stored as milliseconds.
        this.maxDuration = maxDuration * 1000;
    }

    private void resetPlaybackRange() {
        // A video at least as long as the window is centred on it. For 12,000 ms: start 1,000,
        // end 11,000, thumbs at 8 and 91 percent after integer division.
        if (videoDuration >= maxDuration) {
            startPosition = videoDuration / 2 - maxDuration / 2;
            endPosition = videoDuration / 2 + maxDuration / 2;
            rangeSeekBar.setThumbValue(Thumb.INDEX_LEFT, startPosition * 100 / videoDuration);
            rangeSeekBar.setThumbValue(Thumb.INDEX_RIGHT, endPosition * 100 / videoDuration);
        }else{
            startPosition = 0;
            endPosition = videoDuration;
        }
        updateSeekBarProgress(startPosition);
        mediaPlayer.seekTo(startPosition);
        rangeSeekBar.refreshThumbs();
    }

    private void initVideo() {
        timeLineView.setVideo(videoUri);
        // The metadata is read only to pick the video's layout; rotation is just logged.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, videoUri);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // If a dimension is missing, Integer.valueOf throws, the catch below swallows it and
            // the layout keeps its XML settings.
            int vwidth=Integer.valueOf(width);
            int vheight= Integer.valueOf(height);
            // Landscape video, where width exceeds height, is given full-size layout parameters
            // centred in the container; portrait video keeps the layout from the XML.
            if(vwidth>vheight){
                ////横向的
                RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                videoView.setLayoutParams(params);
            }
            LogUtils.debug(TAG, "initVideo: rolation : " + rotation + "=="+width+ "=="+ height);
        } catch (Exception ex) {} finally {
            try {
                // The retriever is released in every case, with any failure of the release itself
                // ignored.
                retriever.release();
            } catch (Exception ex) {
            }
        }
        videoView.setVideoURI(videoUri);
        // Sets a 10-second default range, stored as 10,000 ms.
        setMaxDuration(10);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player is stored before onVideoPrepared runs, because resetPlaybackRange
                // seeks through this field.
                mediaPlayer = mp;
                seekBar.setMax(mediaPlayer.getDuration());
                onVideoPrepared(mp);
            }
        });
    }

    private void setListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                               @Override
                                               public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                   onSeekProgress(progress, fromUser);
                                               }

                                               @Override
                                               public void onStartTrackingTouch(SeekBar seekBar) {
                                                   // Playback pauses while the user drags the seek bar,
                                                   // so the player and the thumb do not compete.
                                                   pausePlayback();
                                               }
                                               @Override
                                               public void onStopTrackingTouch(SeekBar seekBar) {
                                                   // Releasing the thumb seeks to the chosen point and
                                                   // resumes playback.
                                                   seekAndPlay(seekBar);
                                               }
                                           }
        );
        rangeSeekBar.addOnRangeSeekBarListener( new RangeSeekBarListener(){
            @Override
            public void onRangeChanged(RangeSeekBarView rangeSeekBar, int thumbIndex, float value) {
                // Delegates to the activity's own onRangeChanged, which turns the thumb percentage
                // into milliseconds.
                VideoToAudioActivity.this.onRangeChanged(thumbIndex, value);
                LogUtils.log(TAG, "onSeek: ");
            }

            @Override
            public void onStartTouch(RangeSeekBarView seekBar, int thumbIndex, float value) {
                LogUtils.log(TAG, "onCreate: ");
            }

            @Override
            public void onStopTouch(RangeSeekBarView seekBar, int thumbIndex, float value) {
                LogUtils.log(TAG, "onSeekStart: ");
            }

            @Override
            public void onProgressChanged(RangeSeekBarView seekBar, int thumbIndex, float value) {
                LogUtils.log(TAG, "onSeekStop: ");
                // Progress polling stops while a range thumb moves.
                cancelProgressUpdates();
            }
        });
        container.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void pausePlayback() {
        // Pending polls are cleared first so a queued tick cannot move the seek bar after the
        // pause.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        mediaPlayer.pause();
        playImage.setVisibility(View.VISIBLE);
        // Passing false only reads the position and leaves the views as they are.
        notifyProgressUpdate(false);
    }

    private void seekAndPlay(@NonNull SeekBar seekBar) {
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        // Progress counts from the range start: with start 3,000 and progress 2,000 the player
        // seeks to 5,000 ms and the label shows 2,000 ms.
        int position = seekBar.getProgress() + startPosition;
        mediaPlayer.seekTo(position);
        mediaPlayer.start();
        controlButton.setImageResource(R.drawable.ic_pause);
        LogUtils.log(TAG, "onPlayerIndicatorSeekStop: "+startPosition);
        playImage.setVisibility(View.INVISIBLE);
        updateCurrentTimeText(position);
        notifyProgressUpdate(true);
    }

    private void onSeekProgress(int progress, boolean fromUser) {
        // The progress counts from startPosition, so it is added back.
        if (fromUser){
            updateCurrentTimeText(progress + startPosition);
        }
    }

    private void onVideoPrepared(MediaPlayer mp) {
        // The end label shows seconds as a float, so 12,000 ms reads "12.0"; resetPlaybackRange
        // then sets the actual range.
        endPosition=mp.getDuration();
        cutEndText.setText(String.valueOf(endPosition/1000f));
        playImage.setVisibility(View.VISIBLE);
        videoDuration=mp.getDuration();
        // videoDuration must be set before this call, because the range is centred on it.
        resetPlaybackRange();
        updateClipDurationText();
        updateCurrentTimeText(0);
    }



    private void onRangeChanged(int thumbIndex, float value) {
        switch (thumbIndex){
            case Thumb.INDEX_LEFT:
                //拉动了前面
                startPosition=(int)(videoDuration*value/100);
                mediaPlayer.seekTo(startPosition);
                cutStartText.setText(String.valueOf(startPosition/1000f));
                seekBar.setMax(endPosition - startPosition);
                break;
            case Thumb.INDEX_RIGHT:
                //拉动了后面
                endPosition= (int) (videoDuration*value/100);
                // Both thumbs seek the preview to the range start, so moving the right thumb also
                // restarts the preview from the left edge.
                mediaPlayer.seekTo(startPosition);
                cutEndText.setText(String.valueOf(endPosition/1000f));
                // The seek bar's maximum is the range length, e.g. 9,000 - 3,000 = 6,000.
                seekBar.setMax(endPosition - startPosition);
                break;
            default:
                break;
        }
        updateSeekBarProgress(startPosition);
        updateClipDurationText();
    }

    private void updateClipDurationText() {
        durationText.setText(TimeFormatter.formatHms(endPosition-startPosition));
    }

    private void updateSeekBarProgress(int position) {
       if (videoDuration>0) {
           // Gives the position as per-mille of the range: start 1,000, end 11,000 and position
           // 6,000 yield (5,000 × 1,000) / 10,000 = 500.
           long planeProgress = (position - startPosition) * 1000L / (endPosition - startPosition);
           seekBar.setProgress((int) planeProgress);
       }
    }

    private void cancelProgressUpdates() {
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }


    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.rl_videocontainer){
            // Tapping the video toggles playback: pausing stops the polling loop, playing starts
            // it.
            if(mediaPlayer.isPlaying()){
                controlButton.setImageResource(R.drawable.ic_playvideo);
                LogUtils.log(TAG, "onClick: pause");
                mediaPlayer.pause();
                playImage.setVisibility(View.VISIBLE);
                handler.removeMessages(MSG_UPDATE_PROGRESS);
            }else{
                LogUtils.log(TAG, "onClick: play");
                mediaPlayer.start();
                controlButton.setImageResource(R.drawable.ic_pause);
                playImage.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        }
        // The dialog starts from the current output path and returns the chosen one through
        // onFileNameConfirmed.
        if(v.getId()==R.id.butSaveFileName){
            FileNameDialog fileNameDialog= new FileNameDialog();
            fileNameDialog.setFilePath(outputFile.getAbsolutePath());
            fileNameDialog.setOnFileNameListener(this);
            fileNameDialog.show(getFragmentManager(),"showfragment");
        }
    }

    /**
     * Holds the activity only through a weak reference, so queued messages do not keep it in
     * memory.
     */
    private static class PlaybackHandler extends Handler {
        @NonNull
        private final WeakReference<VideoToAudioActivity> activityRef;
        PlaybackHandler(VideoToAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Handles MSG_UPDATE_PROGRESS and each follow-up tick, which is sent with code 0
                // and so also lands here; ticks repeat every 10 ms while the player plays.
                default:
                   activityRef.get().notifyProgressUpdate(true);
                    if (activityRef.get().mediaPlayer.isPlaying()) {
                        sendEmptyMessageDelayed(0, 10);
                    }
                    break;
                // Redraw request from the timeline view.
                case TimeLineView.MSG_REDRAW:
                    activityRef.get().timeLineView.invalidate();
                    break;
            }
        }
    }
    private void notifyProgressUpdate(boolean all) {
        // The position is read in both cases, but the views are updated only when all is true.
        final int position = mediaPlayer.getCurrentPosition();
        if (all ) {
            // Progress here is the raw millisecond offset from the range start.
            seekBar.setProgress(position-startPosition);
            Log.d(TAG, "notifyProgressUpdate:  max" + seekBar.getMax());
            LogUtils.log(TAG, "notifyProgressUpdate: CurrentPosition :"+position+" mStartPosition: "+startPosition +" mEndPosition : "+endPosition);
            onPlaybackPosition(position);
        }
    }

    private void onPlaybackPosition(int position){
        if (mediaPlayer == null) {
            return;
        }
        // Reaching the range end stops polling and returns the preview, paused, to the range
        // start.
        if (position >= endPosition) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            resetToStart();
            playImage.setVisibility(View.VISIBLE);
        } else {
            updateCurrentTimeText(position);
        }
    }


    private void resetToStart() {
        playImage.setImageResource(R.drawable.play);
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        mediaPlayer.seekTo(startPosition);
        // Seeks to the range start twice in a row, then pauses the player even if it was not
        // playing.
        mediaPlayer.seekTo(startPosition);
        mediaPlayer.pause();
        playImage.setVisibility(View.VISIBLE);
        notifyProgressUpdate(false);
        // An end below 100 ms makes the seek bar span the whole video; otherwise it spans the
        // range length.
        if(endPosition<100)
            seekBar.setMax(mediaPlayer.getDuration());
        else
            seekBar.setMax(endPosition - startPosition);
        currentDurationText.setText(TimeFormatter.formatHms(0L));
        seekBar.setProgress(0);
    }

    /**
     * The label shows time relative to the range start; positions before the start show zero.
     */
    private void updateCurrentTimeText(int position) {
        if (position>=startPosition)
            currentDurationText.setText(TimeFormatter.formatHms(position - startPosition));
        else
            currentDurationText.setText(TimeFormatter.formatHms(0L));
    }

    private void startConversion() {
        // Ranges shorter than 1,500 ms are refused; a 1,200 ms selection only shows a toast.
        if((endPosition - startPosition)<1500){
            Toast.makeText(this,R.string.tooshortvideo,Toast.LENGTH_SHORT).show();
            return;
        }
        // An existing output file is never overwritten; the user must choose another name first.
        if(outputFile.exists()){
            Toast.makeText(this,getString(R.string.file_exist_new_name,outputFile.getName()),Toast.LENGTH_SHORT).show();
            return;
        }
        final ComposingDialog dialog = new ComposingDialog();
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "converting");
        // Format, bitrate and range are captured on the UI thread so the background task uses the
        // values chosen when conversion began.
        final AudioConverter.AudioFormat format = (AudioConverter.AudioFormat) typeSpinner.getSelectedItem();
        final AudioConverter.AudioBitrate bitrate = (AudioConverter.AudioBitrate) bitrateSpinner.getSelectedItem();
        final int startMs = startPosition;
        final int endMs = endPosition;
        LogUtils.log(" currentAudioType="+format+",currentBitRate:"+bitrate);

        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String outputPath = outputFile.getAbsolutePath();
                final AudioConverter converter = new AudioConverter();
                String tempName=null;
                Uri uri=null;
                try {
                    // Writes the audio of startMs to endMs from the video into the output path.
                    converter.convert(videoUri, outputPath, format, bitrate, startMs, endMs);
                    File tmpFile = new File(outputPath);
                    tempName=tmpFile.getName();
                    // The file is copied into the media store; the local copy is deleted only
                    // after the store returns a URI.
                    uri = StorageUtils.insertAudioFileToMediaStore(tmpFile);
                    if(uri!=null){
                        com.lordavia.videoedit.media.StorageUtils.deleteRecursively(tmpFile);
                    }
                } catch (Exception ex) {
                    // On any failure a partial output file is deleted and a null URI reports the
                    // failure to the UI.
                    LogUtils.debug("convert failed!",ex);
                    File failedFile = new File(outputPath);
                    if(failedFile.exists()) {
                        com.lordavia.videoedit.media.StorageUtils.deleteRecursively(failedFile);
                    }
                    uri = null;
                }
                // Final copies let the UI-thread callback read the result.
                final Uri resultUri=uri;
                final String resultName=tempName;
                MyApp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if(resultUri!=null) {
                            // On success the count is raised so later default names differ, and
                            // the saved audio opens in the player screen, which replaces this one.
                            convertCount++;
                            Intent intent=new Intent(VideoToAudioActivity.this,AudioPlayerActivity.class)
                                    .setData(resultUri).putExtra("EXTRA_AUDIONAME",resultName);
                            startActivity(intent);
                            finish();
                        }else{
                            Toast.makeText(VideoToAudioActivity.this,R.string.save_failed,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onFileNameConfirmed(String outputPath) {
        outputFile= new File(outputPath);
        fileNameText.setText(outputFile.getAbsolutePath());
    }

    private void updateOutputFileName(){
        final AudioConverter.AudioFormat format = (AudioConverter.AudioFormat) typeSpinner.getSelectedItem();
        // The first call builds a default name in the temporary audio directory; later calls only
        // swap the extension, so a name chosen in the dialog is kept.
        if(outputFile==null) {
            File toConvertOutputDir = StorageUtils.getTempAudioDir(this);
            String baseName = com.lordavia.videoedit.media.StorageUtils.getOpenableInfo(videoUri, this).getName();
            String formatDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            String newName;
            // The source name loses its last extension and gains "_", the timestamp and the
            // format's extension; "clip.mp4" becomes "clip_" plus the timestamp plus the new
            // extension.
            if(baseName.contains("."))
                newName = baseName.substring(0, baseName.lastIndexOf(".")) + "_" + formatDate + format.getExtension();
            else
                newName = baseName + "_" + formatDate + format.getExtension();
            String fileName = toConvertOutputDir.getPath() + File.separator + newName;
            // After a conversion the count goes just before the final dot, so the new name differs
            // from the previous one.
            if(convertCount>0) {
                newName = newName.substring(0, newName.lastIndexOf(".")) + convertCount + format.getExtension();
                fileName = toConvertOutputDir.getPath() + File.separator + newName;
            }
            outputFile = new File(fileName);
        }else{
            String name=outputFile.getAbsolutePath();
            // Everything from the last dot onward is replaced with the selected format's
            // extension.
            name=name.substring(0, name.lastIndexOf("."))+format.getExtension();
            outputFile = new File(name);
        }
        fileNameText.setText(outputFile.getAbsolutePath());
    }
}
