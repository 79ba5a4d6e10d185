/*
 * Unit tests pin down the expected behaviour of the shared utilities. They cover radix conversion,
 * reflective get and set along dotted paths with string-to-type casting, maps keyed by given names
 * or by string form, Chinese capital-amount wording and marker-based substring handling, and
 * Timeout's result, exception and cleanup behaviour. Each test builds its own fixtures, so the
 * tests share no state.
 */
package net.quavenor.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class UtilTest {

	/**
	 * Bean target for the path tests. tags has a getter but no setter, which lets a test check
	 * that writing a read-only property fails.
	 */
	public static class Item {
		private int count;
		private Date when;
		private String[] tags = { "a", "b" };

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public Date getWhen() {
			return when;
		}

		public void setWhen(Date when) {
			this.when = when;
		}

		public String[] getTags() {
			return tags;
		}
	}

	@Test
	public void radixConversionsRoundTrip() {
		assertEquals("6laZM", MathUtil.decToA62(100000008));
		assertEquals(100000008, MathUtil.a62ToDec("6laZM"));
		assertEquals(123456789, MathUtil.a36ToDec(MathUtil.decToA36(123456789)));
		assertEquals("Z", MathUtil.decToA36(35));
		// 64*64+63 has base-64 digits 1, 0 and 63, so the expected "10_" shows that '_' is the
		// digit for 63.
		assertEquals("10_", MathUtil.decToA64(64 * 64 + 63));
		assertEquals(64 * 64 + 63, MathUtil.a64ToDec("10_"));
	}

	@Test
	public void objectUtilGetsAndSetsAlongAPath() throws Exception {
		Map<String, Object> root = new HashMap<String, Object>();
		List<Object> list = new ArrayList<Object>();
		list.add(new Item());
		root.put("list", list);
		root.put("n", 1);

		// The string "5" has to be cast to the int type of count before it is stored, and reading
		// it back gives the boxed Integer 5.
		ObjectUtil.set(root, "list.0.count", "5");
		assertEquals(5, ObjectUtil.get(root, "list.0.count"));
		ObjectUtil.set(root, "list.0.when", "2020-01-02 03:04:05");
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05"),
				ObjectUtil.get(root, "list.0.when"));
		assertEquals("b", ObjectUtil.get(root, "list.0.tags.1"));
		ObjectUtil.set(root, "n", "42");
		assertEquals(42, root.get("n"));
		// The list holds one element, so setting index 2 must pad index 1 with null before "x" is
		// stored.
		ObjectUtil.set(root, "list.2", "x");
		assertEquals(Arrays.asList(list.get(0), null, "x"), list);
		try {
			// tags exposes only a getter, so setting it is expected to raise
			// NoSuchMethodException.
			ObjectUtil.set(root, "list.0.tags", new String[0]);
			fail();
		} catch (NoSuchMethodException expected) {
		}

		assertEquals(Boolean.TRUE, ObjectUtil.cast(boolean.class, "true"));
		assertArrayEquals(new Integer[] { 1, 2 }, (Object[]) ObjectUtil.cast(Integer[].class, Arrays.asList("1", "2")));
		assertArrayEquals(new int[] { 1, 2 }, (int[]) ObjectUtil.cast(int[].class, Arrays.asList("1", "2")));
		assertArrayEquals(new int[] { 3 }, (int[]) ObjectUtil.cast(int[].class, "3"));
		assertArrayEquals(new int[] { 4, 5 }, (int[]) ObjectUtil.cast(int[].class, new String[] { "4", "5" }));
		// An empty array has no element to cast, so the expected result is null.
		assertNull(ObjectUtil.cast(String.class, new String[0]));
		assertEquals(5, ObjectUtil.get(new int[] { 4, 5 }, "1"));
		assertEquals(java.sql.Date.class, ObjectUtil.parse(java.sql.Date.class, "2020-01-02").getClass());
		// Boxed wrappers such as Long count as primitive here as well as the true primitive types.
		assertTrue(ObjectUtil.isPrimitive(int.class) && ObjectUtil.isPrimitive(Long.class));
		assertFalse(ObjectUtil.isPrimitive(String.class));
		assertEquals("name", ObjectUtil.getMethodPropertyName("getName"));
		assertEquals("ok", ObjectUtil.getMethodPropertyName("isOk"));
		assertNull(ObjectUtil.getMethodPropertyName("setName"));
	}

	@Test
	public void mapsStoreUnderTheirKeys() {
		// Keys given to the constructor are filled in order by putValues, so 1 goes to "a" and
		// "two" goes to "b".
		QMap q = new QMap("a", "b");
		q.putValues(1, "two");
		assertEquals(1, q.get("a"));
		assertEquals("two", q.get("b"));
		StrMap<Object, String> s = new StrMap<Object, String>();
		s.put(7, "seven");
		// Keys are stored by their string form, so the Integer 7, the String "7" and the Long 7L
		// all find the same entry.
		assertEquals("seven", s.get("7"));
		assertEquals("seven", s.get(7L));
		assertNull(s.put(null, "x"));
	}

	@Test
	public void amountsInWordsAndMarkers() {
		// A zero integer part leaves out the yuan unit, so 0.29 becomes only jiao and fen.
		assertEquals("贰角玖分", StringUtil.cc("0.29"));
		assertEquals("壹元壹角伍分", StringUtil.cc("1.15"));
		assertEquals("壹万零伍元整", StringUtil.cc(10005));
		assertEquals("壹亿零壹拾元整", StringUtil.cc("100000010"));
		assertEquals("零元", StringUtil.cc(null));
		assertEquals("数据错误", StringUtil.cc("abc"));
		assertEquals("b", StringUtil.substr("a[b]c[d]", "[", "]"));
		// Starting the search at index 4 skips "[b]" and finds the second bracketed part.
		assertEquals("d", StringUtil.substr("a[b]c[d]", 4, "[", "]"));
		assertNull(StringUtil.substr("abc", "[", "]"));
		assertEquals("a<x>c", StringUtil.replace("a<b>c", "x", "<", ">"));
		// The opening and closing markers are the same and only one "?" is present, so everything
		// after it is replaced.
		assertEquals("a?0000", StringUtil.replace("a?1234b", "0000", "?", "?"));
	}

	@Test
	public void timeoutGivesTheResultOrThrowsAndAlwaysDestroys() throws Exception {
		final AtomicInteger destroyed = new AtomicInteger();
		Timeout sleeper = new Timeout() {
			public Object execute(Object... args) {
				try {
					// args[0] is the third argument passed to startTimers, read as the sleep time
					// in milliseconds.
					Thread.sleep((Integer) args[0]);
				} catch (InterruptedException e) {
				}
				return "done";
			}

			public void destroy(Object... args) {
				destroyed.incrementAndGet();
			}
		};
		assertEquals("done", Timeout.startTimers(1000, sleeper, 10));
		try {
			// A 2000 ms sleep against a 100 ms limit must end in TimeoutException.
			Timeout.startTimers(100, sleeper, 2000);
			fail();
		} catch (TimeoutException expected) {
		}
		// Each startTimers call is expected to call destroy once, whether it returns a result or
		// times out, so two calls give 2.
		assertEquals(2, destroyed.get());
	}
}
