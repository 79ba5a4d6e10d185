/*
 * Compiles Java source text at runtime and loads the class: compiler writes the code to a .java
 * file in a temp-directory tree matching the package, and generateClass runs javac through
 * reflection with a classpath from getLibraryPath, then defines the result in this loader. The
 * constructor looks up the reflected compile method into a static field, so generateClass needs an
 * instance to have been built first. The ServletContext overload differs only in adding the web
 * application's classes and jars to the classpath.
 */
package net.quavenor.common.compiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;

public class Compiler<T> extends ClassLoader {

	/**
	 * Static, so each new instance looks it up again and overwrites the shared value.
	 */
	private static Method compileMethod;

	public Compiler() throws IllegalStateException {
		try {
			// 尝试反射系统编译器：
			Class<?> javac = Class.forName("com.sun.tools.javac.Main"); // 反射系统类.
			compileMethod = javac.getMethod("compile", String[].class); // 反射出系统编译方法.
		} catch (Exception e) {
			// 如果没找到，则抛出异常
			throw new IllegalStateException("Cannot find the system Java compiler. "
					+ "Check that your class path includes tools.jar");
		}
	}

	public Class<T> compiler(String packageName, String className, String javaCode)
			throws DynamicCompilerException {
		String separator = System.getProperty("file.separator");
		String generatePath = getGeneratePath(); // 临时文件生成目录
		if (!generatePath.endsWith(separator)) {
			generatePath = generatePath + separator;
		}
		// E.g. package a.b with separator / gives a/b/, placing the source in the same folder that
		// javac -d writes the class of a.b into.
		String packagePath = packageName.replace(".", separator) + separator;

		File packageDir = new File(generatePath + packagePath);
		packageDir.mkdirs();

		File javaFile = new File(packageDir.getPath() + separator + className + ".java");
		PrintWriter out;
		try {
			out = new PrintWriter(new FileOutputStream(javaFile));
		} catch (FileNotFoundException e) {
			throw new DynamicCompilerException(e);
		}
		out.println(javaCode); // 将代码写入源文件.
		out.flush();
		out.close();
		return generateClass(packageName + "." + className, javaFile, generatePath, getLibraryPath());
	}

	public Class<T> compiler(String packageName, String className, String javaCode,
			ServletContext servletContext) throws DynamicCompilerException {
		String separator = System.getProperty("file.separator");
		String generatePath = getGeneratePath(); // 临时文件生成目录
		if (!generatePath.endsWith(separator)) {
			generatePath = generatePath + separator;
		}
		String packagePath = packageName.replace(".", separator) + separator;

		File packageDir = new File(generatePath + packagePath);
		packageDir.mkdirs();

		File javaFile = new File(packageDir.getPath() + separator + className + ".java");
		PrintWriter out;
		try {
			out = new PrintWriter(new FileOutputStream(javaFile));
		} catch (FileNotFoundException e) {
			throw new DynamicCompilerException(e);
		}
		out.println(javaCode); // 将代码写入源文件.
		out.flush();
		out.close();
		return generateClass(packageName + "." + className, javaFile, generatePath, getLibraryPath(servletContext));
	}

	public String getGeneratePath() {
		String separator = System.getProperty("file.separator");
		return System.getProperty("java.io.tmpdir") + separator + ".java_dynamic_compiler" + separator;
	}

	/**
	 * Current directory first, e.g. "./" on Unix, then the JVM's own class path, joined by the
	 * platform path separator.
	 */
	public String getLibraryPath() {
		return "." + System.getProperty("file.separator") + File.pathSeparator + System.getProperty("java.class.path");
	}

	/**
	 * Adds WEB-INF/classes and each .jar directly inside WEB-INF/lib; without a lib folder only
	 * the classes folder is added.
	 */
	public String getLibraryPath(ServletContext servletContext) {
		String classPath = getLibraryPath();
		classPath = classPath + File.pathSeparator + servletContext.getRealPath("WEB-INF/classes");
		File libs = new File(servletContext.getRealPath("WEB-INF/lib"));
		if (libs.exists()) {
			for (File jarFile : libs.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".jar");
				}
			})) {
				classPath = classPath + File.pathSeparator + jarFile.getPath();
			}
		} else {
			return classPath;
		}
		return classPath;
	}

	/**
	 * 生成Class
	 * 
	 * @param classFullName 类全名
	 * @param javaFile 源文件
	 * @param generatePath 编译输出目录
	 * @param libraryPath 编译用的classpath
	 * @return Class<T>，编译失败时返回null
	 * @throws DynamicCompilerException
	 */
	public Class<T> generateClass(String classFullName, File javaFile, String generatePath, String libraryPath)
			throws DynamicCompilerException {
		Object[] javacArgs = { new String[] { "-nowarn", "-Xlint:unchecked", "-classpath", libraryPath, "-d",
				generatePath, javaFile.getPath() } };
		boolean compiled = false;
		try {
			// javac returns an int status and only 0 counts as success; reflection or compiler
			// exceptions are swallowed, so any failure returns null.
			compiled = compileMethod.invoke(compileMethod.getDeclaringClass(), javacArgs).equals(0);
		} catch (Exception e) {

		}
		if (compiled) {
			// Swaps the extension, e.g. <tmp>/.java_dynamic_compiler/a/b/Name.java becomes
			// .../a/b/Name.class, matching where javac -d put it.
			File classFile = new File(javaFile.getPath().substring(0, javaFile.getPath().lastIndexOf('.')) + ".class");
			// 读取二进制文件.
			try {
				FileInputStream fis = new FileInputStream(classFile);
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				int i = -1;
				while ((i = fis.read()) != -1) {
					bao.write(i);
				}
				byte[] bytes = bao.toByteArray();
				fis.close();
				bao.close();
				classFile.delete(); // 编译后删除文件.
				// A loader can define a given name only once, so compiling the same class name
				// twice on one instance throws LinkageError.
				return (Class<T>) defineClass(classFullName, bytes, 0, bytes.length); // 加载类文件，并返回这个Class.
			} catch (IOException e) {
				throw new DynamicCompilerException(e);
			}
		} else {
			return null;
		}
	}

}
