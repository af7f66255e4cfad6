/*
 * Static facade over a single AdRuleDao, created lazily on first use through the holder class. It
 * forwards AdRule objects to the DAO for insert, delete, replace and query.
 */
package com.dratenex.browser.affairs;

import java.util.List;

import belderio.db.DbManager;

public class AdRuleModel {

    private static class Instance {
        public static AdRuleDao INSTANCE
                = (AdRuleDao) DbManager.getInstance().getDao(AdRuleDao.class, AdRule.class);
    }

    public static AdRuleDao getInstance() {
        return Instance.INSTANCE;
    }

    public static void insert(AdRule adRule) {
        getInstance().insert(adRule);
    }


    public static Integer delete(AdRule adRule) {
        return getInstance().delete(adRule);
    }

    /**
     * The example object has every field null; the raw List cast retypes the DAO's result.
     */
    public static List<AdRule> getAllRule() {
        AdRule adRule = new AdRule();
        return (List<AdRule>) (List) getInstance().query(adRule);
    }

    public static long replace(AdRule adRule) {
        return getInstance().replace(adRule);
    }


}
