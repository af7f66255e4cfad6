/*
 * Static facade over a single AdCustomRuleDao, obtained once from DbManager for the AdCustomRule
 * class. Each method forwards one AdCustomRule to the DAO, and list results are cast back to
 * AdCustomRule.
 */
package com.dratenex.browser.affairs;

import java.util.List;

import belderio.db.DbManager;

public class AdCustomRuleModel {

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class initialization
     * guarantees that happens only once.
     */
    private static class Instance {
        public static AdCustomRuleDao INSTANCE
                = (AdCustomRuleDao) DbManager.getInstance().getDao(AdCustomRuleDao.class, AdCustomRule.class);
    }

    public static AdCustomRuleDao getInstance() {
        return Instance.INSTANCE;
    }

    public static void insert(AdCustomRule adCustomRule) {
        getInstance().insert(adCustomRule);
    }


    public static Integer delete(AdCustomRule adCustomRule) {
        return getInstance().delete(adCustomRule);
    }

    public static List<AdCustomRule> query(AdCustomRule adCustomRule) {
        return (List<AdCustomRule>) (List) getInstance().query(adCustomRule);
    }

    /**
     * Queries with a fresh AdCustomRule whose fields are all null.
     */
    public static List<AdCustomRule> getAllRCustomule() {
        AdCustomRule adCustomRule = new AdCustomRule();
        return (List<AdCustomRule>) (List) getInstance().query(adCustomRule);
    }

    public static long replace(AdCustomRule adCustomRule) {
        return getInstance().replace(adCustomRule);
    }


}
