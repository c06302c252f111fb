/*
 * Sends text or a media file to another app through an ACTION_SEND intent, aiming at one
 * platform's app where possible. shareToPlatform and shareDefaultContent pick the content kind and
 * hand off to shareWith. shareWith fills the intent, asks getPackageNames for target packages and
 * launches the first installed activity from them. Otherwise it falls back to the system chooser,
 * with a toast for named platforms. buildShareText reads the shared static extraSubject, so its
 * last assigned value appears in every later default share.
 */
package com.lordavia.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.lordavia.common.util.MarketUtils;
import com.qq.e.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    public static final int DEFAULT_REQUEST_CODE = 11;
    /**
     * 分享的标题
     */
    public static String extraSubject;
    /**
     * 分享的内容文字
     */
    public static String extraText;
    private static String youtubePackage = "com.google.android.youtube";
    private static String googlePlusPackage = "com.google.android.apps.plus";
    private static String facebookPackage = "com.facebook.katana";

    private static String instagramLitePackage = "com.instagram.androidfrewsvb";
    private static String instagramPackage = "com.instagram.android";

    /**
     * Every accepted platform is shared as VIDEO, so filePath must be a local file path; shareWith
     * wraps it with Uri.fromFile.
     */
    public static void shareToPlatform(Context context, SharePlatform sharePlatform,String filePath) {
        switch (sharePlatform) {
            case FACEBOOK:
                shareWith(context, ShareUtils.SharePlatform.FACEBOOK, ShareUtils.ShareContentType.VIDEO, filePath);
                break;
            case GOOGLE_PLUS:
                shareWith(context, ShareUtils.SharePlatform.GOOGLE_PLUS, ShareUtils.ShareContentType.VIDEO, filePath);
                break;
            case YOUTUBE:
                shareWith(context, ShareUtils.SharePlatform.YOUTUBE, ShareUtils.ShareContentType.VIDEO, filePath);
                break;
            case INSTAGRAM:
                shareWith(context, ShareUtils.SharePlatform.INSTAGRAM, ShareUtils.ShareContentType.VIDEO, filePath);
                break;
            case OTHER:
                shareWith(context, ShareUtils.SharePlatform.OTHER, ShareUtils.ShareContentType.VIDEO, filePath);
                break;
            default:
                // SMS, EMAIL, TWITTER and SharePlatform have no case here, so they throw instead
                // of sharing.
                throw new RuntimeException("not supprot type:" + sharePlatform);
        }
    }

    public static void shareStub(Context context, int requestCode, String text) {
    }

    /**
     * 分享消息
     *
     * @param context
     * @param sharePlatform
     */
    public static void shareDefaultContent(Context context, ShareUtils.SharePlatform sharePlatform) {
        // Sends the built text with the store link as plain text; a platform with no package list,
        // such as SMS, gets the not-supported toast and then the chooser.
        shareWith(context, sharePlatform, ShareUtils.ShareContentType.CONTENT, buildShareText(context, true));

    }

    /**
     * 构建分享文字
     *
     * @param context
     * @param withLink 是否带appStore链接
     * @return 返回分享文字
     */
    public static String buildShareText(Context context, boolean withLink) {
        // Pieces are appended in order: the app name followed directly by extraSubject and a
        // newline, only when extraSubject is set; then, with withLink, a blank line, share_content
        // formatted with the app name, a newline and the store URL. With extraSubject null and
        // withLink false the result is an empty string.
        StringBuffer buf = new StringBuffer();
        if (extraSubject != null) {
            buf.append(context.getString(R.string.app_name));
            buf.append(extraSubject);
            buf.append("\n");
        }
        if (withLink) {
            buf.append("\n");
            buf.append(context.getString(com.lordavia.core.R.string.share_content, context.getString(R.string.app_name)));
            buf.append("\n");
            buf.append(MarketUtils.getAppStoreUrl(context));
        }
        return buf.toString();
    }

    /**
     * 插入默认分享图片
     * @param context
     * @return
     */
    public static Uri insertDefaultImage(Context context) {
        // Decodes the launcher icon and stores it in the shared image collection with no title or
        // description; the returned path string is parsed into a Uri, or null comes back when the
        // insert gives no path.
        Bitmap  bitmap = BitmapFactory.decodeResource(context.getResources(), com.lordavia.shortvideoeditor.cn.R.mipmap.ic_launcher);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
        // Recycled only after insertImage has written the pixels, since a recycled bitmap can no
        // longer be compressed.
        bitmap.recycle();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return Uri.parse(path);
    }

    /**
     * 通过分享渠道，执行分享
     *
     * @param context
     * @param platform
     * @param shareContentType
     * @param shareUriOrText
     */
    private static void shareWith(Context context, ShareUtils.SharePlatform platform, ShareUtils.ShareContentType shareContentType, String shareUriOrText) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // APP and CONTENT send shareUriOrText as the text itself; IMAGE and VIDEO treat it as a
        // file path and attach it as a file Uri stream with a wildcard MIME type.
        switch (shareContentType) {
            case APP:
            case CONTENT:
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUriOrText);
                break;
            case IMAGE:
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareUriOrText)));
                break;
            case VIDEO:
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareUriOrText)));
                break;
            default:
                break;
        }

        // A null or empty list skips the targeted lookup and falls through to the chooser below.
        List<String> packageNames = getPackageNames(platform);
        if (packageNames != null && packageNames.size() > 0) {

            // gets the list of intents that can be loaded.
            try {
                // Only activities that accept this exact intent, MIME type included, are returned,
                // so an installed app without a matching send activity is not found.
                List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
                if (!resInfos.isEmpty()) {
                    for (ResolveInfo resInfo : resInfos) {
                        String resolvedName = resInfo.activityInfo.packageName;
                        LogUtils.debug("resolvedName:" + resolvedName);
                        // The first resolved activity whose package is listed wins, in the order
                        // the package manager returns them; for INSTAGRAM either listed package
                        // can win, not necessarily the first one in the list.
                        if (packageNames.contains(resolvedName)) {
                            // Google+ 只通过 GatewayActivity 直接分享，否则交给系统选择器
                            if (packageNames.contains(googlePlusPackage) && !resInfo.activityInfo.name.contains("GatewayActivity")) {
                                // Skipped, so a later Google+ GatewayActivity is still tried; without
                                // one, control goes to the chooser.
                                continue;
                            }
                            // Pinning the component sends straight to that activity without a
                            // chooser, and the return skips the toast and chooser below.
                            shareIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                            context.startActivity(shareIntent);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure here, including startActivity throwing, is only logged; control then
                // continues to the toast and chooser.
                LogUtils.error("ShareUtils", "shareToByPackageName", e);
            }
        }
        // OTHER always gets here because getPackageNames returns null for it, so the toast appears
        // only for named platforms.
        if (platform != SharePlatform.OTHER) {
            Toast.makeText(context, com.lordavia.shortvideoeditor.cn.R.string.not_support_share_mode, Toast.LENGTH_LONG).show();
        }
        context.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * URL Encodes the string.
     *
     * @param s The text to encode.
     * @return The encoded text.
     */
    public static String urlEncode(String s) {
        try {
            // Every Java platform must support UTF-8, so the catch branch does not occur in
            // practice; spaces become plus signs, for example "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    private static List<String> getPackageNames(SharePlatform platform) {

        // A fresh list on each call; a platform without a target app returns null, which shareWith
        // treats the same as finding no match.
        List<String> packageNames = new ArrayList<String>();
        switch (platform) {
            case SMS:
                return null;

            case EMAIL:
                return null;

            case FACEBOOK:
                packageNames.add(facebookPackage);
                return packageNames;
            case TWITTER:
                return null;
            case GOOGLE_PLUS:
                packageNames.add(googlePlusPackage);
                return packageNames;
            case YOUTUBE:
                packageNames.add(youtubePackage);
                return packageNames;

            case INSTAGRAM:
                packageNames.add(instagramLitePackage);
                packageNames.add(instagramPackage);
                return packageNames;
            case OTHER:
                return null;
            case SharePlatform:
                return null;
        }
        return null;
    }

    public enum ShareContentType {
        APP, IMAGE, VIDEO, CONTENT

    }

    public enum SharePlatform {
        SMS, EMAIL, FACEBOOK, TWITTER, GOOGLE_PLUS, YOUTUBE,SharePlatform, INSTAGRAM, OTHER
    }
}
