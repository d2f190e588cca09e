/*
 * Fetches frame and sticker archives through the system DownloadManager, unpacks each finished
 * archive, and reports results to FunctionActivity's static handler. onStartCommand maps the
 * intent action to a task code. Each request method deletes old files, enqueues a request and
 * records the returned id in downloadTasks. The completion receiver looks that id up to rebuild
 * the archive path and choose the message it posts. The same map acts as a duplicate guard, and
 * both receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.soltara.photocollage.service;

import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import app.files.Logger;
import app.files.UrlPaths;
import app.files.ZipExtractor;
import app.pip.model.LayerSettings;
import app.pip.storage.PathConstants;

import com.soltara.photocollage.receiver.NetworkReceiver;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.HashMap;

@SuppressLint("Registered")
public class DownloadService extends Service {

    // broadcast action

    public static final String ACTION_DOWNLOAD_FRAME = "ACTION_DOWNLOAD_FRAME";
    public static final String ACTION_DOWNLOAD_STICKER = "ACTION_DOWNLOAD_STICKER";

    /**
     * Sent by NetworkReceiver when connectivity is lost; cancels the tracked downloads and shows a
     * no-internet toast.
     */
    public static final String ACTION_NETWORK_DISCONNECTED = "ACTION_NETWORK_DISCONNECTED";
    /**
     * Cancels the tracked downloads like the disconnect action, but without the toast.
     */
    public static final String ACTION_KILL_APP = "ACTION_KILL_APP";

    // extras
    public static final String EXTRA_IMG_COUNT = "EXTRA_IMG_COUNT";
    public static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    /**
     * Defaults to true when absent, so a frame request without this extra uses the PIP paths.
     */
    public static final String EXTRA_IS_PIP = "EXTRA_IS_PIP";


    /**
     * Assigned in onCreate; cancelDownloads still checks it for null.
     */
    public DownloadManager downloadManager;
    /**
     * Maps each DownloadManager id to the task it fetches. An entry is added right after enqueue
     * and removed by the completion receiver, so any entry still present marks a request that is
     * still pending.
     */
    public HashMap<Long, LayerSettings> downloadTasks;

    // kept so the same instance can be unregistered later
    private final NetworkReceiver networkReceiver = new NetworkReceiver();


    public DownloadService() {
        downloadTasks = new HashMap<>();
    }

    /**
     * Uses the connectivity-change broadcast while the service is alive; NetworkReceiver itself
     * decides whether a change is a disconnect.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; catching the exception lets
     * onDestroy still reach the network unregister and super.onDestroy.
     */
    private void unregisterDownloadReceiver() {
        try {
            unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerDownloadReceiver();
        registerNetworkReceiver();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void onDestroy() {
        unregisterDownloadReceiver();
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY, here and below, tells the system not to recreate the service after
        // killing it, so pending requests are not replayed.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // Actions are first mapped to codes 0 to 3; a missing or unknown action leaves -1, which
        // matches no case, so the intent is ignored.
        int task = -1;
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case ACTION_DOWNLOAD_FRAME:
                    task = 0;
                    break;
                case ACTION_DOWNLOAD_STICKER:
                    task = 1;
                    break;
                case ACTION_NETWORK_DISCONNECTED:
                    task = 2;
                    break;
                case ACTION_KILL_APP:
                    task = 3;
                    break;
            }
        }
        switch (task) {
            // request download frame
            case 0:
                // Missing count or position extras default to -1 and are passed on unchecked.
                int imageCount = intent.getIntExtra(EXTRA_IMG_COUNT, -1);
                String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                int position = intent.getIntExtra(EXTRA_POSITION, -1);
                boolean isPip = intent.getBooleanExtra(EXTRA_IS_PIP, true);
                Logger.log("afjapfjafa===" + isPip);
                requestPipDownload(imageCount, fileName, position, isPip);
                break;
            // request download sticker
            case 1:
                // Reuses the position variable declared in case 0, because all cases of a switch
                // share one scope.
                position = intent.getIntExtra(EXTRA_POSITION, -1);
                requestStickerDownload(position);
                break;

            case 2:
                cancelDownloads(false);
                break;

            case 3:
                cancelDownloads(true);
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Asks DownloadManager to remove each tracked id and leaves downloadTasks as it is. killed
     * suppresses the toast, so only the disconnect path shows it.
     */
    private void cancelDownloads(boolean killed) {
        for (long downId : downloadTasks.keySet()) {
            if (downloadManager != null)
                downloadManager.remove(downId);
        }
        if (!killed) {
            Toast.makeText(DownloadService.this,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }
    }

    private void requestStickerDownload(int position) {
        // A pending sticker task is matched by position alone. If one is found, a message with
        // what = 4 and that position is posted, and nothing new is enqueued.
        for (LayerSettings layerSettings : downloadTasks.values()) {
            if (layerSettings.getColor() == position) {
                if (FunctionActivity.handler != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("HANDLE_POSITION", layerSettings.getColor());

                    Message message = new Message();
                    message.setData(bundle);
                    message.what = 4;

                    FunctionActivity.handler.sendMessage(message);
                }
                return;
            }
        }

        // make path dir directory
        File dir = new File(UrlPaths.getFrameDir(position));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // delete old archive file
        String uri = UrlPaths.getFrameArchivePath(position);
        File downloadFile = new File(uri);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }

        // delete old sticker
        File sticker = new File(PathConstants.STICKER_DIR + position + "/");
        // Clears the PNGs extracted from the previous copy of this sticker pack; listFiles returns
        // null on an I/O error, hence the check.
        if (sticker.exists()) {
            File[] files = sticker.listFiles();
            if (files != null) {
                for (File stickerPng : files) {
                    if (stickerPng != null && stickerPng.exists()) {
                        stickerPng.delete();
                    }
                }
            }
        }

        // get download url
        String downloadUrl = UrlPaths.getStickerZipUrl(position);

        // Shows a visible notification, allows metered and roaming networks, and writes to the
        // archive path computed above.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                .setTitle("Downloading Sticker")
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(downloadFile))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        // setRequiresCharging exists only from API 24 (N), so the call is guarded by the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresCharging(false);
        }

        LayerSettings downTask = new LayerSettings(-1, "", position, false, false);
        // enqueue and put both run on the main thread, as does the completion receiver registered
        // without a handler. The completion broadcast therefore cannot be handled between these
        // two lines and miss the entry.
        long downId = downloadManager.enqueue(request);
        downloadTasks.put(downId, downTask);
    }

    private void requestPipDownload(int imgCount, String id, int position, boolean isPip) {
        for (LayerSettings layerSettings : downloadTasks.values()) {
            // A pending frame task is matched by image count plus position. The label and isPip
            // are not compared, so two frames with the same count and position are treated as one
            // request; the message with what = 3 reports the pending one.
            if (layerSettings.getIndex() == imgCount && layerSettings.getColor() == position) {
                if (FunctionActivity.handler != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("HANDLE_IMG_COUNT", layerSettings.getIndex());
                    bundle.putInt("HANDLE_POSITION", layerSettings.getColor());
                    bundle.putBoolean("HANDLE_IS_PIP", layerSettings.isLocked());

                    Message message = new Message();
                    message.setData(bundle);
                    message.what = 3;

                    FunctionActivity.handler.sendMessage(message);
                }
                return;
            }
        }

        // make path directory
        File dir = new File(UrlPaths.getFramePrefix(imgCount, isPip));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // delete png, xml, thumb
        String frameXmlPath = UrlPaths.getFrameXmlPath(imgCount, id, isPip);
        String framePngPath = UrlPaths.getFramePngPath(imgCount, id, isPip);
        String framethumbPath = UrlPaths.getThumbPath(imgCount, id, isPip);

        File frameXmlPathFile = new File(frameXmlPath);
        File framePngPathFile = new File(framePngPath);
        File framethumbFile = new File(framethumbPath);

        if (frameXmlPathFile.exists())
            frameXmlPathFile.delete();

        if (framePngPathFile.exists())
            framePngPathFile.delete();

        if (framethumbFile.exists())
            framethumbFile.delete();

        // delete old file archive
        String uri = UrlPaths.getFrameZipPath(imgCount, id, isPip);
        File downloadFile = new File(uri);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }

        // get download url
        String downloadUrl = UrlPaths.getFrameZipUrl(imgCount, id, isPip);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                .setTitle("Downloading PIP")
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(downloadFile))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresCharging(false);
        }

        // Stores the same count, id and isPip used for getFrameZipPath above. The completion
        // receiver passes them back to getFrameZipPath to find the archive.
        LayerSettings downTask = new LayerSettings(imgCount, id, position, true, isPip);
        long downId = downloadManager.enqueue(request);
        downloadTasks.put(downId, downTask);
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, filter);
    }

    /**
     * Receives every DownloadManager completion broadcast, including ones for downloads this
     * service did not enqueue; those ids are not in the map and are ignored. Failed downloads also
     * broadcast completion, so the existence check decides whether to unzip, and the handler
     * message is sent in either case.
     */
    public BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            LayerSettings task = downloadTasks.get(downloadId);
            if (task != null) {
                // if task is pip
                if (task.isVisible()) {
                    // downloaded archive path
                    String originPath = UrlPaths.getFrameZipPath(task.getIndex(), task.getLabel(), task.isLocked());

                    File downloadFile = new File(originPath);
                    if (downloadFile.exists()) {
                        // unzip
                        ZipExtractor.unzip(originPath, downloadFile.getParent());
                    }

                    if (FunctionActivity.handler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("HANDLE_IMG_COUNT", task.getIndex());
                        bundle.putInt("HANDLE_POSITION", task.getColor());
                        bundle.putBoolean("HANDLE_IS_PIP", task.isLocked());

                        Message message = new Message();
                        message.setData(bundle);
                        // what = 1 reports a finished frame with its count, position and isPip.
                        message.what = 1;

                        FunctionActivity.handler.sendMessage(message);
                    }
                    // Dropping the entry lets a later request for the same frame enqueue again
                    // instead of hitting the duplicate guard.
                    downloadTasks.remove(downloadId);
                } else {
                    // Sticker archives are located by position alone, through the same
                    // getFrameArchivePath call that requestStickerDownload used for the
                    // destination.
                    String originPath = UrlPaths.getFrameArchivePath(task.getColor());

                    File downloadFile = new File(originPath);
                    if (downloadFile.exists())
                        ZipExtractor.unzip(originPath, downloadFile.getParent());

                    if (FunctionActivity.handler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("HANDLE_POSITION", task.getColor());

                        Message message = new Message();
                        message.setData(bundle);
                        // what = 2 reports a finished sticker with its position.
                        message.what = 2;

                        FunctionActivity.handler.sendMessage(message);
                    }
                    downloadTasks.remove(downloadId);
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients drive this service only through start intents; binding is not supported.
        return null;
    }
}
