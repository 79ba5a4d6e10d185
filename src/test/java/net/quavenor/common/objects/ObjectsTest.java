/*
 * Tests accessor generation for a ProtectedBean's protected fields, which respects the read-only
 * and write-only marks. It also checks that HotDeployClass reloads a class only when its class
 * file's modified time changes.
 */
package net.quavenor.common.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import net.quavenor.common.util.ObjectUtil;

import org.junit.Test;

public class ObjectsTest {

	/**
	 * HotDeployClass is expected to throw HotDeployException for this class.
	 */
	public static class Member {
	}

	/**
	 * Sorted declared method names, so the expected text does not depend on reflection order.
	 */
	private static Set<String> accessors(Class<?> clazz) {
		Set<String> names = new TreeSet<String>();
		for (java.lang.reflect.Method m : clazz.getDeclaredMethods()) {
			names.add(m.getName());
		}
		return names;
	}

	@Test
	public void protectedBeanGetsAccessorsForItsProtectedFields() throws Exception {
		Class<?> bean = ObjectUtil.generateProtectedBean(Account.class);
		// name gets both accessors, ReadOnly id only a getter, WriteOnly secret only a setter.
		assertEquals("[getId, getName, setName, setSecret]", accessors(bean).toString());
		Object account = bean.newInstance();
		ObjectUtil.set(account, "name", "ann");
		assertEquals("ann", ObjectUtil.get(account, "name"));
		assertEquals(7, ObjectUtil.get(account, "id"));
		// A class that does not implement ProtectedBean comes back unchanged.
		assertSame(String.class, ObjectUtil.generateProtectedBean(String.class));
	}

	@Test
	public void hotClassIsReloadedOnlyWhenItsFileChanges() throws Exception {
		HotDeployClass hot = new HotDeployClass(Account.class);
		Class<?> first = hot.getHotClass();
		assertNotSame(Account.class, first);
		assertSame(first, hot.getHotClass());
		File file = new File(Account.class.getResource("Account.class").toURI());
		// Moving the class file's modified time 2 s forward makes the next getHotClass define a
		// new class.
		file.setLastModified(file.lastModified() + 2000);
		assertNotSame(first, hot.getHotClass());

		assertEquals("[getId, getName, setName, setSecret]",
				accessors(new HotDeployClass(Account.class).getHotClassFormProtectedBean()).toString());
		try {
			new HotDeployClass(Member.class);
			fail();
		} catch (HotDeployException expected) {
		}
	}
}
