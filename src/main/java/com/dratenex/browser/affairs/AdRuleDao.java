/*
 * Typed DAO for AdRule, with every behaviour inherited from BaseDao.
 */
package com.dratenex.browser.affairs;

import belderio.db.BaseDao;

public class AdRuleDao extends BaseDao {

}
