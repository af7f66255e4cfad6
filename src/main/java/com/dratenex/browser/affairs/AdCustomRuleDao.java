/*
 * Typed DAO for AdCustomRule, with every behaviour inherited from BaseDao.
 */
package com.dratenex.browser.affairs;

import belderio.db.BaseDao;

public class AdCustomRuleDao extends BaseDao {

}
