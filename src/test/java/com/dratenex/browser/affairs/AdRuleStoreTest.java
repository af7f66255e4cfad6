package com.dratenex.browser.affairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import belderio.db.BaseDaoFactory;

/**
 * Rule files and custom rules stored through the models the app uses, in a real SQLite file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdRuleStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dbFile;

    @Before
    public void openDatabase() {
        dbFile = new File(tmp.getRoot(), "rule.db");
        // Each test gets a new database file in its own temporary folder, so no rows carry over
        // between tests.
        BaseDaoFactory.init(dbFile.getAbsolutePath());
    }

    /**
     * Entries are keyed by file name and a later row replaces an earlier one in the map; Map
     * equality ignores order.
     */
    private static Map<String, Integer> statusByFile(List<AdRule> rules) {
        Map<String, Integer> map = new HashMap<>();
        for (AdRule r : rules) {
            map.put(r.getFilename(), r.getUsestatus());
        }
        return map;
    }

    @Test
    public void ruleFilesAreStoredPausedAndDeleted() {
        AdRuleModel.insert(new AdRule("easylist.txt", "/rules/easylist.txt", 0));
        AdRuleModel.insert(new AdRule("mine.txt", "/rules/mine.txt", 0));
        // filename is the key: a second insert of the same file adds no row and changes nothing
        AdRuleModel.insert(new AdRule("mine.txt", "/other/mine.txt", 1));
        assertEquals(Map.of("easylist.txt", 0, "mine.txt", 0), statusByFile(AdRuleModel.getAllRule()));

        // pausing a file (as the rules screen does) replaces its row
        AdRuleModel.replace(new AdRule("mine.txt", "/rules/mine.txt", 1));
        List<AdRule> rules = AdRuleModel.getAllRule();
        assertEquals(Map.of("easylist.txt", 0, "mine.txt", 1), statusByFile(rules));
        for (AdRule r : rules) {
            // Neither the duplicate insert with "/other/" nor the replace changed a path away from
            // "/rules/".
            assertEquals("/rules/" + r.getFilename(), r.getFilepath());
        }

        // the rows are in the file itself, under the annotated table and column names
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = raw.rawQuery("SELECT usestatus FROM tb_adrule WHERE filename=?", new String[]{"mine.txt"});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        raw.close();

        // deleting by file name only (the other fields null) removes just that file
        assertEquals(Integer.valueOf(1), AdRuleModel.delete(new AdRule("mine.txt", null, null)));
        assertEquals(Map.of("easylist.txt", 0), statusByFile(AdRuleModel.getAllRule()));
        assertEquals(Integer.valueOf(0), AdRuleModel.delete(new AdRule("gone.txt", null, null)));
    }

    @Test
    public void customRulesAreStoredQueriedPausedAndDeleted() {
        AdCustomRuleModel.insert(new AdCustomRule("custom", "ads.example.com", 0));
        AdCustomRuleModel.insert(new AdCustomRule("custom", "track.example.org", 0));
        assertEquals(2, AdCustomRuleModel.getAllRCustomule().size());

        // The null fields of the probe entity take no part in the match; only the rule text is
        // compared.
        List<AdCustomRule> one = AdCustomRuleModel.query(new AdCustomRule(null, "track.example.org", null));
        assertEquals(1, one.size());
        assertEquals("custom", one.get(0).getFilename());
        assertEquals(0, one.get(0).getUsestatus());

        // the rule text is the key, so replace updates the status in place of adding a row
        AdCustomRuleModel.replace(new AdCustomRule("custom", "track.example.org", 1));
        assertEquals(2, AdCustomRuleModel.getAllRCustomule().size());
        // Matching on status alone finds only the paused rule.
        List<AdCustomRule> paused = AdCustomRuleModel.query(new AdCustomRule(null, null, 1));
        assertEquals(1, paused.size());
        assertEquals("track.example.org", paused.get(0).getCustomrule());

        // Deleting by rule text alone removes just that rule and leaves the other.
        assertEquals(Integer.valueOf(1), AdCustomRuleModel.delete(new AdCustomRule(null, "ads.example.com", null)));
        List<AdCustomRule> left = AdCustomRuleModel.getAllRCustomule();
        assertEquals(1, left.size());
        assertEquals("track.example.org", left.get(0).getCustomrule());
    }
}
