/*
 * Full-duplex object channel shared by client and server. Each registered ChannelItem is one
 * socket, and connections are grouped by channel key. Outgoing beans (requests, responses and
 * heartbeats) are queued per connection in beanPools by putBean, which picks one connection of the
 * key round robin; the queue is drained as encoded frames by getBeanBuffer. Replies are matched to
 * waiting senders by token through responseHook and responsePool. run is the housekeeping loop: it
 * prunes expired hooks and sends heartbeats, and only keeps going after started() has been called.
 */
package net.quavenor.common.channel;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.quavenor.common.util.TimeoutException;

/**
 * 实现一个持久双向全双工的java对象流通道
 */
public abstract class Channel implements Runnable {

	/**
	 * Key used by ChannelClient for its single connection and by DefaultHandshakeProcessor for
	 * every server connection.
	 */
	public static final String DEFAULT_CHANNEL_KEY = "##DEFAULT!CHANNEL!KEY##";

	/**
	 * Static, so all instances share it; it supplies the last part of each token.
	 */
	private static int sequence = 0;

	private boolean start = false;

	private HeartbeatProcessor heartbeatProcessor;

	/**
	 * Outgoing queue per connection: maps an item id to a map of token to the bean waiting to be
	 * written.
	 */
	private ConcurrentHashMap<String, Map<String, ChannelBean>> beanPools = new ConcurrentHashMap<String, Map<String, ChannelBean>>();

	/**
	 * Responses that have arrived for pending waitReturn sends, keyed by token.
	 */
	protected ConcurrentHashMap<String, ChannelResponse> responsePool = new ConcurrentHashMap<String, ChannelResponse>();

	/**
	 * Absolute deadline in milliseconds for each token whose sender waits for a reply; putResponse
	 * keeps a response only while its token is here and not expired.
	 */
	protected ConcurrentHashMap<String, Long> responseHook = new ConcurrentHashMap<String, Long>();

	private RequestProcessor requestProcessor;

	/**
	 * Connections grouped by channel key; putBean sends each bean to one of them.
	 */
	private ConcurrentHashMap<String, List<ChannelItem>> itemPools = new ConcurrentHashMap<String, List<ChannelItem>>();

	/**
	 * Next round-robin position for each channel key.
	 */
	private ConcurrentHashMap<String, Integer> itemIndex = new ConcurrentHashMap<String, Integer>();

	private Random random = new Random();

	/**
	 * Statistics fed by recorder and copied into each heartbeat.
	 */
	private long requestCount;

	private long requestTotalTime;

	private long requestLongest;

	private long startTime;

	/**
	 * While started, every 10 seconds this drops expired hooks with their responses, then queues
	 * one heartbeat per channel key. putBean hands each heartbeat to a single connection of that
	 * key. close ends the loop after the current sleep.
	 */
	public void run() {
		while (isStarted()) {
			Set<String> hook = responseHook.keySet();
			for (String token : hook) {
				Long timeout = responseHook.get(token);
				if (timeout != null && timeout < System.currentTimeMillis()) {
					responseHook.remove(token);
					responsePool.remove(token);
				}
			}
			System.gc();
			ChannelHeartbeat heartbeat = new ChannelHeartbeat();
			heartbeat.setCurrentTime(System.currentTimeMillis());
			heartbeat.setRequestCount(getRequestCount());
			heartbeat.setRequestLongest(getRequestLongest());
			heartbeat.setRequestTotalTime(getRequestTotalTime());
			heartbeat.setStartTime(getStartTime());
			heartbeat.setSystemStatus("none");
			// A zero timeout means getBeanBuffer never discards the heartbeat as expired.
			heartbeat.setTimeout(0);
			heartbeat.setToken(generateBeanToken());
			for (String channelKey : itemPools.keySet()) {
				putBean(channelKey, heartbeat);
			}
			try {
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 发送请求对象.
	 * 
	 * @param channelKey
	 * @param obj
	 * @param timeout
	 * @param waitReturn
	 * @throws TimeoutException
	 * @throws ChannelBusyException
	 * @throws IOException
	 */
	protected ChannelResponse send(String channelKey, Object obj, long timeout,
			boolean waitReturn) throws ChannelBusyException, TimeoutException,
			IOException {
		// Turns the relative timeout into an absolute deadline, e.g. 5000 at time T becomes
		// T+5000; both the request and the wait loop use it.
		timeout = timeout + System.currentTimeMillis();
		String token = generateBeanToken();
		ChannelRequest req = new ChannelRequest();
		req.setTimeout(timeout);
		req.setToken(token);
		req.setValue(obj);
		req.setWaitReturn(waitReturn);
		// With no connection registered for the key, nothing is queued, and a waiting caller then
		// gets TimeoutException at the deadline.
		putBean(channelKey, req);
		if (!waitReturn) {
			return null;
		} else {
			// Registers the deadline so putResponse will accept the matching response.
			responseHook.put(token, timeout);
			ChannelResponse res = null;
			// Polls until a response arrives or the deadline passes; a found response stays in
			// responsePool until the housekeeping loop removes it after the deadline.
			while (timeout > System.currentTimeMillis()
					&& (res = responsePool.get(token)) == null) {
				try {
					Thread.sleep(0, 1000);
				} catch (InterruptedException e) {
				}
			}
			if (res == null) {
				throw new TimeoutException();
			}
			return res;
		}
	}

	/**
	 * 发送请求对象,不需要反馈.
	 * 
	 * @param obj
	 * @param timeout
	 * @throws TimeoutException
	 * @throws ChannelBusyException
	 * @throws IOException
	 */
	public void send(Object obj, long timeout) throws TimeoutException,
			ChannelBusyException, IOException {
		send(DEFAULT_CHANNEL_KEY, obj, timeout, false);
	}

	/**
	 * 发送请求对象,不需要反馈.
	 * 
	 * @param channelKey
	 * @param obj
	 * @param timeout
	 * @throws TimeoutException
	 * @throws ChannelBusyException
	 * @throws IOException
	 */
	public void send(String channelKey, Object obj, long timeout)
			throws TimeoutException, ChannelBusyException, IOException {
		send(channelKey, obj, timeout, false);
	}

	/**
	 * 发送请求对象,需要反馈.
	 * 
	 * @param obj
	 * @param timeout
	 * @return
	 * @throws TimeoutException
	 * @throws ChannelBusyException
	 * @throws IOException
	 */
	public ChannelResponse sendWaitReturn(Object obj, long timeout)
			throws TimeoutException, ChannelBusyException, IOException {
		return send(DEFAULT_CHANNEL_KEY, obj, timeout, true);
	}

	/**
	 * 发送请求对象,需要反馈.
	 * 
	 * @param channelKey
	 * @param obj
	 * @param timeout
	 * @return
	 * @throws TimeoutException
	 * @throws ChannelBusyException
	 * @throws IOException
	 */
	public ChannelResponse sendWaitReturn(String channelKey, Object obj,
			long timeout) throws TimeoutException, ChannelBusyException,
			IOException {
		return send(channelKey, obj, timeout, true);
	}

	/**
	 * 接收响应对象
	 * 
	 * @param res
	 */
	public void putResponse(ChannelResponse res) {
		// Keeps a response only while a sender still waits on its token. Replies to
		// fire-and-forget requests, or to tokens past their deadline, are dropped, and a stale
		// hook is removed.
		String token = res.getToken();
		Long timeout = responseHook.get(token);
		if (!(timeout == null || timeout < System.currentTimeMillis())) {
			responsePool.put(token, res);
		} else {
			responseHook.remove(token);
		}
	}

	/**
	 * 执行请求
	 * 
	 * @param req
	 */
	public void executeRequest(String channelKey, ChannelRequest req) {
		// Without a processor the request is ignored, so a waiting sender times out.
		if (requestProcessor != null) {
			ChannelResponse res = new ChannelResponse();
			res.setToken(req.getToken());
			// Zero timeout keeps the reply from being discarded as expired when its queue is
			// drained.
			res.setTimeout(0);
			try {
				res.setResult(requestProcessor.execute(channelKey,
						req.getValue()));
				res.setSuccess(true);
			} catch (ExecuteFailedException e) {
				res.setSuccess(false);
			}
			// Fire-and-forget requests produce no reply.
			if (req.isWaitReturn()) {
				putRemoteResponse(channelKey, res);
			}
		}
	}

	void putRemoteResponse(String channelKey, ChannelResponse res) {
		putBean(channelKey, res);
	}

	/**
	 * Queues the bean on one connection of the key, chosen round robin, then calls refresh on that
	 * connection; with no connection for the key the bean is discarded.
	 */
	private synchronized void putBean(String channelKey, ChannelBean channelBean) {
		List<ChannelItem> itemList = itemPools.get(channelKey);
		if (itemList != null && !itemList.isEmpty()) {

			int index = getItemIndex(channelKey, itemList.size());
			ChannelItem channelItem = itemList.get(index);
			getBeanPool(channelItem.getId()).put(channelBean.getToken(),
					channelBean);
			channelItem.refresh();
		}
	}

	/**
	 * Returns the stored position and advances it, wrapping to 0 at count; with count 3,
	 * successive calls return 0, 1, 2, 0.
	 */
	private synchronized int getItemIndex(String channelKey, int count) {
		Integer index = itemIndex.get(channelKey);
		if (index == null) {
			index = 0;
		}
		if (index + 1 < count) {
			itemIndex.put(channelKey, index + 1);
		} else {
			itemIndex.put(channelKey, 0);
		}
		return index;
	}

	/**
	 * Creates the queue on first use; being synchronized, two callers cannot create separate maps
	 * for the same id.
	 */
	private synchronized Map<String, ChannelBean> getBeanPool(String itemId) {
		Map<String, ChannelBean> beanPool = beanPools.get(itemId);
		if (beanPool == null) {
			beanPool = new ConcurrentHashMap<String, ChannelBean>();
			beanPools.put(itemId, beanPool);
		}
		return beanPool;
	}

	/**
	 * Drains one connection's queue into encoded frames. Beans with timeout 0 or a deadline not
	 * yet passed are encoded, and every key read is removed, so expired beans are discarded and
	 * each bean is returned at most once. Returns null if the connection never had a queue.
	 */
	synchronized List<byte[]> getBeanBuffer(String itemId) {
		final Map<String, ChannelBean> beanPool = beanPools.get(itemId);
		if (beanPool == null) {
			return null;
		}
		String[] keys = beanPool.keySet().toArray(new String[0]);
		List<byte[]> reqList = new ArrayList<byte[]>();
		for (String key : keys) {
			ChannelBean req = beanPool.get(key);
			if (req == null) {
				System.out.println(key);
			}
			long timeout = req.getTimeout();
			if (timeout == 0 || timeout >= System.currentTimeMillis()) {
				try {
					reqList.add(ChannelObject.encode(req));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			beanPool.remove(key);
		}
		return reqList;
	}

	/**
	 * Starts the connection's read and write threads, then adds it to the list for its key,
	 * creating the list on first use.
	 */
	public synchronized ChannelItem registerChannelItem(String channelKey, Socket socket)
			throws IOException {
		ChannelItem channelItem = new ChannelItem(channelKey, this, socket);
		channelItem.start();
		List<ChannelItem> itemList = itemPools.get(channelKey);
		if (itemList == null) {
			itemList = new ArrayList<ChannelItem>();
			itemPools.put(channelKey, itemList);
		}
		itemList.add(channelItem);
		return channelItem;
	}

	/**
	 * Removes the connection and moves the beans still queued for it to the other connections of
	 * the same key through putBean; if none remain, those beans are discarded.
	 */
	public synchronized void unRegisterChannelItem(ChannelItem channelItem) {
		List<ChannelItem> itemList = itemPools.get(channelItem.getChannelKey());
		if (itemList != null) {
			itemList.remove(itemList.indexOf(channelItem));
			Map<String, ChannelBean> beans = beanPools.get(channelItem.getId());
			beanPools.remove(channelItem.getId());
			if (beans != null) {
				for (ChannelBean bean : beans.values()) {
					putBean(channelItem.getChannelKey(), bean);
				}
			}
		}
	}

	public void close() {
		start = false;
	}

	public boolean isStarted() {
		return start;
	}

	/**
	 * Sets the flag that run loops on and stamps startTime for heartbeats.
	 */
	protected void started() {
		start = true;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Joins the instance hash code, a random int, the nanosecond clock and the masked shared
	 * counter with '#'. The token is used as the queue key and to match responses to requests.
	 */
	private String generateBeanToken() {
		return "#" + hashCode() + "#" + random.nextInt() + "#"
				+ System.nanoTime() + "#" + ((sequence++) & 0x5F5E0FF);
	}

	/**
	 * 设置 RequestProcessor
	 * 
	 * @param processor
	 */
	public void setRequestProcessor(RequestProcessor processor) {
		this.requestProcessor = processor;
	}

	/**
	 * Records the duration in milliseconds of one executed request: increments the count, adds to
	 * the total and keeps the maximum.
	 */
	public void recorder(long time) {
		requestCount++;
		requestTotalTime += time;
		if (requestLongest < time) {
			requestLongest = time;
		}
	}

	public long getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(long requestCount) {
		this.requestCount = requestCount;
	}

	public long getRequestTotalTime() {
		return requestTotalTime;
	}

	public void setRequestTotalTime(long requestTotalTime) {
		this.requestTotalTime = requestTotalTime;
	}

	public long getRequestLongest() {
		return requestLongest;
	}

	public void setRequestLongest(long requestLongest) {
		this.requestLongest = requestLongest;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setHeartbeatProcessor(HeartbeatProcessor heartbeatProcessor) {
		this.heartbeatProcessor = heartbeatProcessor;
	}

	public HeartbeatProcessor getHeartbeatProcessor() {
		return heartbeatProcessor;
	}

}
