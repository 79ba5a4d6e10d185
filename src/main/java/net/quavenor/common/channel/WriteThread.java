/*
 * Writes one channel item's queued data: each pass fetches the channel's byte arrays for the
 * item's id, writes and flushes them, then polls every millisecond until refresh() is called.
 * close() clears the flag checked before each pass, and a failure in fetching or writing closes
 * the item and ends the thread.
 */
package net.quavenor.common.channel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class WriteThread extends Thread{
	
	
	private OutputStream out;
	private boolean start = true;
	private boolean refresh = false;
	private Channel channel;
	private ChannelItem channelItem;
	
	public WriteThread(ChannelItem channelItem,Channel channel,OutputStream out){
		this.channel = channel;
		this.out = out;
		this.channelItem = channelItem;
	}
	
	@Override
	public void run() {
		OUTER:
		while(start){
			// Cleared before fetching, so a refresh() that arrives during the write causes another
			// pass.
			refresh = false;
			try{
				List<byte[]> buffer = channel.getBeanBuffer(channelItem.getId());
				if(buffer != null){
					for(byte[] req : buffer){
						try {
							out.write(req);
						} catch (IOException e) {
							channelItem.close();
							break OUTER;
						}
					}
					out.flush();
				}
			}catch(Exception e){ 
				try {
					channelItem.close();
				} catch (Exception e1) {
					
				}
				break;
			}
			while(!refresh){
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
		}
		
	}
	
	public void close(){
		start = false;
	}
	
	public void refresh(){
		refresh = true;
	}

}
