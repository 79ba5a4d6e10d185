/*
 * Exercises the channel client and server over loopback sockets. It covers the handshake that
 * names a channel, requests and replies in both directions, frames split across writes, requests
 * rerouted when a connection closes, heartbeats and the close listener. Tests start a server with
 * BY_NAME as handshake processor on a free port and wait until it reports started. Raw sockets
 * speak the RSA framed-object format to act as peers without a ChannelClient.
 */
package net.quavenor.common.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quavenor.common.rsa.RSA;
import net.quavenor.common.util.TimeoutException;

import org.junit.Test;

public class ChannelTest {

	/** keys every client under the text it shook hands with; "bad" is refused */
	private static final HandshakeProcessor BY_NAME = new HandshakeProcessor() {
		// Returning null refuses the handshake. Any other text becomes the channel key, so
		// connections that send the same text share one key.
		public String doHandshake(Object obj) {
			return "bad".equals(obj) ? null : (String) obj;
		}

		// Its return value is what connect hands back to the client, e.g. "welcome k" for key k.
		public Object returnHandshake(Object obj, String channelKey) {
			return "welcome " + channelKey;
		}
	};

	/**
	 * Binding port 0 lets the system pick a free loopback port, which is then released for the
	 * server to bind.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static ChannelServer startServer(int port) throws Exception {
		ChannelServer server = new ChannelServer(port);
		server.setHandshakeProcessor(BY_NAME);
		server.start();
		// start may return before the server listens, so this polls isStarted every 10 ms.
		while (!server.isStarted()) {
			Thread.sleep(10);
		}
		return server;
	}

	/**
	 * Answers with the value behind a prefix, so the test can tell which client replied. It throws
	 * for "fail", which the sender sees as an unsuccessful response.
	 */
	private static RequestProcessor answering(final String prefix) {
		return new RequestProcessor() {
			public Object execute(String channelKey, Object value) throws ExecuteFailedException {
				if ("fail".equals(value)) {
					throw new ExecuteFailedException();
				}
				return prefix + value;
			}
		};
	}

	@Test
	public void handshakeNamesTheChannelOrRefuses() throws Exception {
		int port = freePort();
		startServer(port);
		// connect returns the server's handshake reply, or null when doHandshake refused the text.
		assertEquals("welcome k", new ChannelClient("127.0.0.1", port).connect("k"));
		assertNull(new ChannelClient("127.0.0.1", port).connect("bad"));
	}

	@Test
	public void requestsAreAnsweredBothWays() throws Exception {
		int port = freePort();
		ChannelServer server = startServer(port);
		final BlockingQueue<Object> oneWay = new LinkedBlockingQueue<Object>();
		// Records each request as key:value, so a send that returns no result can still be
		// checked.
		server.setRequestProcessor(new RequestProcessor() {
			public Object execute(String channelKey, Object value) throws ExecuteFailedException {
				if ("fail".equals(value)) {
					throw new ExecuteFailedException();
				}
				oneWay.add(channelKey + ":" + value);
				return "s:" + value;
			}
		});
		ChannelClient client = new ChannelClient("127.0.0.1", port);
		client.setRequestProcessor(answering("c1:"));
		client.connect("k");

		ChannelResponse res = client.sendWaitReturn("x", 5000);
		assertTrue(res.isSuccess());
		assertEquals("s:x", res.getResult());
		// A thrown ExecuteFailedException comes back as a response with success false, not as an
		// exception.
		assertFalse(client.sendWaitReturn("fail", 5000).isSuccess());
		// The server addresses the client by channel key, and the client's own processor answers.
		assertEquals("c1:y", server.sendWaitReturn("k", "y", 5000).getResult());
		// Removes the k:x entry left by the first request; "fail" threw before adding anything.
		oneWay.clear();
		// send does not wait for a result, so the poll waits up to 5 s for the server to handle
		// it.
		client.send("z", 5000);
		assertEquals("k:z", oneWay.poll(5, TimeUnit.SECONDS));

		// A second connection under the same key. Two server requests to k yield two different
		// prefixes, so they did not both go to one connection.
		ChannelClient second = new ChannelClient("127.0.0.1", port);
		second.setRequestProcessor(answering("c2:"));
		second.connect("k");
		Thread.sleep(300); // the server registers the connection after its reply
		Set<Object> results = new HashSet<Object>();
		results.add(server.sendWaitReturn("k", "t", 5000).getResult());
		results.add(server.sendWaitReturn("k", "t", 5000).getResult());
		assertEquals(2, results.size());

		// A key with no connection is not refused at once: the request waits and ends in
		// TimeoutException after 300 ms.
		try {
			server.sendWaitReturn("nobody", "y", 300);
			fail();
		} catch (TimeoutException expected) {
		}
	}

	@Test
	public void aFrameSplitAcrossWritesIsReadWhole() throws Exception {
		int port = freePort();
		ChannelServer server = startServer(port);
		final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
		server.setRequestProcessor(new RequestProcessor() {
			public Object execute(String channelKey, Object value) {
				got.add(value);
				return value;
			}
		});
		// Handshakes through a raw socket, then writes a ChannelObject frame by hand.
		Socket peer = new Socket("127.0.0.1", port);
		RSA.writeObject(peer.getOutputStream(), "split");
		assertEquals("welcome split", RSA.readObject(peer.getInputStream()));
		ChannelRequest req = new ChannelRequest();
		req.setToken("t");
		req.setValue("whole");
		byte[] frame = ChannelObject.encode(req);
		// the length, then the object, each arrive in two pieces
		peer.getOutputStream().write(frame, 0, 5);
		// The pauses let each piece arrive in its own read, so the server has to buffer partial
		// data until the frame is whole.
		Thread.sleep(200);
		peer.getOutputStream().write(frame, 5, 15);
		Thread.sleep(200);
		peer.getOutputStream().write(frame, 20, frame.length - 20);
		assertEquals("whole", got.poll(5, TimeUnit.SECONDS));
		peer.close();
	}

	@Test
	public void requestsWaitingOnAClosedConnectionGoToAnother() throws Exception {
		int port = freePort();
		final ChannelServer server = startServer(port);
		// this peer reads nothing, so a large request fills the socket and the next one waits in the pool
		Socket stuck = new Socket("127.0.0.1", port);
		// Shakes hands under k without a ChannelClient, so nothing ever reads from this socket.
		RSA.writeObject(stuck.getOutputStream(), "k");
		assertEquals("welcome k", RSA.readObject(stuck.getInputStream()));
		// Gives the server time to register the connection, which happens after its reply.
		Thread.sleep(300);
		// 32 MiB is more than the socket buffers hold, so the server's write to the stuck peer
		// blocks.
		server.send("k", new byte[32 << 20], 60000);
		while (stuck.getInputStream().available() == 0) {
			Thread.sleep(10); // until the server is writing it
		}
		final BlockingQueue<Object> reply = new LinkedBlockingQueue<Object>();
		// Runs on its own thread because this request can only be answered after stuck closes and
		// it moves to the new client.
		new Thread() {
			public void run() {
				try {
					reply.add(server.sendWaitReturn("k", "y", 10000).getResult());
				} catch (Exception e) {
					reply.add(e);
				}
			}
		}.start();
		Thread.sleep(300);
		// A real client joins under k and is expected to take over the waiting request.
		ChannelClient client = new ChannelClient("127.0.0.1", port);
		client.setRequestProcessor(answering("c:"));
		client.connect("k");
		Thread.sleep(300);
		stuck.close();
		// Waits 15 s, longer than the request's 10 s timeout, so a TimeoutException would arrive
		// in reply and fail the equality.
		assertEquals("c:y", reply.poll(15, TimeUnit.SECONDS));
	}

	@Test
	public void heartbeatsCarryRequestCountsAndOutliveAClosedClient() throws Exception {
		int port = freePort();
		ChannelServer server = startServer(port);
		// Collect every heartbeat each side receives, for heartbeatCounting to search.
		final BlockingQueue<ChannelHeartbeat> atServer = new LinkedBlockingQueue<ChannelHeartbeat>();
		final BlockingQueue<ChannelHeartbeat> atClient = new LinkedBlockingQueue<ChannelHeartbeat>();
		server.setHeartbeatProcessor(new HeartbeatProcessor() {
			public void heartbeat(ChannelHeartbeat heartbeat, String channelKey) {
				atServer.add(heartbeat);
			}
		});
		server.setRequestProcessor(answering("s:"));
		ChannelClient client = new ChannelClient("127.0.0.1", port);
		client.setHeartbeatProcessor(new HeartbeatProcessor() {
			public void heartbeat(ChannelHeartbeat heartbeat, String channelKey) {
				atClient.add(heartbeat);
			}
		});
		client.setRequestProcessor(answering("c:"));
		client.connect("live");

		// another client shakes hands under its own key, then goes away
		Socket other = new Socket("127.0.0.1", port);
		// A raw peer shakes hands as left and then closes, so its key should lose its only
		// connection.
		RSA.writeObject(other.getOutputStream(), "left");
		assertEquals("welcome left", RSA.readObject(other.getInputStream()));
		Thread.sleep(300);
		other.close();
		Thread.sleep(300);
		// With left closed, a request to it waits out its 300 ms and times out.
		try {
			server.sendWaitReturn("left", "y", 300);
			fail();
		} catch (TimeoutException expected) {
		}

		// One request each way, so a later heartbeat on each side is expected to report a count of
		// 1.
		assertTrue(client.sendWaitReturn("x", 5000).isSuccess());
		assertTrue(server.sendWaitReturn("live", "y", 5000).isSuccess());
		assertNotNull(heartbeatCounting(atServer));
		assertNotNull(heartbeatCounting(atClient));
	}

	/** the first heartbeat that counts one request, waiting past the 10 s period */
	private static ChannelHeartbeat heartbeatCounting(BlockingQueue<ChannelHeartbeat> queue)
			throws InterruptedException {
		// The poll timeout shrinks with each loop, and once the deadline passes poll stops
		// waiting.
		long end = System.currentTimeMillis() + 15000;
		ChannelHeartbeat heartbeat;
		while ((heartbeat = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			// Skips heartbeats whose count is not 1, such as those sent before the requests.
			if (heartbeat.getRequestCount() == 1) {
				return heartbeat;
			}
		}
		return null;
	}

	@Test
	public void closeListenerIsCalledWhenThePeerCloses() throws Exception {
		// A bare server socket plays the server: it echoes the handshake object back, so connect
		// returns "hi".
		final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final CountDownLatch listening = new CountDownLatch(1);
		final CountDownLatch closed = new CountDownLatch(1);
		new Thread() {
			public void run() {
				try {
					Socket socket = peer.accept();
					RSA.writeObject(socket.getOutputStream(), RSA.readObject(socket.getInputStream()));
					// Closes only after the listener is set, so the close is not missed.
					listening.await();
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		ChannelClient client = new ChannelClient("127.0.0.1", peer.getLocalPort());
		assertEquals("hi", client.connect("hi"));
		client.setChannelItemCloseListener(new ChannelItemCloseListener() {
			public void doClose() {
				closed.countDown();
			}
		});
		listening.countDown();
		// doClose has to run within 5 s of the peer closing.
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		peer.close();
	}
}
