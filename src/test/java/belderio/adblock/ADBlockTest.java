package belderio.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratenex.browser.affairs.AdCustomRule;
import com.dratenex.browser.affairs.AdCustomRuleModel;
import com.dratenex.browser.affairs.AdRule;
import com.dratenex.browser.affairs.AdRuleModel;
import com.dratenex.browser.primary.Global;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import belderio.db.BaseDaoFactory;

/**
 * What ADBlock counts as an ad: the asset host list, enabled rule files and custom rules, each
 * read through the app's own Init / InitRuleFile with the rule tables in a temp SQLite file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ADBlockTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File ruleDir;

    @Before
    public void setUp() throws Exception {
        // A fresh database per test, so rules stored by one test never reach another.
        BaseDaoFactory.init(new File(tmp.getRoot(), "rule.db").getAbsolutePath());
        ruleDir = tmp.newFolder("Lion");
        // Rule files are looked up under Global.DirRoot, here the temp folder.
        Global.DirRoot = ruleDir;
        reload();
    }

    /** Drops the loaded lists and loads them again, as the app does on start. */
    private static void reload() throws InterruptedException {
        ADBlock.Reload(RuntimeEnvironment.getApplication());
        // the asset list is read on a thread of its own; wait until its first host is in
        for (int i = 0; i < 200 && !ADBlock.IsAd("https://doubleclick.net/"); i++) {
            Thread.sleep(25);
        }
    }

    private File writeRuleFile(String name, String text) throws Exception {
        File f = new File(ruleDir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void assetHostsAreAdsButNotTheirSubdomainsOrOtherHosts() {
        assertTrue(ADBlock.IsAd("https://doubleclick.net/"));
        assertTrue(ADBlock.IsAd("https://ad.doubleclick.net/ddm/ad.js?x=1"));
        assertTrue(ADBlock.IsAd("http://pagead2.googlesyndication.com/pagead/show_ads.js"));
        assertFalse(ADBlock.IsAd("https://www.doubleclick.net/"));
        // Matching is on the host, not on text anywhere in the address.
        assertFalse(ADBlock.IsAd("https://example.com/doubleclick.net"));
        // An address with no host is not an ad.
        assertFalse(ADBlock.IsAd("not a url"));
    }

    @Test
    public void aRuleFileBlocksWhileEnabledAndNotOncePaused() throws Exception {
        // Spaces, a CRLF ending and a blank line: each line is trimmed and empty lines are
        // skipped.
        File rules = writeRuleFile("mylist.txt", " tracker.example.org \r\n\nbanners.example.net\n");
        // with no rule stored yet, the files under Global.DirRoot are registered as enabled rules
        reload();
        assertTrue(ADBlock.IsAd("http://tracker.example.org/pixel.gif"));
        assertTrue(ADBlock.IsAd("https://banners.example.net/b.png"));
        List<AdRule> stored = AdRuleModel.getAllRule();
        assertEquals(1, stored.size());
        // 0 means enabled and 1 paused, as in the custom rules below.
        assertEquals(0, stored.get(0).getUsestatus());

        // pause it the way the rules screen does, then reload
        AdRuleModel.replace(new AdRule("mylist.txt", rules.getAbsolutePath(), 1));
        reload();
        assertFalse(ADBlock.IsAd("http://tracker.example.org/pixel.gif"));
        assertFalse(ADBlock.IsAd("https://banners.example.net/b.png"));
        // Pausing a rule file leaves the asset list working.
        assertTrue(ADBlock.IsAd("https://doubleclick.net/"));
    }

    @Test
    public void enabledCustomRulesBlockAndPausedOnesDoNot() throws Exception {
        AdCustomRuleModel.insert(new AdCustomRule("custom", "popups.example.com", 0));
        AdCustomRuleModel.insert(new AdCustomRule("custom", "paused.example.com", 1));
        reload();
        assertTrue(ADBlock.IsAd("https://popups.example.com/open.js"));
        assertFalse(ADBlock.IsAd("https://paused.example.com/open.js"));
        // A rule for a subdomain doesn't block its parent domain.
        assertFalse(ADBlock.IsAd("https://example.com/"));
    }
}
