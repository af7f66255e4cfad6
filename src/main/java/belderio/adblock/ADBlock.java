package belderio.adblock;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.dratenex.browser.affairs.AdCustomRule;
import com.dratenex.browser.affairs.AdCustomRuleModel;
import com.dratenex.browser.affairs.AdRule;
import com.dratenex.browser.affairs.AdRuleModel;
import com.dratenex.browser.primary.Global;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belderio.CLFileSystem;

/**
 * Keeps a process-wide set of blocked host names and a cache of URLs already judged as ads. All
 * state is static, so every caller shares one filter.
 */
public class ADBlock {

    private static boolean inited = false;
    private static ConcurrentSkipListSet<String> hosts;
    private static ConcurrentSkipListSet<String> adUrls;

    /**
     * Registers every plain file directly under path as an enabled rule (status 0) and inserts it
     * into AdRuleModel. Subdirectories are skipped, and a missing or unreadable directory gives an
     * empty list.
     */
    public static ArrayList<AdRule> initRuleList(String path) {
        final ArrayList<AdRule> ruleList = new ArrayList<AdRule>();
        File f = new File(path);
        File[] files = f.listFiles();

        if (files == null) {
            return ruleList;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isDirectory()) {
                String filename = file.getName();
                // The return value is discarded, so this call has no effect on the rule that is
                // built.
                CLFileSystem.readableFileSize(file.length());
                String filepath = file.getAbsolutePath();
                AdRule rule = new AdRule(filename, filepath, 0);
                ruleList.add(rule);
                AdRuleModel.insert(rule);
            }
        }
        return ruleList;
    }

    public static List<AdCustomRule> initCustomRuleList() {
        return AdCustomRuleModel.getAllRCustomule();
    }

    /**
     * Clearing hosts lets Init load the asset list again, and clearing inited lets InitRuleFile
     * re-read the rule files. adUrls is left as it is; Init replaces it.
     */
    public static synchronized void resetFlag() {
        hosts = null;
        inited = false;
    }

    /**
     * The non-null hosts check makes repeat calls no-ops. The sets are created before the loader
     * thread starts, so IsAd and InitRuleFile never see null sets, although they may see a partly
     * filled host list. After the asset list, the loader thread merges the rule files and custom
     * rules (InitRuleFile).
     */
    public static synchronized void Init(final Context context) {
        if (hosts != null) {
            return;
        }
        hosts = new ConcurrentSkipListSet<>();
        adUrls = new ConcurrentSkipListSet<>();
        Thread init_thread = new Thread() {
            @Override
            public void run() {
                try {
                    InputStream i_s = context.getAssets().open("host");
                    BufferedReader br = new BufferedReader(new InputStreamReader(i_s));
                    String tmp;
                    while ((tmp = br.readLine()) != null) {
                        hosts.add(tmp);
                    }
                    br.close();
                    i_s.close();
                    InitRuleFile();
                } catch (Exception ex) {
                }
            }
        };
        init_thread.start();

    }

    /**
     * Merges hosts from enabled rule files (status 0) and custom rules that are not disabled
     * (status 1 is skipped). It does nothing until Init has run.
     */
    public static synchronized void InitRuleFile() {
        if (inited == true || hosts == null) {
            return;
        }
        List<AdRule> adRuleList = AdRuleModel.getAllRule();
        // When no rules are stored yet, it seeds them from files under Global.DirRoot, and it
        // gives up without setting inited if that is null.
        if (adRuleList == null || adRuleList.size() == 0) {
            if (Global.DirRoot == null) {
                return;
            }
            adRuleList = initRuleList(Global.DirRoot.getAbsolutePath());
        }
        // With no rule files at all, the custom rules below are still merged.
        if (adRuleList == null) {
            adRuleList = new ArrayList<>();
        }
        // 初始化所有规则文件的内容
        ArrayList<String> result = new ArrayList<>();
        AdRule ar;
        Iterator<AdRule> lists = adRuleList.iterator();
        while (lists.hasNext()) {
            ar = lists.next();
            if (ar.getUsestatus() == 0) {
                // readFileOnLine returns null on failure but still appends the lines it read
                // before the error, so result keeps a partial file.
                ADBlock.readFileOnLine(result, ar.getFilepath());
            }
        }
        for (String r : result) {
            r = ADBlock.replaceBlank(r);
            // Blank lines become "" after stripping, and the empty check keeps them out of the
            // set.
            if (!hosts.contains(r) && !TextUtils.isEmpty(r)) {
                hosts.add(r);
            }
        }

        // 初始化自定义规则
        List<AdCustomRule> acarls = initCustomRuleList();
        for (AdCustomRule r : acarls) {
            if (r.getUsestatus() == 1) {
                continue;
            }
            String rule = r.getCustomrule();
            if (!hosts.contains(rule) && !TextUtils.isEmpty(rule)) {
                hosts.add(rule);
            }
        }
        // This is set only after a full merge, so an early return lets a later call try again.
        inited = true;
    }

    /**
     * Loads the blocker again from the asset list, the rule files and the custom rules, after one
     * of them was added, paused or deleted. The rule files and custom rules are in place when it
     * returns; the asset list follows on the loader thread.
     */
    public static void Reload(Context context) {
        resetFlag();
        Init(context.getApplicationContext());
        InitRuleFile();
    }

    /**
     * Removes all whitespace, inner whitespace included. For example, " a.com \r" becomes "a.com",
     * and null becomes "".
     */
    public static String replaceBlank(String src) {
        String resultString = "";
        if (null != src) {
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(src);
            resultString = matcher.replaceAll("");
        }
        return resultString;
    }

    public static ArrayList<String> readFileOnLine(ArrayList<String> list, String filepath) {
        try {
            FileInputStream fis = new FileInputStream(filepath);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String osLine;
            while ((osLine = br.readLine()) != null) {
                list.add(osLine);
            }
            br.close();
            return list;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false until Init has run. Checks the exact URL cache first, then matches the parsed
     * host against the set exactly, so subdomains of a listed host do not match.
     */
    public static boolean IsAd(String url) {
        if (hosts == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) return false;

        if (adUrls.contains(url)) {
            return true;
        }
        String host = null;
        try {
            URL add = new URL(url);
            host = add.getHost();
        } catch (Exception ex) {

        }
        if (TextUtils.isEmpty(host)) return false;

        boolean isAd = false;
        if (hosts != null) {
            isAd = isAd(host);
            if (isAd) {
                adUrls.add(url);
                // The cache is emptied completely once it holds more than 4000 entries, so its
                // memory use stays bounded.
                if (adUrls.size() > 4000) {
                    adUrls.clear();
                }
            }
        }
        return isAd;
    }

    /**
     * A host with no dot, such as "localhost", is never treated as an ad.
     */
    private static boolean isAd(String host) {
        if (TextUtils.isEmpty(host)) return false;
        if (host.indexOf(".") < 0) return false;
        ConcurrentSkipListSet<String> current = hosts;
        return current != null && current.contains(host);
    }

    /**
     * Gives a WebView a zero-length text/plain body, used in place of the real resource.
     */
    public static WebResourceResponse GetEmptyResource() {
        ByteArrayInputStream bis = new ByteArrayInputStream("".getBytes());
        return new WebResourceResponse("text/plain", "utf-8", bis);
    }
}
