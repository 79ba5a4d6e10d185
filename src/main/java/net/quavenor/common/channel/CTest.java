/*
 * Manual client test that connects to a channel server on the local host, port 8888, and echoes
 * every request value back as the result. It then prints the process id and sleeps in ten-minute
 * steps forever, so the connection threads keep running.
 */
package net.quavenor.common.channel;

import java.lang.management.ManagementFactory;

public class CTest {

	public static void main(String[] args) throws ConnectFailedException {
		// Overrides deregistration, so a closed connection exits the process instead of being
		// removed.
		ChannelClient c = new ChannelClient("127.0.0.1", 8888) {
			@Override
			public void unRegisterChannelItem(ChannelItem channelItem) {
				System.out.println(111);
				System.exit(0);
			}
		};
		c.setRequestProcessor(new RequestProcessor() {
			
			@Override
			public Object execute(String channelKey, Object value)
					throws ExecuteFailedException {
				return value;
			}
		});
		c.connect("dsadsa");
		System.out.println("OK");
		String name = ManagementFactory.getRuntimeMXBean().getName();
		System.out.println(name);
		// get pid
		String pid = name.split("@")[0];
		System.out.println("Pid is:" + pid);

		while (true) {
			try {
				Thread.sleep(10 * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
