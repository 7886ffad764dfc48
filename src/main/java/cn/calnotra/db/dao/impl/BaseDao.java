/*
 * Shared base giving each DAO its own default SqliteTemplate.
 */
package cn.calnotra.db.dao.impl;

import cn.calnotra.db.SqliteTemplate;

public class BaseDao {
    protected SqliteTemplate sqliteTemplate = new SqliteTemplate();
}
