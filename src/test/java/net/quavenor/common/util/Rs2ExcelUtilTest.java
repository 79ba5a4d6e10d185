/*
 * Tests exporting result rows as an .xls download. A proxy HttpServletResponse records headers and
 * body, and POI reads the body back to check the title, header row and numbered data rows. It also
 * checks the printed size line and that a failed build sends no bytes.
 */
package net.quavenor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class Rs2ExcelUtilTest {

	/**
	 * Header values by name; setContentType lands under Content-Type.
	 */
	private final Map<String, Object> headers = new HashMap<String, Object>();
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	/** the response a container hands in: headers and body recorded */
	private HttpServletResponse response() {
		// Only write(int) is implemented; OutputStream's array writes fall back to it byte by
		// byte.
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getOutputStream")) {
							return out;
						}
						// A one-argument call is taken as setContentType and stored under
						// Content-Type. A two-argument call is taken as a header setter, keyed by
						// its first argument.
						headers.put(args.length == 1 ? "Content-Type" : (String) args[0], args[args.length - 1]);
						return null;
					}
				});
	}

	/**
	 * The arguments are the rows, sheet name, title text and column titles. The workbook is parsed
	 * back from the bytes written to body.
	 */
	private HSSFSheet report(List<Map<String, Object>> results) throws Exception {
		ReportForm form = new ReportForm(results, "sheet", "Sales",
				new ReportTitle[] { new ReportTitle("Name", "name"), new ReportTitle("Total", "total") });
		Rs2ExcelUtil.Rs2Excel(form, response(), "报表");
		return new HSSFWorkbook(new ByteArrayInputStream(body.toByteArray())).getSheet("sheet");
	}

	/**
	 * Reads every cell as a string, so the sequence numbers and totals must be text cells.
	 */
	private static String row(HSSFSheet sheet, int index) {
		StringBuilder sb = new StringBuilder();
		for (org.apache.poi.ss.usermodel.Cell cell : sheet.getRow(index)) {
			sb.append(cell.getStringCellValue()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void writesTitleHeaderAndNumberedRows() throws Exception {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		for (String name : new String[] { "ann", "bob" }) {
			Map<String, Object> r = new HashMap<String, Object>();
			r.put("name", name);
			r.put("total", name.length());
			results.add(r);
		}
		// Swaps System.out to capture the size line the export prints, and restores it in finally
		// even if the export throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		HSSFSheet sheet;
		try {
			sheet = report(results);
		} finally {
			System.setOut(stdout);
		}
		// 3 columns: the sequence column plus the two titles.
		assertEquals("行数：2；列数：3", log.toString("UTF-8").trim());
		assertEquals("application/vnd.ms-excel", headers.get("Content-Type"));
		// The file name is percent-encoded UTF-8 with .xls appended.
		assertEquals("attachment; filename=%E6%8A%A5%E8%A1%A8.xls", headers.get("Content-Disposition"));
		// The title is merged over all three columns and rows 0 to 1, so the header sits at row 2
		// and data starts at row 3.
		assertEquals("A1:C2", sheet.getMergedRegion(0).formatAsString());
		assertEquals("Sales", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("序号|Name|Total|", row(sheet, 2));
		assertEquals("1|ann|3|", row(sheet, 3));
		assertEquals("2|bob|3|", row(sheet, 4));
		// Last row 4: two title rows, the header and two data rows.
		assertEquals(4, sheet.getLastRowNum());
	}

	@Test
	public void anEmptyReportHasTitleAndHeaderOnly() throws Exception {
		HSSFSheet sheet = report(new ArrayList<Map<String, Object>>());
		assertEquals("序号|Name|Total|", row(sheet, 2));
		// With no rows, the header at index 2 is the last row.
		assertEquals(2, sheet.getLastRowNum());
	}

	@Test
	public void aReportThatFailsToBuildThrowsAndSendsNothing() throws Exception {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		// A null row makes building the sheet fail.
		results.add(null);
		try {
			report(results);
			fail();
		} catch (IOException expected) {
		}
		// Nothing may reach the body when the build fails.
		assertEquals(0, body.size());
	}
}
