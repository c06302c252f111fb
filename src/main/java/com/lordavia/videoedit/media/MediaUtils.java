/*
 * Static helpers for media screens: reading a text asset, putting an activity's window into
 * immersive full screen, sending an image or video through a share intent, and rotating or
 * mirroring a bitmap by an orientation code from 1 to 8. The methods share no state; only
 * shareMedia reads an app-wide setting, MyApp.useShareChooser.
 */
package com.lordavia.videoedit.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;

import com.lordavia.common.MyApp;
import com.lordavia.core.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * @Title: MediaUtils
 * @Description: 媒体操作工具类
 */
public class MediaUtils {
    /**
     * 媒体类型 视频
     */
    public static final int TYPE_VIDEO = 0;
    /**
     * 媒体类型 图片
     */
    public static final int TYPE_IMAGE = 1;

    /**
     * 从asset中读取文本内容
     */
    public static String readAssetText(Context context, String fileName) throws IOException {
        // Keeps line breaks, so every line, including the last, ends with a newline.
        return readAssetText(context, fileName, true);
    }

    /**
     * 从asset中读取文本内容
     *
     * @param hasWrap 每行后是否追加换行符
     */
    public static String readAssetText(Context context, String fileName, boolean hasWrap) throws IOException {
        InputStream is = context.getAssets().open(fileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops line terminators, and the reader uses the platform default charset; with
        // hasWrap false, the lines a and b become ab.
        while ((line = br.readLine()) != null) {
            sb.append(hasWrap ? (line + "\n") : line);
        }
        is.close();
        return sb.toString();
    }

    /***
     * 全屏设置
     */
    public static void setFullScreen(Activity activity) {
        // The LAYOUT flags let content draw behind the system bars, HIDE_NAVIGATION and FULLSCREEN
        // hide them, and IMMERSIVE_STICKY lets a swipe show them briefly before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    /**
     * 分享媒体
     *
     * @param uri   分享的资源
     * @param description  description
     * @param type  MediaType
     */
    public static void shareMedia(final Uri uri, @Nullable String description, final int type, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Any type other than the two constants leaves the intent with no MIME type.
        switch (type) {
            case MediaUtils.TYPE_IMAGE:
                intent.setType("image/*");
                break;
            case MediaUtils.TYPE_VIDEO:
                intent.setType("video/*");
                break;
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (description != null) {
            intent.putExtra(Intent.EXTRA_TEXT, description);
        }
        // With the chooser off, the send intent is started directly; otherwise it is wrapped in a
        // chooser titled by R.string.share.
        if (!MyApp.useShareChooser()) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(intent);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // grant read permission on the shared uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent openInIntent = Intent.createChooser(intent, context.getString(R.string.share));
            context.startActivity(openInIntent);
        }

    }

    /**
     * 旋转位图
     *
     * @return 旋转后的位图，内存不足时为null
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Bitmap rotatedBitmap = null;
        Matrix matrix = new Matrix();
        // Cases 2 to 8 set a mirror, a rotation or both; 1 and any other value return bitmap itself
        // without copying.
        switch (orientation) {
            case 1:
            default:
                return bitmap;
            case 2:
                // A negative x scale mirrors left to right; createBitmap moves the mapped bounds
                // back to the origin, so no translate is needed.
                matrix.setScale(-1, 1);
                break;
            case 3:
                matrix.setRotate(180);
                break;
            case 4:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5:
                // Cases 5 to 8 turn by a quarter, so width and height swap, e.g. 400×300 gives a
                // 300×400 bitmap; in cases 5 and 7 the mirror is applied after the turn.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6:
                matrix.setRotate(90);
                break;
            case 7:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 8:
                matrix.setRotate(-90);
                break;
        }
        try {
            // On success the source bitmap is recycled, so callers must use only the returned one;
            // on OutOfMemoryError bitmap is left untouched and null is returned.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        return rotatedBitmap;
    }

    /**
     * callback to return path.
     */
    public interface PathsCallback {
        void onPathsReady(String[] paths);
    }
}
