/*
 * Watches a top-level class's compiled file on disk and reloads its bytes through a new
 * BytesClassLoader whenever the file's modification time differs from the one last recorded. The
 * constructor finds the .class resource, resolves a jar URL to the jar file itself, and rejects
 * member classes or a file that does not exist. Both getters share one cached class and one
 * timestamp. Whichever getter loads first decides the cached form until the file changes; only the
 * second getter wraps the class with ObjectUtil.generateProtectedBean.
 */
package net.quavenor.common.objects;

import java.io.File;
import java.net.URL;

import net.quavenor.common.util.ObjectUtil;

/**
 * 热部署Class
 * 
 */
public class HotDeployClass {

	private Class<?> clazz;

	private Class<?> hotClazz;

	private String clazzName;

	private String clazzSimpleFileName;

	private File originalFile;

	/**
	 * Starting at 0 makes the first isChange report a change unless the file's time is also 0.
	 */
	private long timestamp = 0;

	public HotDeployClass(String clazzName) throws HotDeployException,
			ClassNotFoundException {
		this(Class.forName(clazzName));
	}

	public HotDeployClass(Class<?> clazz) throws HotDeployException {
		this.clazz = clazz;

		// getSimpleName of a member class does not name its own .class file, so the lookup below
		// would fail.
		if (clazz.isMemberClass()) {
			throw new HotDeployException();
		}

		this.clazzName = clazz.getName();
		String clazzSimpleName = clazz.getSimpleName();

		clazzSimpleFileName = new StringBuilder(clazzSimpleName).append(
				".class").toString();
		URL url = clazz.getResource(clazzSimpleFileName);
		if ("jar".equals(url.getProtocol())) {
			// strip the "file:" prefix and the "!/entry" suffix of the jar URL
			String originalFileName = url.getPath();
			originalFileName = originalFileName
					.substring(0, originalFileName.indexOf('!'));
			originalFile = new File(originalFileName.substring(5));
		} else {
			// For a plain directory, e.g. file:/app/classes/a/B.class, the file is the class file
			// itself, /app/classes/a/B.class.
			originalFile = new File(url.getFile());
		}

		if (!originalFile.exists()) {
			throw new HotDeployException();
		}

	}

	public Class<?> getHotClass() throws HotDeployException {
		if (hotClazz == null || isChange()) {
			try {
				byte[] clazzBytes = ObjectUtil.getClassBytes(clazz,
						clazzSimpleFileName);
				hotClazz = new BytesClassLoader().getClassByBytes(clazzName,
						clazzBytes);

			} catch (Exception e) {
				throw new HotDeployException();
			}
			// The timestamp is read after loading, so a change made during the load is seen only
			// on a later check.
			timestamp = originalFile.lastModified();
		}
		return hotClazz;
	}

	public Class<?> getHotClassFormProtectedBean() throws HotDeployException {
		if (hotClazz == null || isChange()) {
			try {
				byte[] clazzBytes = ObjectUtil.getClassBytes(clazz,
						clazzSimpleFileName);
				hotClazz = new BytesClassLoader().getClassByBytes(clazzName,
						clazzBytes);

				hotClazz = ObjectUtil.generateProtectedBean(hotClazz,
						clazzBytes);

			} catch (Exception e) {
				throw new HotDeployException(e);
			}
			timestamp = originalFile.lastModified();
		}
		return hotClazz;
	}

	public boolean isChange() {
		// Any difference counts, including a file that became older.
		if (timestamp != originalFile.lastModified()) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return clazz.getName();
	}
}
