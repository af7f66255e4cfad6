/*
 * Keeps a process-wide registry of downloads. Init creates the single manager, which loads saved
 * records from DLDB into a media list and an other list and attaches a downloader to each entry.
 * It answers ServerIPC requests and queries to add, start, stop, delete, switch, count and list
 * downloads. Downloaders report back through the synchronized on-callbacks, which update entity
 * fields, DLDB and the IPC client, and onDLComplete moves finished files into the global media or
 * other directory. A PackWorker thread waits on a shared queue filled by packData and runs an
 * FFmpeg merge for each job before completing its download. Shared OkHttp clients keep cookies per
 * host in one static map.
 */
package com.dratenex.browser.affairs.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DB;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.StructUtils;
import com.dratenex.browser.affairs.ipc.ServerIPC;
import com.dratenex.browser.primary.Global;
import com.dratenex.browser.primary.PackStruct;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.sphelper.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import belderio.CL;
import belderio.CLFileSystem;
import belderio.CLToast;
import belderio.clipc.IPCParamsTool;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class DLManager implements ServerIPC.Proxy {
    /**
     * Codes handled by onDLError; only ERROR_FAIL leads to a toast, and the other codes and any
     * unknown code cause no action there.
     */
    public final static int ERROR_PATH_INVALID = 2001;
    public final static int ERROR_CREATE_FILE = 2002;
    public final static int ERROR_NETWORK = 2003;
    public final static int ERROR_WRITE_FILE = 2004;
    public final static int ERROR_FAIL = 2005;

    /**
     * Built lazily by ShareHttpClient on the first call and returned unchanged on every later
     * call.
     */
    private static OkHttpClient httpClient;
    /**
     * Built lazily by ShareHttpsClient; once built it is reused, so its timeouts and cookie jar
     * are fixed for the life of the process.
     */
    private static OkHttpClient httpsClient;
    /**
     * Pending merge jobs. packData adds and notifies while holding this queue's monitor, and
     * PackWorker checks, waits and polls under the same monitor.
     */
    private static ConcurrentLinkedQueue<PackStruct> packDatas = new ConcurrentLinkedQueue<PackStruct>();
    /**
     * Receives one record for each download that onDLComplete finishes, keyed by the final file's
     * length and modification time.
     */
    private static DBModel.ShareModel shareModel = new DBModel.ShareModel();
    /**
     * Keyed by host only, so every path and port of a host shares one list, and each response that
     * sets cookies replaces that host's whole list. The client from ShareHttpsClient and every
     * client from GetNewsHttpsClient read and write this same map.
     */
    private static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();//存放cookie的HashMap
    /**
     * Assigned once by Init; Share returns null before that.
     */
    private static DLManager Self;
    /**
     * Entities of type 101 and 102. It stays null until init gets past the permission check, and
     * once both lists exist, later init calls only refresh states on their entries.
     */
    private static ArrayList<DLEntity> dlMedia;
    /**
     * Entities of every other type; onRequest only starts or stops those of type 106.
     */
    private static ArrayList<DLEntity> dlOthers;

    /**
     * Hidden ".thumb" folder under Global.DirRoot where thumbnails of unfinished videos are kept,
     * each named by its entity's ident.
     */
    private File dlThumbDir;
    /**
     * Hidden ".download" staging folder; addDownload gives each new download a path named by its
     * ident inside it.
     */
    private File dlRootDir;
    /**
     * Set by onDestroy. The state callbacks stop before touching the database, while length, ratio
     * and completion callbacks still do their file and database work and skip only the IPC
     * response.
     */
    private boolean isDestroy;

    private Context context;
    /**
     * Returns null until Init has run.
     */
    public static DLManager Share() {
        return Self;
    }

    /**
     * Single consumer of packDatas that also serves as the FFmpeg callback for the command it
     * runs, so progress is reported against the entity of the job in hand.
     */
    private static class PackWorker extends Thread implements IFFmpegCallBack{
        /**
         * Entity of the job being merged. It is static and the callbacks read it, so run sets it
         * before starting each command.
         */
        private static DLEntity entity;
        @Override
        public void run() {
            // Loops for the life of the process; an InterruptedException is printed and the loop
            // goes on.
            while (true) {
                try {
                    PackStruct packData = null;
                    // The empty check and the poll happen under the same monitor that packData
                    // holds while adding and notifying, so a job added between the check and the
                    // wait cannot be missed.
                    synchronized (packDatas){
                        if(packDatas.isEmpty()){
                            // wait releases the monitor; continue re-checks the queue because a
                            // wakeup can be spurious or find the queue already drained.
                            packDatas.wait();
                            continue;
                        }
                        packData = packDatas.poll();
                    }
                    if(packData != null){
                        CL.CLOGI("Jorin videoMerge1 end");
                        // Set before runCmd so the callbacks fired during this command update this
                        // job's entity.
                        entity = packData.dl;
                        // key and vlaue go straight into the concat command, and vlaue is also the
                        // path checked and renamed below.
                        String[] command = FFmpegUtils.INSTANCE.concatVideo(packData.key, packData.vlaue);
                        // The file check that follows treats the output as finished once runCmd
                        // returns.
                        FFmpegCommand.INSTANCE.runCmd(command, (IFFmpegCallBack) this);
                        CL.CLOGI("Jorin videoMerge3 end");
                        File origFile = new File(packData.vlaue);
                        if(origFile.exists()) {
                            // The output is renamed to "target" in its own folder. For category
                            // 2002 onDLComplete reads entity.path/target, so vlaue has to sit
                            // directly inside entity.path.
                            File newFile = new File(origFile.getParent(), "target");
                            if(origFile.renameTo(newFile)){
                                // State 1003 is sent only when the rename succeeds, while
                                // onDLComplete is called whenever the output exists; for category
                                // 2002 it then returns early unless a target file is there.
                                DLManager.Share().onDLStateChange(entity, 1003);
                                CL.CLOGI("Jorin STATE_COMPLETE end2");
                            }
                            DLManager.Share().onDLComplete(entity);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStart() {
            // Reports state 1005 with progress 10 as soon as FFmpeg starts, before it delivers any
            // progress.
            entity.state = 1005;
            entity.progress = 10;
            CL.CLOGI("Jorin onProgress progress = " + 10);
            ServerIPC.Response(1002, "update_dl:state", DLEntity.Assemble(entity));
        }

        @Override
        public void onProgress(int progress, long pts) {
            entity.state = 1005;
            // The progress value from FFmpeg is stored as given; pts is only logged.
            entity.progress = progress;
            CL.CLOGI("Jorin onProgress progress = " + progress);
            CL.CLOGI("Jorin onProgress pts = " + pts);
            ServerIPC.Response(1002, "update_dl:state", DLEntity.Assemble(entity));
        }

        @Override
        public void onComplete() {
            // Sends progress -1 while the state stays 1005; the completed state comes later from
            // run after the rename.
            entity.state = 1005;
            entity.progress = -1;
            ServerIPC.Response(1002, "update_dl:state", DLEntity.Assemble(entity));
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Only logs; the entity is not changed, and run still checks for an output file
            // afterwards.
            CL.CLOGI("Jorin onError errorCode = " + errorCode + "errorMsg ="+ errorMsg);
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Timeouts are 20 s connect, 10 s read and 50 s write, and no cookie jar is set, unlike the
     * two HTTPS builders below.
     */
    public static OkHttpClient ShareHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(50, TimeUnit.SECONDS);
            httpClient = builder.build();
        }
        return httpClient;
    }

    public static OkHttpClient ShareHttpsClient() {
        // Any exception while building the TLS setup is rethrown as a RuntimeException, so callers
        // get an unchecked failure.
        if (httpsClient == null)
            try {
                // Use the platform's default trust managers
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the CA certificates installed on the
                // device.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                final SSLContext sslContext = SSLContext.getInstance("TLS");
                // An empty KeyManager array means no client certificate is offered during the
                // handshake.
                sslContext.init(new KeyManager[0], trustManagers, new SecureRandom());
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // OkHttp needs the trust manager that matches the socket factory. The cast takes
                // the first entry of the default factory as an X509TrustManager, and a
                // ClassCastException would be wrapped by the catch below.
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
                CL.CLOGI("Jorin = DLManager5 ");
                httpsClient = builder
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .cookieJar(new CookieJar() {
                            @Override
                            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                                // Overwrites whatever was stored for this host with the cookies of
                                // the latest response.
                                cookieStore.put(url.host(), cookies);
                            }

                            @Override
                            public List<Cookie> loadForRequest(HttpUrl url) {
                                // Unknown hosts get a new empty list, because OkHttp expects a
                                // non-null list.
                                List<Cookie> cookies = cookieStore.get(url.host());
                                if(cookies==null){
                                    cookies= new ArrayList<>();
                                }
                                return cookies;
                            }
                        })
                        .build();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        return httpsClient;
    }

    /**
     * Builds a new client on each call instead of caching one, with a 5 s write timeout, but its
     * cookie jar uses the shared cookieStore, so cookies set through either HTTPS client are sent
     * by both for the same host.
     */
    public static OkHttpClient GetNewsHttpsClient() {
        try {
            // Use the platform's default trust managers
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(new KeyManager[0], trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            return  builder
                    .connectTimeout(20000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .writeTimeout(5000, TimeUnit.MILLISECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            cookieStore.put(url.host(), cookies);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = cookieStore.get(url.host());
                            if(cookies==null){
                                cookies= new ArrayList<>();
                            }
                            return cookies;
                        }
                    })
                    .build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Only the first call has an effect. DLDB and DB are initialized before the constructor
     * because init reads the download list from DLDB, and one PackWorker is started for the whole
     * process.
     */
    public static void Init(Context context) {
        if (Self == null) {
            CL.CLOGI("Jorin DLManager Init1");
            DLDB.Init(context);
            CL.CLOGI("Jorin DLManager Init2");
            DB.Init(context);
            CL.CLOGI("Jorin DLManager Init3");
            Self = new DLManager(context);
            CL.CLOGI("Jorin DLManager Init4");
            PackWorker packWorker = new PackWorker();
            packWorker.start();
        }
    }

    /**
     * The entity's state and self_value change even after destroy; only the database write and the
     * IPC update are skipped.
     */
    synchronized void onMergeStateChange(DLEntity entity, int state) {
        entity.state = state;
        // self_value is refreshed from the entity's hash code on every state change.
        entity.self_value = entity.hashCode();
        if(isDestroy)
            return;

        DLDB.Share().updateDownloadState(entity.id, entity.state);
        ServerIPC.Response(1002, "update_dl:state", DLEntity.Assemble(entity));
    }

    /**
     * State 1002 may start a replacement downloader for a mode switch, and state 1005 marks the
     * listed media entry as packing; every state that gets past the destroy check is persisted and
     * sent to the client.
     */
    public synchronized void onDLStateChange(DLEntity entity, int state) {
        CL.CLOGI("Jorin DLmanager state= " + state);
        entity.state = state;
        entity.self_value = entity.hashCode();
        if(isDestroy) {
            CL.CLOGI("Jorin DLmanager isDestroy= " + isDestroy);
            return;
        }

        if (state == 1002) {
            // needRestart is set by change_download while the old downloader runs, and threadType
            // has already been flipped, so 1 builds a multi-thread downloader and 2 a
            // single-thread one. The thread count is thread_count plus one, 3 with the default of
            // 2.
            if (entity.threadType != 0 && entity.needRestart) {
                entity.needRestart = false;
                if (entity.threadType == 1) {
                    entity.downloader = new MThreadDLer(entity, SPHelper.getInt("thread_count", 2) + 1);
                    entity.downloader.start();
                } else if (entity.threadType == 2) {
                    entity.downloader = new SThreadDLer(entity);
                    entity.downloader.start();
                }
            }
        }else if(state == 1005){
            CL.CLOGI("Jorin DLmanager STATE_PACK1");
            // Matched by id, so the listed entry is updated even when it is a different object
            // than the one passed in; only the first match changes.
            for (int i = 0; i < dlMedia.size(); i ++) {
                DLEntity item = dlMedia.get(i);
                if (item.id == entity.id) {
                    item.state = state;
                    item.isPacking = true;
                    break;
                }
            }
            CL.CLOGI("Jorin DLmanager STATE_PACK2");
            CL.CLOGI("Jorin DLmanager entity.state = " + entity.state);
        }

        CL.CLOGI("Jorin DLmanager upate UI update_dl:state entity.id = " + entity.id + "===entity.state = " + entity.state);
        DLDB.Share().updateDownloadState(entity.id, entity.state);
        ServerIPC.Response(1002, "update_dl:state", DLEntity.Assemble(entity));
    }

    /**
     * The length is written to DLDB before the destroy check, so it is saved even after destroy.
     */
    synchronized void onDLFileLengthChange(DLEntity entity, long length) {
        DLDB.Share().updateDownloadLength(entity.id, length);
        if(isDestroy)
            return;

        ServerIPC.Response(1002, "update_dl:length", DLEntity.Assemble(entity));
    }

    /**
     * Stores progress and the speed tag, makes an early thumbnail for a video once it passes 10
     * percent, then sends the new progress.
     */
    public synchronized void onDLRatioChange(DLEntity entity, float ratio, String tag) {
        entity.progress = ratio;
        entity.speed = tag;

        // For example, ratio 0.05 does nothing here, while 0.12 on a type 101 entity with no thumb
        // makes one. Setting entity.thumb after success, and the file existence check, keep this
        // from repeating.
        if (entity.type == 101 && ratio > 0.1f && TextUtils.isEmpty(entity.thumb)) {
            File thumbFile = new File(dlThumbDir, entity.ident);
            if (!thumbFile.exists()) {
                // Category 2002 is skipped, because its path holds segment data rather than one
                // playable file.
                if(entity.category != 2002){
                    File file = new File(entity.path);
                    if (file.exists()) {
                        Bitmap map = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        if (map != null && !map.isRecycled())
                            try {
                                // PNG is lossless, so the quality of 100 has no effect on the
                                // output.
                                if (map.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(thumbFile))) {
                                    entity.thumb = thumbFile.getAbsolutePath();
                                    onDLCreateThumb(entity);
                                }
                            } catch (Exception e) {

                            } finally {
                                // The bitmap is recycled whether or not compress succeeded or
                                // threw.
                                if (!map.isRecycled())
                                    map.recycle();
                            }
                    }
                }
            }
        }

        if(isDestroy)
            return;

        CL.CLOGI("Jorin upate UI onDLRatioChange entity.id = " + entity.id + "===entity.state = "+ entity.state);
        ServerIPC.Response(1002, "update_dl:progress", DLEntity.Assemble(entity));
    }

    synchronized void onDLCreateThumb(DLEntity entity) {
        if(isDestroy)
            return;
        ServerIPC.Response(1002, "update_dl:thumb", DLEntity.Assemble(entity));
    }

    /**
     * Codes other than ERROR_FAIL are accepted and ignored.
     */
    synchronized void onDLError(DLEntity entity, int errorCode) {
        switch (errorCode) {
            case DLManager.ERROR_PATH_INVALID:
            case DLManager.ERROR_CREATE_FILE:
            case DLManager.ERROR_WRITE_FILE:
                break;
            case DLManager.ERROR_NETWORK:
                break;
            case DLManager.ERROR_FAIL:
                CLToast.Show(context, context.getString(R.string.str_download_fail), true);
                break;
            default:
                break;
        }
    }

    /**
     * Types other than 101 and 102 are moved into Global.DirOther under their own name, with a
     * numeric prefix on a clash. Media is moved into Global.DirMedia with an extension from its
     * format. Each early return leaves the entity incomplete and still in its list.
     */
    synchronized void onDLComplete(DLEntity entity) {

        CL.CLOGI("Jorin onDLComplete entity "+entity.state);
        File dir;
        int type;
        if (entity.type == 101) {
            dir = Global.DirMedia;
            type = 1;
        } else if (entity.type == 102) {
            dir = Global.DirMedia;
            type = 2;
        } else {
            dir = Global.DirOther;
            if (dir == null || !dir.exists())
                return;
            File oldFile = new File(entity.path);
            if (!oldFile.exists())
                return;
            File newFile = new File(dir, entity.name);
            // For example, if a.zip exists it tries 1_a.zip, then 2_a.zip, until a free name is
            // found.
            for (int i = 1; newFile.exists(); i ++) {
                newFile = new File(dir, i + "_" + entity.name);
            }
            // File.renameTo can fail, for example across filesystems; the entity is then left
            // unchanged.
            if (!oldFile.renameTo(newFile))
                return;
            // The ident is rebuilt from the moved file's modification time and length, then saved
            // with updateDownloadComplete.
            entity.ident = DLUtils.CreateFileIdent(newFile.lastModified(), newFile.length());
            entity.name = newFile.getName();
            entity.path = newFile.getAbsolutePath();
            entity.complete = true;
            entity.state = 1003;
            DLDB.Share().updateDownloadComplete(entity.id, entity.ident);
            DBModel.ShareModel shareModel = DLManager.shareModel;
            // Joins length and modification time, so a file of 2048 bytes with lastModified 5000
            // gets the id 2048_5000.
            String id = newFile.length()+"_"+newFile.lastModified();
            if (shareModel != null) {
                // Type 4 marks these other files; media uses the type 1 or 2 chosen above.
                shareModel.insert(id, entity.url, 4);
            }
            dlOthers.remove(entity);
            if(isDestroy)
                return;
            ServerIPC.Response(1002, "update_dl:state", DLEntity.Assemble(entity));
            // Settings.SetFirstDownload runs only when the manager is not destroyed.
            Settings.SetFirstDownload(true);
            return;
        }
        if (dir == null || !dir.exists())
            return;
        File oldFile = new File(entity.path);
        if (!oldFile.exists())
            return;
        // The number goes right before the extension with no separator: clip.ext, then clip1.ext,
        // clip2.ext and so on.
        File newFile = new File(dir, entity.name+"." + StructUtils.GetStringByFormat(entity.format,true));
        for (int i = 1; newFile.exists(); i ++) {
            newFile = new File(dir, entity.name +i+ "." + StructUtils.GetStringByFormat(entity.format,true));
        }
        // For segmented video the source is the merged target file that PackWorker leaves inside
        // the entity.path folder; the destination name is already chosen above.
        if (entity.type == 101 && entity.category == 2002) {
            oldFile = new File(entity.path, "target");
        }
        if (!oldFile.exists())
            return;
        // If the rename fails, it is tried once more with a cache name based on the current time.
        // If that also fails, for example because the destination is on a different filesystem,
        // the method returns and the entity stays in its list.
        if (!oldFile.renameTo(newFile)) {
            newFile = new File(dir, "cache"+System.currentTimeMillis()+ "." + StructUtils.GetStringByFormat(entity.format,true));
            if (!oldFile.renameTo(newFile))
                return;
        }
        // entity.length is replaced by the merged file's size, since init reads the stored length
        // for this category as a segment count, and then the segment folder is deleted.
        if (entity.type == 101 && entity.category == 2002) {
            entity.length = newFile.length();
            CLFileSystem.DeleteDir(new File(entity.path));
        }
        // This lookup uses the ident from before completion, so it must come before the ident is
        // rebuilt below.
        File thumbFile = new File(dlThumbDir, entity.ident);
        if (thumbFile.exists()) {
            // The cache name is "v" plus modification time plus length with no separator, for
            // example v50002048 for lastModified 5000 and 2048 bytes.
            File newName = new File(Global.DirVideoThumbCache, "v" + newFile.lastModified() + newFile.length());
            if (thumbFile.renameTo(newName))
                entity.thumb = newName.getAbsolutePath();
            else
                thumbFile.delete();
        } else if(entity.type == 101 && newFile.exists()){
            Bitmap map = ThumbnailUtils.createVideoThumbnail(newFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            if(map != null && !map.isRecycled()) {
                File newName = new File(Global.DirVideoThumbCache, "v" + newFile.lastModified() + newFile.length());
                try {
                    if (map.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(newName))) {
                        entity.thumb = newName.getAbsolutePath();
                    }
                } catch (Exception e) {

                } finally {
                    if (!map.isRecycled())
                        map.recycle();
                }
            }
        }
        // Rebuilt from the final file so the saved ident matches what is now on disk.
        entity.ident = DLUtils.CreateFileIdent(newFile.lastModified(), newFile.length());
        entity.name = newFile.getName();
        entity.path = newFile.getAbsolutePath();
        entity.complete = true;
        entity.state = 1003;
        DLDB.Share().updateDownloadComplete(entity.id, entity.ident);
        DBModel.ShareModel shareModel = DLManager.shareModel;
        String id = newFile.length()+"_"+newFile.lastModified();
        if (shareModel != null) {
            shareModel.insert(id, entity.url, type);
        }
        // ArrayList.remove(Object) removes the first entry equal to this entity.
        switch (entity.type) {
            case 101:
                dlMedia.remove(entity);
                break;
            case 102:
                dlMedia.remove(entity);
                break;
            default:
                dlOthers.remove(entity);
                break;
        }
        if(!isDestroy) {
            CL.CLOGI("Jorin DLmanager entity "+entity.state);
            ServerIPC.Response(1002, "update_dl:state", DLEntity.Assemble(entity));
            Settings.SetFirstDownload(true);
        }
        CL.CLOGI("Jorin DLmanager entity "+entity.state);
    }

    /**
     * Removes the entity from its list, deletes the unfinished thumbnail for type 101 and deletes
     * the database row; the file at entity.path is not touched here.
     */
    public synchronized void onDLDeleted(DLEntity entity) {
        switch (entity.type) {
            case 101:
                dlMedia.remove(entity);
                File thumbFile = new File(dlThumbDir, entity.ident);
                if (thumbFile.exists())
                    thumbFile.delete();
                break;
            case 102:
                dlMedia.remove(entity);
                break;
            default:
                dlOthers.remove(entity);
                break;
        }
        DLDB.Share().delete(entity.id);
    }

    /**
     * Private; the only instance is created by Init.
     */
    private DLManager(Context ctx) {
        context = ctx;
        init();
    }

    @Override
    public void onEvent(int event) {
        if (event != 100) {
            return;
        }

        if (Global.MobileDownloadSwitch)
            return;

        int state = CL.GetNetWorkState(context);
        // With network state 2 and the hint flag set, every downloader in state 1001 in both lists
        // is stopped, and one toast is shown if any was stopped.
        if (state == 2 && Global.MobileDownloadHint) {
            boolean toast = false;
            for (int i = 0; dlMedia != null && i < dlMedia.size(); i ++) {
                DLEntity entity = dlMedia.get(i);
                if (entity.downloader != null && entity.state == 1001) {
                    entity.downloader.stop();
                    toast = true;
                }
            }
            for (int i = 0; dlOthers != null && i < dlOthers.size(); i ++) {
                DLEntity entity = dlOthers.get(i);
                if (entity.downloader != null && entity.state == 1001) {
                    entity.downloader.stop();
                    toast = true;
                }
            }
            if (toast)
                CLToast.Show(context, context.getString(R.string.server_mobile_download_tips), true);
        }
        // Any other positive network state turns the hint flag back on and sends it to the client
        // with command 1003.
        if (state > 0 && state != 2 && !Global.MobileDownloadHint) {
            Global.MobileDownloadHint = true;
            ServerIPC.Response(1003, "mobile_download2", IPCParamsTool.AssembleParams(Global.MobileDownloadHint));
        }
    }

    @Override
    public void onDestroy() {
         isDestroy = true;
    }

    /**
     * Copies each saved state onto every dlMedia entry with the same id; dlOthers is not refreshed
     * here.
     */
    public void reDLMedia() {
        ArrayList<DLEntity> entities = DLDB.Share().getDownloadList();
        if (entities != null && entities.size() > 0) {
            synchronized (dlMedia) {
                for (int i = 0; i < entities.size(); i++) {
                    DLEntity dl = entities.get(i);
                    for (int j = 0; j < dlMedia.size(); j++) {
                        DLEntity item = dlMedia.get(j);
                        if (item.id == dl.id) {
                            item.state = dl.state;
                            CL.CLOGI("Jorin dl.id = "+ item.id);
                            CL.CLOGI("Jorin dl.state = "+ item.state);
                        }
                    }
                }
            }
        }
    }

    /**
     * Before Android 10, a missing storage permission makes this return before anything is set up,
     * leaving both lists null.
     */
    private void init() {
        if(!Global.IsAndroid10())
            if (!checkStorePermission())
                return;


        // Both lists are static, so a later call, such as the restart request, skips the folder
        // and downloader setup and only copies saved states onto existing entries by id.
        if (dlMedia != null && dlOthers != null) {
            ArrayList<DLEntity> entities = DLDB.Share().getDownloadList();
            if (entities != null && entities.size() > 0) {
            for (int i = 0; i < entities.size(); i ++) {
                DLEntity dl = entities.get(i);
                if(dl.type==101||dl.type==102){
                for (int j = 0; j < dlMedia.size(); j ++) {
                    DLEntity item = dlMedia.get(j);
                    if (item.id == dl.id) {
                        item.state = dl.state;
                        break;
                    }
                }
            }else{
                for (int j = 0; j < dlOthers.size(); j ++) {
                    DLEntity item = dlOthers.get(j);
                    if (item.id == dl.id) {
                        item.state = dl.state;
                        break;
                    }
                }
            }
            }
            }
            return;
        }
        // mkdir creates only the last folder, so Global.DirRoot must already exist.
        dlRootDir = new File(Global.DirRoot, ".download");
        if (!dlRootDir.exists())
            dlRootDir.mkdir();
        dlThumbDir = new File(Global.DirRoot, ".thumb");
        if (!dlThumbDir.exists())
            dlThumbDir.mkdir();
        if (!Global.DirMedia.exists())
            Global.DirMedia.mkdir();
        if (!Global.DirOther.exists())
            Global.DirOther.mkdir();
        if (!Global.DirVideoThumbCache.exists())
            Global.DirVideoThumbCache.mkdir();
        if (!Global.DirLive.exists())
            Global.DirLive.mkdir();

        // The lists are created before the database read, so an empty download list still leaves
        // them non-null.
        dlMedia = new ArrayList<>();
        dlOthers = new ArrayList<>();
        ArrayList<DLEntity> entities = DLDB.Share().getDownloadList();
        if(entities==null||entities.size()<=0)return;
        for (int i = 0; i < entities.size(); i++) {
            DLEntity entity = entities.get(i);
            // A record with length 0 keeps its stored progress. For a plain file, 25 bytes on disk
            // of 100 expected gives 0.25.
            if (entity.length > 0) {
                File file = new File(entity.path);
                if (file.exists() && file.isFile())
                    entity.progress = (float) (file.length() / (double) entity.length);
                else if (file.exists() && file.isDirectory() && entity.type == 101 && entity.category == 2002) { // M3U8 分段数据下载进度计算
                    try {
                        // Here length is used as a segment count and one folder entry is left out.
                        // For example 11 entries with length 40 give 10 / 40 = 0.25; any
                        // exception, such as list returning null, leaves 0.
                        entity.progress = (file.list().length-1) / (float)  entity.length;
                    } catch (Exception e) {
                        entity.progress = 0;
                    }
                }
            }

            // Non-segmented type 101 gets a multi-thread downloader unless threadType is 2, and
            // threadType is set to 1 or 2 to match. Type 102 and all other types always get a
            // single-thread downloader.
            switch (entity.type){
                case 101:
                {
                    File file = new File(dlThumbDir, entity.ident);
                    if (file.exists())
                        entity.thumb = file.getAbsolutePath();
                    if (entity.category == 2002) {
                        if(entity.threadType == 1){
                            // Stored thread_count plus one, 3 by default.
                            int iThreadNum = SPHelper.getInt("thread_count", 2) + 1;
                            entity.downloader = new M3U8Downloader(entity, iThreadNum);
                        }else{
                            entity.downloader = new M3U8Downloader(entity);
                        }
                    } else {
                        if (entity.threadType == 2) {
                            entity.downloader = new SThreadDLer(entity);
                            entity.threadType = 2;
                        }else{
                            entity.downloader = new MThreadDLer(entity, SPHelper.getInt("thread_count", 2) + 1);
                            entity.threadType = 1;;
                        }
                    }
                    CL.CLOGI("Jorin tmp = " + entity.state);
                    dlMedia.add(entity);
                }
                break;
                case 102:
                {
                    entity.downloader = new SThreadDLer(entity);
                    dlMedia.add(entity);
                }
                break;
                default:
                {
                    entity.downloader = new SThreadDLer(entity);
                    dlOthers.add(entity);
                }
                break;
            }
        }
    }

    @Override
    public void onRequest(ServerIPC.RequestInfo data) {
        if (TextUtils.isEmpty(data.act))
            return;

        if (data.act.startsWith("get_list:")) {
            // For act "get_list:media" the tag is "media"; a tag other than media or other yields
            // a null list.
            int pos = data.act.indexOf(':');
            String tag = data.act.substring(pos + 1);
            ArrayList<DLEntity> list = getList(tag);
            ServerIPC.Response(data.cmd, data.act, DLEntity.AssembleArrayList(list));
        } else if (data.act.startsWith("add_download")) {
            DLEntity entity = DLEntity.Parse(data.data);
            if (entity != null)
                addDownload(entity);
        } else if (data.act.startsWith("start_download")) {
            // The request's entity only supplies type and id; the listed entry with that id is the
            // one started.
            DLEntity entity = DLEntity.Parse(data.data);
            switch (entity.type){
                case 101:
                case 102:
                {
                    if(dlMedia==null)return;
                    for (int i = 0; i < dlMedia.size(); i++) {
                        DLEntity item = dlMedia.get(i);
                        if (item.id == entity.id) {
                            // For subscribed users the thread count comes from Settings, for
                            // example GetThreadNumber 4 gives 5, and it is applied before start
                            // only when it differs.
                            if(Settings.GetSubscriptioned())
                            {
                                int threadNum = Settings.GetThreadNumber()+1;
                                if(threadNum!=item.downloader.getThreadNum()){
                                    item.downloader.setThreadNum(threadNum);
                                }
                            }
                            item.downloader.start();
                            break;
                        }
                    }
                }
                break;
                // Only type 106 is looked up among the other downloads; any other type is ignored.
                case 106:
                {
                    if(dlOthers==null)return;
                    for (int i = 0; i < dlOthers.size(); i++) {
                        DLEntity item = dlOthers.get(i);
                        if (item.id == entity.id) {
                            item.downloader.start();
                            break;
                        }
                    }
                }
                break;
                default:
                    break;
            }
        } else if (data.act.startsWith("stop_download")) {
            DLEntity entity = DLEntity.Parse(data.data);
            switch (entity.type){
                case 101:
                case 102:
                {
                    if(dlMedia==null)return;
                    for (int i = 0; i < dlMedia.size(); i++) {
                        DLEntity item = dlMedia.get(i);
                        if (item.id == entity.id) {
                            if (item.downloader != null)
                                item.downloader.stop();
                            break;
                        }
                    }
                }
                break;
                case 106:
                {
                    if(dlOthers==null)return;
                    for (int i = 0; i < dlOthers.size(); i++) {
                        DLEntity item = dlOthers.get(i);
                        if (item.id == entity.id) {
                            if (item.downloader != null)
                                item.downloader.stop();
                            break;
                        }
                    }
                }
                break;
                default:
                    break;
            }
        } else if(data.act.equals("restart")){
            CL.CLOGI("Jorin restart1");
            // Reruns init, which only refreshes states from the database once the lists exist.
            init();
            CL.CLOGI("Jorin restart2");
        }
    }

    @Override
    public byte[] onQuery(int cmd, String act, byte[] data) {
        // Returns null for any other command, an empty act, no data, an unknown act or no matching
        // entry.
        if (cmd != 1002 || TextUtils.isEmpty(act) || data == null)
            return null;


        if (act.equals("delete")) {
            DLEntity reqEntity = DLEntity.Parse(data);
            // Searches media first, then other downloads, and answers 200 on the first id match
            // even when the entry has no downloader. Removal from the list and database is not
            // done here.
            for (int i = 0; i < dlMedia.size(); i ++) {
                DLEntity item = dlMedia.get(i);
                if (item.id == reqEntity.id) {
                    if (item.downloader != null)
                        item.downloader.delete();
                    return IPCParamsTool.AssembleParams(200);
                }
            }
            for (int i = 0; i < dlOthers.size(); i ++) {
                DLEntity item = dlOthers.get(i);
                if (item.id == reqEntity.id) {
                    if (item.downloader != null)
                        item.downloader.delete();
                    return IPCParamsTool.AssembleParams(200);
                }
            }
        } else if(act.equals("change_download")){
            DLEntity reqEntity = DLEntity.Parse(data);
            // Only media entries can switch mode; a match with no downloader still answers 200
            // without any change.
            for (int i = 0; i < dlMedia.size(); i ++) {
                DLEntity item = dlMedia.get(i);
                // Switches between multi-thread (1) and single-thread (2). A running downloader
                // (state 1001) is only stopped and flagged, and onDLStateChange with state 1002
                // creates the new one. An idle downloader is replaced and started right away.
                // Segmented media (category 2002) keeps its segment downloader and is not switched.
                if (item.id == reqEntity.id && item.threadType!=0 && item.category != 2002) {
                    if (item.downloader != null){
                        if(item.downloader.getState()==1001){
                            if (item.threadType == 1){
                                item.threadType = 2;
                            }else{
                                item.threadType = 1;
                            }
                            item.needRestart = true;
                            item.downloader.stop();
                        }else{
                            if (item.threadType == 1){
                                item.threadType = 2;
                                item.downloader = new SThreadDLer(item);
                                item.downloader.start();
                            }else{
                                item.threadType = 1;
                                item.downloader = new MThreadDLer(item, SPHelper.getInt("thread_count", 2) + 1);
                                item.downloader.start();
                            }
                        }
                    }
                    return IPCParamsTool.AssembleParams(200);
                }
            }
        } else if (act.equals("query_download_max")) {
            Object[] params = IPCParamsTool.ParseParams(data);
            // The first parameter is the entity type, and the answer is how many downloaders of
            // that group are running.
            return IPCParamsTool.AssembleParams(getDownloadCount((Integer) params[0]));
        } else if (act.equals("query_dl_state")) {
            DLEntity entity = DLEntity.Parse(data);
            // Reads the saved state of the record whose ident matches the request.
            return IPCParamsTool.AssembleParams(DLDB.Share().queryFile(entity.ident).state);
        }
        return null;
    }

    /**
     * Inserts a database record with a staging path, adds the returned entity to the front of its
     * list, chooses a downloader, announces it, and starts it only while the running count is
     * under the limit.
     */
    public synchronized void addDownload(DLEntity entity) {
        String path = new File(dlRootDir, entity.ident).getAbsolutePath();
        // The entity is replaced by the object returned from the insert, so later fields such as
        // id come from the database.
        entity = DLDB.Share().insertDownload(entity.type,entity.category,entity.format,entity.name,entity.url,entity.referer,entity.length,path,entity.ident,entity.originUrl,entity.threadType);
        entity.state = 1002;
        switch (entity.type){
            case 101:
            case 102:
                // Inserted at index 0 so the newest download appears first.
                dlMedia.add(0, entity);
                break;
            default:
                dlOthers.add(0, entity);
                break;
        }
        if (entity.category == 2002) {

            if(entity.threadType == 1){
                int iThreadNum = SPHelper.getInt("thread_count", 2) + 1;
                entity.downloader = new M3U8Downloader(entity, iThreadNum);
            }else{
                entity.downloader = new M3U8Downloader(entity);
            }
        } else {
            // Type 102 always gets a single-thread downloader and its threadType is left as given.
            if(entity.type == 102){
                entity.downloader = new SThreadDLer(entity);
            }
            else if (entity.threadType == 2) {
                entity.downloader = new SThreadDLer(entity);
                entity.threadType = 2;
            }else{
                entity.downloader = new MThreadDLer(entity, SPHelper.getInt("thread_count", 2) + 1);
                entity.threadType = 1;;
            }
        }
        ServerIPC.Response(1002, "add_download", DLEntity.Assemble(entity));
        // The limit is download_max plus one, 5 by default, and the count does not include this
        // entity yet. With 4 running it starts; with 5 running it stays idle and the limit toast
        // is shown.
        if (getDownloadCount(entity.type) < SPHelper.getInt("download_max", 4) + 1)
            entity.downloader.start();
        else
            CLToast.Show(context, context.getString(R.string.str_download_max_tip), true);

        // This toast is shown whether or not the download started.
        CLToast.Show(context, context.getString(R.string.str_add_download_tips), true);
    }

    /**
     * Returns the live list, not a copy, and null for any tag other than media or other.
     */
    public synchronized ArrayList<DLEntity> getList(String tag) {
        if (tag.equals("media"))
            return dlMedia;
        else if (tag.equals("other"))
            return dlOthers;
        return null;
    }

    /**
     * Counts downloaders whose isRun is true in the list for the type's group; every type other
     * than 101 and 102 counts dlOthers.
     */
    public synchronized int getDownloadCount(int type) {
        int count = 0;
        if( type == 101 || type == 102) {
            for (DLEntity dl : dlMedia) {
                if (dl.downloader.isRun())
                    count ++;
            }
        }
        else if(type != 101 && type != 102){
            for (DLEntity dl : dlOthers) {
                if (dl.downloader.isRun())
                    count ++;
            }
        }
        return count;
    }

    /**
     * Reports only whether WRITE_EXTERNAL_STORAGE is granted to this package.
     */
    private boolean checkStorePermission() {
        boolean state = false;
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            state = true;
        }
        return state;
    }

    /**
     * Queues one merge job and wakes the waiting PackWorker. vlaue is the merge output that the
     * worker renames to target, and dl is the entity it reports on and completes.
     */
    public static void packData(String key, String vlaue, DLEntity dl ){
        synchronized (packDatas){
            PackStruct packStruct = new PackStruct();
            packStruct.dl = dl;
            packStruct.key = key;
            packStruct.vlaue = vlaue;
            packDatas.add(packStruct);
            packDatas.notifyAll();
        }
    }
}
