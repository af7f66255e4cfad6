package app.download;

import android.text.TextUtils;

import storage.StoragePaths;

import server.HttpServer;
import server.Request;
import server.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class LocalStreamServer {

    private ArrayList playlists;
    private Pattern pathPattern;
    private ServerListener listener;

    public LocalStreamServer(ArrayList list, ServerListener listener) {
        playlists = list;
        this.listener = listener;
        pathPattern = Pattern.compile("^/.+/.+");
    }

    public interface ServerListener {
        void onPlaylistReady();

        void onStart();
    }

    private File resolveFile(String uri) {
        String[] split = uri.substring(1).split("/");
        if (split.length == 2 && isPlainName(split[0]) && isPlainName(split[1])) {
            File file = new File(StoragePaths.rootDir, split[0]);
            if (file.exists()) {
                File file2 = new File(file, "download");
                if (file2.exists()) {
                    File file3 = new File(file2, split[1]);
                    if (file3.exists()) {
                        return file3;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    private byte[] readPlaylist(String playlistName) {
        DownloadTask downloadTask = null;
        int playlistIdx = 0;
        while (true) {
            if (playlistIdx >= playlists.size()) {
                break;
            }
            DownloadTask downloadTask2 = (DownloadTask) playlists.get(playlistIdx);
            if (TextUtils.equals(playlistName, downloadTask2.getFile().getName())) {
                downloadTask = downloadTask2;
                break;
            }
            playlistIdx++;
        }
        String referer = null;
        if (downloadTask != null) {
            referer = downloadTask.getReferer();
        }
        if (!TextUtils.isEmpty(referer)) {
            return referer.getBytes();
        }
        return null;
    }

    public String getLocalUrl(String absolutePath) {
        File file = new File(absolutePath);
        if (file.exists()) {
            return "http://127.0.0.1:8966/" + file.getName();
        }
        return null;
    }

    private HttpServer server;

    private HttpServer.Handler callback = new HttpServer.Handler() {

        @Override
        public void serve(Request httpRequest, Response httpResponse) {
            try {
                if (playlists == null || playlists.isEmpty()) {
                    httpResponse.setStatus(Response.Status.Code400);
                    httpResponse.setBody(null, null);
                    httpResponse.getOutput().close();
                    return;
                }
                String uri = httpRequest.uri;
                if (pathPattern.matcher(uri).find()) {
                    File file = resolveFile(uri);
                    if (file == null) {
                        httpResponse.setStatus(Response.Status.Code400);
                        httpResponse.setBody(null, null);
                        httpResponse.getOutput().close();
                        return;
                    }
                    httpResponse.setStatus(Response.Status.Code206);
                    httpResponse.setBody(null, file);
                    httpResponse.getOutput().close();
                } else {
                    File file2 = new File(StoragePaths.rootDir, uri.replace("/", "").replace(".m3u8", ""));
                    if (file2.exists() && new File(file2, "download").exists()) {
                        byte[] bytes = readPlaylist(file2.getName());
                        if (bytes == null) {
                            httpResponse.setStatus(Response.Status.Code400);
                            httpResponse.setBody(null, null);
                            httpResponse.getOutput().close();
                            return;
                        }
                        httpResponse.setStatus(Response.Status.Code206);
                        httpResponse.setMimeType("application/vnd.apple.mpegurl");
                        httpResponse.setBody(bytes, null);
                        httpResponse.getOutput().close();
                    }
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onStop() {
            if (listener != null) {
                listener.onPlaylistReady();
            }
        }

        // 不经包装地重新抛出受检异常
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

    public void start() {
        LocalStreamServer thiss = this;
        if (thiss.server == null) {
            thiss.server = new HttpServer(thiss.callback);
            thiss.server.listen(8966);
        }
    }
}
