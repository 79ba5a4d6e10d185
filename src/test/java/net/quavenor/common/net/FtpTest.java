package net.quavenor.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

public class FtpTest {

	@Test
	public void putThenGetGivesTheSameBytes() throws Exception {
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = probe.getLocalPort();
		probe.close();
		File home = Files.createTempDirectory("ftphome").toFile();

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		try {
			byte[] bytes = "uploaded\r\nbytes\u0000\u00ff".getBytes("ISO-8859-1");
			Ftp.put("127.0.0.1", port, "tester", "secret", "up.bin", "/", new ByteArrayInputStream(bytes));
			assertArrayEquals(bytes, Files.readAllBytes(new File(home, "up.bin").toPath()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Ftp.get("127.0.0.1", port, "tester", "secret", "up.bin", out);
			assertArrayEquals(bytes, out.toByteArray());

			// a refused login, a missing folder or a missing file is an error, not an empty success
			try {
				Ftp.put("127.0.0.1", port, "tester", "wrong", "no.bin", "/", new ByteArrayInputStream(bytes));
				fail();
			} catch (IOException expected) {
			}
			try {
				Ftp.put("127.0.0.1", port, "tester", "secret", "no.bin", "/missing", new ByteArrayInputStream(bytes));
				fail();
			} catch (IOException expected) {
			}
			try {
				Ftp.get("127.0.0.1", port, "tester", "wrong", "up.bin", new ByteArrayOutputStream());
				fail();
			} catch (IOException expected) {
			}
			try {
				Ftp.get("127.0.0.1", port, "tester", "secret", "missing.bin", new ByteArrayOutputStream());
				fail();
			} catch (IOException expected) {
			}
		} finally {
			server.stop();
		}
	}
}
