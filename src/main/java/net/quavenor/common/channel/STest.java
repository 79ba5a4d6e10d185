/*
 * Load test for ChannelServer: main starts a server on port 8888, sleeps ten seconds, then starts
 * 1000 threads. Each thread calls sendWaitReturn with System.nanoTime() and a 2000 limit, then
 * prints the elapsed milliseconds and the reply, or the timeout message with the thread index.
 */
package net.quavenor.common.channel;

import java.io.IOException;

import net.quavenor.common.util.TimeoutException;

public class STest extends  Thread{

	ChannelServer s;
	int i;
	
	public STest (ChannelServer s, int i){
		this.s = s;
		this.i = i;
	}
	@Override
	public void run() {
		try {
			long t = System.currentTimeMillis();
			Object obj = s.sendWaitReturn(System.nanoTime(), 2000l);
			System.out.println((System.currentTimeMillis() - t) + " " + obj);
		} catch (TimeoutException e) {
			System.err.println(e.getMessage() + " " + i);
		} catch (ChannelBusyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws IOException {
		ChannelServer s = new ChannelServer(8888);
		s.start();
		
		try {
			Thread.sleep(10000l);
		} catch (InterruptedException e1) {
			
		}
		for(int i = 0;i < 1000;i++){
			new STest(s,i).start();
		}
	}

}
