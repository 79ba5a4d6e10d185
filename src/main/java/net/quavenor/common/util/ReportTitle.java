/*
 * Pairs a column's heading shown in the Excel header with the field name looked up in each result
 * row.
 */
package net.quavenor.common.util;

/**
 * excel表头: 显示名称与结果集中的字段名
 */
public class ReportTitle {
    private String displayName;
    private String dbName;

    public ReportTitle(String displayName, String dbName) {
        this.displayName = displayName;
        this.dbName = dbName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDbName() {
        return dbName;
    }

}
