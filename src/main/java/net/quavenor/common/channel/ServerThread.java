/*
 * Accepts connections while the server reports started, passing each socket and the server's
 * handshake processor to a new HandshakeThread; accept errors are printed and looping continues.
 */
package net.quavenor.common.channel;

import java.io.IOException;

public class ServerThread extends Thread {
	private ChannelServer server;
	
	public ServerThread(ChannelServer server){
		this.server = server;
	}
	
	@Override
	public void run() {
		while(server.isStarted()){
			try {
				HandshakeThread ht=new HandshakeThread(server,server.getSocket().accept(),server.getHandshakeProcessor());
				ht.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
