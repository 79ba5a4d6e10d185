/*
 * Writes a ReportForm to an HTTP response as an .xls workbook. Rs2Excel merges rows 0–1 across all
 * columns for the heading, puts the column titles on row 2 and writes one row per result from row
 * 3 on. Column 0 numbers the rows from 1, and the other columns read map values by each title's
 * dbName. It then sets the download headers and streams the workbook; main only shows the
 * array-prepend step.
 */
package net.quavenor.common.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class Rs2ExcelUtil {
    
    public static void main(String[] args) {
        String[] str = new String[] { "1", "2" };
        String[] fs = new String[str.length + 1];
        System.arraycopy(str, 0, fs, 1, str.length);
        fs[0] = "0";
        for (String s : fs) {
            System.out.println(s);
        }
    }

    public static HttpServletResponse Rs2Excel(ReportForm reportForm, HttpServletResponse response, String fileName) throws IOException {
        HSSFWorkbook workbook = null;
        try {
            List<Map<String, Object>> results = reportForm.getResults();
            String sheetName = reportForm.getSheetName();
            String excelTitle = reportForm.getExcelTitle();
            // Includes the prepended serial column, so titles.length is the number of data columns
            // plus one.
            ReportTitle[] titles = reportForm.getTitles();
            if (results != null) {
                System.out.println("行数：" + results.size() + "；列数：" + titles.length);
                workbook = new HSSFWorkbook();
                HSSFSheet sheet = workbook.createSheet(sheetName);
                sheet.setDefaultColumnWidth(15);
                // One centred style object is shared by every cell in the sheet.
                HSSFCellStyle style = workbook.createCellStyle();
                style.setAlignment(HSSFCellStyle.ALIGN_CENTER);//水平居中
                style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);//垂直居中 

                //合并单元格
                CellRangeAddress cra = new CellRangeAddress(0, 1, 0, titles.length - 1);
                sheet.addMergedRegion(cra);
                HSSFRow titleRow = sheet.createRow(0);
                HSSFCell titleCell = titleRow.createCell(0);
                titleCell.setCellValue(excelTitle);
                titleCell.setCellStyle(style);

                //设置表格的第3行（第一个excel表头）
                HSSFRow row = sheet.createRow(2);
                for (int i = 0; i < titles.length; i++) {
                    HSSFCell cell = row.createCell(i);
                    HSSFRichTextString text = new HSSFRichTextString(titles[i].getDisplayName());
                    cell.setCellValue(text);
                    cell.setCellStyle(style);
                }

                for (int j = 0; j < results.size(); j++) {
                    row = sheet.createRow(j + 3);
                    Map<String, Object> content = results.get(j);
                    String[] values = new String[titles.length];
                    // Column 0 is numbered here rather than looked up, since its title's dbName is
                    // null.
                    values[0] = String.valueOf(j+1);//设置序号
                    for (int k = 1; k < values.length; k++) {
                        String dbName = titles[k].getDbName();
                        // A missing key or null value leaves the cell empty.
                        values[k] = content.get(dbName) == null ? "" : String.valueOf(content.get(dbName));
                    }
                    setValueAndStyle(row, values, style);
                }

            }
            // The headers are set before anything is written to the output stream, because headers
            // cannot change once the body has started.
            response.setContentType("application/vnd.ms-excel");
            // UTF-8 URL-encoding keeps non-ASCII file names intact in the header; ".xls" is
            // appended after encoding.
            response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xls");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during layout is rethrown as IOException so the method keeps a single
            // checked exception type.
            throw new IOException(e);
        }
        // When results are null, workbook is null and a NullPointerException is thrown here.
        workbook.write(response.getOutputStream());
        // Closed only after the bytes are written to the response stream.
        workbook.close();
        return response;
    }

    /**
     * Writes the values as text cells from column 0 onward, all with the shared style.
     */
    private static void setValueAndStyle(HSSFRow row, String[] values, HSSFCellStyle style) {
        for (int i = 0; i < values.length; i++) {
            HSSFCell cell = row.createCell(i);
            cell.setCellValue(values[i]);
            cell.setCellStyle(style);
        }
    }
}
