/*
 * Home screen with three buttons: edit a video, convert a video to audio, and open the saved
 * movies list. The first two open VideoSelectActivity for a result, and the request code decides
 * which screen receives the picked Uri. Back opens the exit sheet instead of closing, and the more
 * menu item opens the developer's store page.
 */
package com.lordavia.videoedit.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.exitdialog.ExitDialogFragment;
import com.lordavia.common.util.MarketUtils;
import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoformatconversion.VideoListActivity;
import com.lordavia.videoformatconversion.VideoSelectActivity;

/**
 * The main screen: edit a video, video to audio, my movies. The first two pick a video first.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request codes are the only link between a pick and the screen that follows it.
     */
    private static final int REQUEST_EDIT_VIDEO = 1;
    private static final int REQUEST_VIDEO_TO_AUDIO = 2;

    @Override
    protected void initBase() {
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_edit_video).setOnClickListener(this);
        findViewById(R.id.btn_video_to_audio).setOnClickListener(this);
        findViewById(R.id.btn_my_movies).setOnClickListener(this);
        // The banner goes into the lvAds container of the layout.
        loadBannerAd((ViewGroup) findViewById(R.id.lvAds));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_video) {
            pickVideo(REQUEST_EDIT_VIDEO);
        } else if (id == R.id.btn_video_to_audio) {
            pickVideo(REQUEST_VIDEO_TO_AUDIO);
        } else if (id == R.id.btn_my_movies) {
            startActivity(new Intent(this, VideoListActivity.class));
        }
    }

    private void pickVideo(int requestCode) {
        startActivityForResult(new Intent(this, VideoSelectActivity.class), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returned no intent, opens nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_EDIT_VIDEO) {
            // The picked video's Uri is forwarded as the new intent's data, which the editor
            // reads.
            startActivity(new Intent(this, VideoEditActivity.class).setData(data.getData()));
        } else if (requestCode == REQUEST_VIDEO_TO_AUDIO) {
            startActivity(new Intent(this, VideoToAudioActivity.class).setData(data.getData()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            MarketUtils.openDeveloperStore(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // No call to super, so back never finishes this screen by itself; the exit sheet decides.
        new ExitDialogFragment().show(getFragmentManager(), "exit");
    }
}
