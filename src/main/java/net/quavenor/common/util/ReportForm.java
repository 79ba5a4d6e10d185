/*
 * Carries the rows, sheet name, heading and column titles that the Excel export reads. Each row is
 * a map looked up by the dbName of its title.
 */
package net.quavenor.common.util;

import java.util.List;
import java.util.Map;

/**
 *	1、带表名的、由外部传入的对象，用于excel表的输出。
 */
public class ReportForm {
    /**
     * results：要显示到excel表里面的所有结果集
     * titles: 表里面的所有表头
     */
    private List<Map<String, Object>> results;
    private String sheetName;
    private String excelTitle;
    private ReportTitle[] titles;

    public ReportForm(List<Map<String, Object>> results, String sheetName, String excelTitle, ReportTitle[] titles) {
        super();
        this.results = results;
        this.sheetName = sheetName;
        this.excelTitle = excelTitle;
        this.titles = titles;
    }

    public List<Map<String, Object>> getResults() {
        return results;
    }

    public void setResults(List<Map<String, Object>> results) {
        this.results = results;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public String getExcelTitle() {
        return excelTitle;
    }

    public void setExcelTitle(String excelTitle) {
        this.excelTitle = excelTitle;
    }

    public ReportTitle[] getTitles() {
        // Builds a new array on every call with a serial-number column at index 0 that has a null
        // dbName. For example, 3 stored titles give 4. The stored array is left as it is, and a
        // null titles field throws NullPointerException.
        ReportTitle[] t = new ReportTitle[this.titles.length + 1];
        t[0] = new ReportTitle("序号", null);
        System.arraycopy(this.titles, 0, t, 1, this.titles.length);
        return t;
    }

    public void setTitles(ReportTitle[] titles) {
        this.titles = titles;
    }

}
