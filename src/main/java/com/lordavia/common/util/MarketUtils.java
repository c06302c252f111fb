/*
 * Opens Play Store pages for rating the app, showing an app, or listing a publisher's apps. When
 * no store app takes the market: link, it falls back to the Play web page in a browser. rateApp
 * also writes KEY_IS_COMMENTED to the PRE_DEFAULT preferences and calls AppState.markRated(),
 * which stops ExitDialogFragment from asking again. The two private helpers pick the store
 * differently. openStoreDetails accepts any activity that resolves the market: intent.
 * openStoreLink starts only the com.android.vending package and otherwise switches to the web URL.
 */
package com.lordavia.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.common.AppState;

import java.util.List;

public class MarketUtils {
    /**
     * Web fallbacks; the market: constants below are the store-app forms of the same two links.
     */
    public static final String playStoreDetailsUrl = "https://play.google.com/store/apps/details?id=";
    public static final String playStoreSearchUrl = "https://play.google.com/store/search?q=pub:";
    public static final String marketDetailsUrl = "market://details?id=";
    public static final String marketSearchUrl = "market://search?q=pub:";

    private static void openStoreDetails(Context context, String baseUrl, String id) {
        String urlString = marketDetailsUrl + id;
        // 尝试从 GooglePlay Store 打开内容
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        // resolveActivity returns null when no installed activity handles market: links; checking
        // first avoids startActivity throwing ActivityNotFoundException on that path.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // 如果应用市场没有安装的话用浏览器打开
            urlString = playStoreDetailsUrl + id;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));// 跳转浏览器模式
            context.startActivity(intent);
        }
    }

    /** 优先用 GooglePlay Store 打开链接，否则用浏览器打开。
     *
     * @param context
     * @param baseUrl
     * @param searchText
     */
    private static void openStoreLink(Context context, String baseUrl,
                                      String searchText) {
        // Build Market URI ==
        String urlString = baseUrl + searchText;

        // Create market intent ==
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));

        // Check all packages that can handle the intent ==
        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(intent, 0);

        // Search for GooglePlay Store ==
        for (ResolveInfo r : resInfo) {
            // Only the Play Store package is accepted here; any other store that handles market:
            // links is passed over in favour of the browser fallback.
            if (r.activityInfo.packageName.equals("com.android.vending")) {
                // Start it, if GooglePlay Store found ==
                intent.setPackage("com.android.vending");
                // setPackage above pins the intent to that package, so no app chooser is shown.
                context.startActivity(intent);
                return;
            }
        }

        // Store not found, so open from web ==
        if (baseUrl.contains("search")) {
            urlString = playStoreSearchUrl + searchText;
        } else {
            urlString = playStoreDetailsUrl + searchText;
        }
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));// 跳转浏览器模式
        context.startActivity(intent);
    }

    /** 调用 market://details?id= 从 GooglePlay Store 打开内容，评论应用 */
    public static void rateApp(Context context) {
        // The flag is written before the store is opened, so it is set whether or not the user
        // actually leaves a review.
        SharedPreferences.Editor editor = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_IS_COMMENTED", true);
        editor.apply();

        AppState.markRated();
        // This app's own package name serves as the details id.
        openStoreDetails(context, "market://details?id=", context.getPackageName());
    }

    /** 调用 market://details?id= 从应用市场打开内容 */
    public static void openAppInStore(Context context, String appName) {
        // appName is used as the id in the details URL, so it must be a package name, not a
        // display name.
        openStoreLink(context, "market://details?id=", appName);
    }

    public static void openWebsite(Context context) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse("http://site.example"));
        context.startActivity(myIntent);
    }

    public static void openDeveloperStore(Context context) {
        openStoreLink(context, "market://search?q=pub:", "ExamplePublisher");
    }

    /**
     * 获取应用的商店 Url。
     */
    public static String getAppStoreUrl(Context context) {
        // Returns the https web form, not the market: form, for example playStoreDetailsUrl
        // followed by this app's package name.
        return playStoreDetailsUrl + context.getPackageName();
    }

}
