/*
 * Uploads a stream to an FTP server, or downloads a remote file into a stream, using Apache
 * Commons Net with a new connection for every call. Each transfer connects, logs in, switches to
 * binary mode and moves the data. Any false result from the client becomes an IOException carrying
 * the server's last reply text. The finally block closes the caller's stream and disconnects
 * whether or not the transfer succeeded. The overloads without a port use the standard FTP port.
 */
package net.quavenor.common.net;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class Ftp {

	public static void put(String ip, String login, String pwd,
			String fileName, String workDir, InputStream in) throws IOException {
		put(ip, FTP.DEFAULT_PORT, login, pwd, fileName, workDir, in);
	}

	public static void put(String ip, int port, String login, String pwd,
			String fileName, String workDir, InputStream in) throws IOException {
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(ip, port);
			if (!ftpClient.login(login, pwd)) {
				throw new IOException(ftpClient.getReplyString());
			}
			// an empty workDir stays in the login folder
			if (!ftpClient.changeWorkingDirectory(workDir) && workDir.length() > 0) {
				throw new IOException(ftpClient.getReplyString());
			}
			// Binary mode sends the bytes unchanged, while the ASCII type may rewrite line
			// endings.
			if (!ftpClient.setFileType(FTP.BINARY_FILE_TYPE)) {
				throw new IOException(ftpClient.getReplyString());
			}
			if (!ftpClient.storeFile(fileName, in)) {
				throw new IOException(ftpClient.getReplyString());
			}
		} catch (IOException e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(in);
			try {
				// A failure while disconnecting is ignored, so it cannot replace the exception
				// thrown by the transfer itself.
				ftpClient.disconnect();
			} catch (IOException e) {
			}
		}
	}

	public static void get(String ip, String login, String pwd,
			String remoteFileName, OutputStream out) throws IOException {
		get(ip, FTP.DEFAULT_PORT, login, pwd, remoteFileName, out);
	}

	public static void get(String ip, int port, String login, String pwd,
			String remoteFileName, OutputStream out) throws IOException {
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(ip, port);
			if (!ftpClient.login(login, pwd)) {
				throw new IOException(ftpClient.getReplyString());
			}
			ftpClient.setBufferSize(1024);
			if (!ftpClient.setFileType(FTP.BINARY_FILE_TYPE)) {
				throw new IOException(ftpClient.getReplyString());
			}
			// No directory change is made here, so remoteFileName is resolved against the folder
			// the login lands in.
			if (!ftpClient.retrieveFile(remoteFileName, out)) {
				throw new IOException(ftpClient.getReplyString());
			}
		} catch (IOException e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(out);
			try {
				ftpClient.disconnect();
			} catch (IOException e) {}
		}
	}

	/**
	 * Manual run that uploads one local file to the login folder of a fixed host.
	 */
	public static void main(String[] args) throws FileNotFoundException,
			IOException {
		put("192.168.100.218", "demo_user", "PASSWORD", "1.txt", "",
				new FileInputStream("c:/S.txt"));
	}
}
