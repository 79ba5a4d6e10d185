/*
 * Tests the runtime compiler: source text becomes a loadable class, and a compile error gives
 * null. It also checks that the ServletContext overload adds WEB-INF/classes and the jars in
 * WEB-INF/lib to the classpath. The servlet test builds a webapp in temp directories and a proxy
 * context whose getRealPath resolves paths under that root.
 */
package net.quavenor.common.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.servlet.ServletContext;
import javax.tools.ToolProvider;

import org.junit.Test;

public class CompilerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void compilesAndLoadsSourceOrGivesNull() throws Exception {
		// Package and simple class name are passed apart from the source. The unchecked cast lets
		// call() run without reflection.
		Class<Callable<String>> clazz = new Compiler<Callable<String>>().compiler("gen.hello", "Hello",
				"package gen.hello; public class Hello implements java.util.concurrent.Callable<String> {"
						+ " public String call() { return \"hi\"; } }");
		assertEquals("hi", clazz.newInstance().call());
		// The class body is never closed, and the failed compile yields null rather than an
		// exception.
		assertNull(new Compiler<Object>().compiler("gen.hello", "Broken", "package gen.hello; class Broken {"));
	}

	/** writes a class and compiles it into dir */
	private static void compileInto(File dir, String name, String source) throws Exception {
		// The source goes in its own temp directory, so only class files land in dir.
		File java = new File(Files.createTempDirectory("src").toFile(), name + ".java");
		FileWriter w = new FileWriter(java);
		w.write(source);
		w.close();
		// run returns 0 on success; the null streams mean System in, out and err are used.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), java.getPath()));
	}

	@Test
	public void servletContextAddsWebInfClassesAndLibJars() throws Exception {
		final File root = Files.createTempDirectory("webapp").toFile();
		File classes = new File(root, "WEB-INF/classes");
		classes.mkdirs();
		compileInto(classes, "InClasses", "package web; public class InClasses {}");
		File jarred = Files.createTempDirectory("jarred").toFile();
		// InJar is compiled elsewhere and only packed into WEB-INF/lib/in.jar, so it can be found
		// only through the jar.
		compileInto(jarred, "InJar", "package web; public class InJar {}");
		File lib = new File(root, "WEB-INF/lib");
		lib.mkdirs();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "in.jar")));
		jar.putNextEntry(new ZipEntry("web/InJar.class"));
		jar.write(Files.readAllBytes(new File(jarred, "web/InJar.class").toPath()));
		jar.close();

		// Answers every call as getRealPath would, resolving the path argument under root.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return new File(root, (String) args[0]).getPath(); // getRealPath
					}
				});
		String source = "package gen.web; public class UsesWeb { web.InClasses a; web.InJar b; }";
		// Without the context neither web class is on the classpath, so compiling fails and gives
		// null.
		assertNull(new Compiler<Object>().compiler("gen.web", "UsesWeb", source));
		assertNotNull(new Compiler<Object>().compiler("gen.web", "UsesWeb", source, context));
	}
}
