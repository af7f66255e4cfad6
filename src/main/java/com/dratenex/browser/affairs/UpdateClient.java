package com.dratenex.browser.affairs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dratenex.browser.affairs.ipc.ClientIPC;
import com.dratenex.browser.primary.App;
import com.dratenex.browser.primary.Global;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import belderio.CL;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's remote configuration: the update notice, the live-recording, resource-banner and
 * ad switches, and the apps promoted in the main menu.
 * <p>
 * The first {@link #Share()} of an app start (of an Application) fetches it once, in the
 * background, from the address in the system property {@value #URL_PROPERTY}. With no address, no answer or an unreadable answer, every
 * switch stays off and {@link #getApks()} is empty. The answer is a JSON object:
 * <pre>
 * {
 *   "have_update": false,               // a newer version of the app is out
 *   "switch_live": false,               // live recording is offered
 *   "switch_resource_banner": false,    // AcyMy shows its banner bar
 *   "switch_ad": false,                 // the main menu shows the promoted apps
 *   "apks": [ {"pack_name": "...", "title": "...", "image": "https://..."} ],
 *   "switch_download_filter": false,    // these two are read by the download server
 *   "download_filter_website": [ {"website": "regex"} ]
 * }
 * </pre>
 * After a fetch the whole answer goes to the server process (CMD_MSG "update", raw UTF-8 bytes,
 * as SMProxy hands them on to the sniffer's filter), and every registered {@link UpdateEvent} is
 * told on the main thread.
 */
public class UpdateClient
{
    public static final String URL_PROPERTY = "dratenex.update.url";

    private static UpdateClient Self = null;
    private static final CopyOnWriteArrayList<UpdateEvent> events = new CopyOnWriteArrayList<>();

    /** The app start this configuration belongs to. */
    private final Context app;
    private volatile boolean haveUpdate = false;
    private volatile boolean liveSwitch = false;
    private volatile boolean resourceBannerSwitch = false;
    private volatile boolean switchAd = false;
    private volatile List<ApkInfo> apks = Collections.emptyList();

    /** An app promoted in the main menu. */
    public static class ApkInfo
    {
        private final String pack_name;
        private final String title;
        private final String image;

        ApkInfo(String pack_name, String title, String image)
        {
            this.pack_name = pack_name;
            this.title = title;
            this.image = image;
        }

        public String getPack_name()
        {
            return pack_name;
        }

        public String getTitle()
        {
            return title;
        }

        public String getImage()
        {
            return image;
        }
    }

    /** Told on the main thread each time a configuration has been fetched, while registered. */
    public static abstract class UpdateEvent
    {
        public void register()
        {
            events.addIfAbsent(this);
        }

        public void unregister()
        {
            events.remove(this);
        }

        public abstract void onEvent();
    }

    private UpdateClient(Context app)
    {
        this.app = app;
    }

    public static synchronized UpdateClient Share()
    {
        Context app = App.GetContext();
        if (Self == null || Self.app != app) {
            Self = new UpdateClient(app);
            Self.fetch();
        }
        return Self;
    }

    public boolean isHaveUpdate()
    {
        return haveUpdate;
    }

    public boolean getLiveSwitch()
    {
        return liveSwitch;
    }

    public boolean getResourceBannerSwitch()
    {
        return resourceBannerSwitch;
    }

    public boolean getSwitchAd()
    {
        return switchAd;
    }

    public List<ApkInfo> getApks()
    {
        return apks;
    }

    private void fetch()
    {
        String url = System.getProperty(URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            CL.CLOGI("UpdateClient: no configuration address, switches stay off");
            return;
        }

        new Thread(() -> {
            byte[] data = download(url);
            if (data == null || !parse(data)) {
                return;
            }
            ClientIPC.Request(Global.CMD_MSG, "update", data);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (UpdateEvent event : events) {
                    event.onEvent();
                }
            });
        }, "UpdateClient").start();
    }

    private static byte[] download(String url)
    {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                CL.CLOGI("UpdateClient: fetch failed, HTTP " + response.code());
                return null;
            }
            return response.body().bytes();
        } catch (Exception e) {
            CL.CLOGE("UpdateClient: fetch failed", e);
            return null;
        }
    }

    /** Takes over the switches and apps of a fetched answer; false (nothing changed) if unreadable. */
    private boolean parse(byte[] data)
    {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            ArrayList<ApkInfo> list = new ArrayList<>();
            JSONArray arr = json.optJSONArray("apks");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.optJSONObject(i);
                    if (item == null || TextUtils.isEmpty(item.optString("pack_name"))) {
                        continue;
                    }
                    list.add(new ApkInfo(item.optString("pack_name"), item.optString("title"), item.optString("image")));
                }
            }
            haveUpdate = json.optBoolean("have_update", false);
            liveSwitch = json.optBoolean("switch_live", false);
            resourceBannerSwitch = json.optBoolean("switch_resource_banner", false);
            switchAd = json.optBoolean("switch_ad", false);
            apks = Collections.unmodifiableList(list);
            return true;
        } catch (Exception e) {
            CL.CLOGE("UpdateClient: bad configuration", e);
            return false;
        }
    }
}
