/*
 * Starts an APK download through the system DownloadManager and records the returned download id
 * in the "download_id" preferences. It falls back to opening the URL in a browser on platforms
 * below Gingerbread, or when any step of the DownloadManager setup or enqueue throws.
 */
package com.rendaza.reader.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

/**
 * app下载工具类
 *
 */

public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    @SuppressLint("NewApi")
    public static void download(Context context, String downloadUrl, String appName) {
        // DownloadManager exists only from Gingerbread on, so older devices go straight to the
        // browser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                System.out.println("这里执行1");
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                //设置下载网络环境
                // WIFI/MOBILE
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                // 设置运行时状态栏通知
                request.setShowRunningNotification(true);
                // 在下载管理界面中可见
                request.setVisibleInDownloadsUi(true);
                // The MIME type is looked up from the URL's file extension. When no type is known,
                // the APK type is used, so a URL without a recognised extension is still handled
                // as an Android package.
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
                String mimeString = mimeTypeMap.getMimeTypeFromExtension(extension);
                if (mimeString == null) {
                    mimeString = "application/vnd.android.package-archive";
                    request.setMimeType(mimeString);
                } else {
                    request.setMimeType(mimeString);
                }
                request.setVisibleInDownloadsUi(true);
                long currentTime = System.currentTimeMillis();
                
                // The millisecond time is appended so repeated downloads of one app get distinct
                // names; for example, appName "Reader" at time 12345 gives Reader12345.apk.
                String filename=appName + currentTime + ".apk";
                request.setTitle(filename);
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, filename);
                long id = dm.enqueue(request);
                //存到SharedPreferences里面　　　downloadManager_ID，app名
                SharedPreferences sPreferences=context.getSharedPreferences("download_id", Context.MODE_PRIVATE);
                // Two entries are written: the id as a string key mapped to the app name, and the
                // latest id under "task_id", which each new download overwrites.
                sPreferences.edit().putString(id+"", appName).commit();
                sPreferences.edit().putLong("task_id",id).commit();
                Toast.makeText(context, "应用 已经在下载，请查看状态栏", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Any exception from building or enqueuing the request hands the URL to the
                // browser instead.
                e.printStackTrace();
                // 使用系统浏览器下载
                downloadFromBrowser(context, downloadUrl);
            }

        } else {
            // 使用系统浏览器下载
            downloadFromBrowser(context, downloadUrl);
        }

    }
    
    /**
     * 使用系统浏览器下载
     *
     * @param context
     * @param downloadUrl
     */
    private static void downloadFromBrowser(Context context, String downloadUrl) {
        // Opens the URL with an ACTION_VIEW intent; FLAG_ACTIVITY_NEW_TASK lets this start from a
        // Context that is not an Activity.
        Intent intent = new Intent();
        Uri content_url = Uri.parse(downloadUrl);
        intent.setData(content_url);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
