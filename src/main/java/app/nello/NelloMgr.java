/*
 * Keeps one TCP session to a camera: commands go into a queue that a send thread writes out, and a
 * receive thread rebuilds framed replies from the byte stream. connect tears down any live
 * session, opens the socket and starts both threads. sendCmd numbers a command, queues it and
 * polls the shared response field. handleResponse, called from the parser on the receive thread,
 * fills that field when a reply's id equals the current command's rspId. Both threads loop only
 * while stopped is false and connected is true, and reset clears all per-session state afterwards.
 */
package app.nello;

import app.camera.remote.CommandHandler;
import app.camera.remote.CommandRouter;
import app.nello.cmd.CmdNames;
import app.nello.cmd.NelloCmd;

import lib.common.core.base.util.ByteUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;
import lib.data.model.CmdResponse;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class NelloMgr {

	public static final String TAG="NelloMgr";
	
	public static final int SOCKET_PORT=10080;
	
	public static final int SOCKET_BUFFER = 1024;
	
	private static final int MAX_PACKET_SIZE = 2048;
	
	public static NelloMgr instance;
	
	/**
	 * The second null check inside the class lock keeps two first callers from both creating a
	 * manager.
	 */
	public static NelloMgr getInstance(){
		if ( instance==null ){
			synchronized ( NelloMgr.class ){
				if ( instance ==null ){
					instance = new NelloMgr();
				}
			}
		}
		return instance;
	}
	
	
	public String ip="192.168.1.1";
	public int port = 10080;
	public NelloCmd currentCmd;
	/**
	 * Reassembly buffer owned by the receive thread: bufferLength counts the valid bytes and
	 * readOffset marks where the next unparsed frame begins; onBytesReceived grows it with copyOf
	 * when a chunk does not fit.
	 */
	public byte[] buffer = new byte[2048];
	public int readOffset = 0;
	public int bufferLength = 0;
	public Thread receiveThread;
	public boolean receiving = false;
	public Thread sendThread;
	public boolean sending=false;
	
	public LinkedBlockingQueue<NelloCmd> sendQueue = new LinkedBlockingQueue<NelloCmd>();
	
	
	public CmdResponse response;
	public Device device;
	
	
	public int seq = 0;
	public Socket socket;
	
	public boolean stopped=false;
	
	public boolean connected=false;
	
	public CommandHandler protocol;
	
	
	public String uid;
	
	
	
	public synchronized boolean connect(Device device){
		 // Calling disconnect first closes and resets a still-open session before a new socket
		 // replaces it; a null device argument leaves the device field as it is.
		 disconnect();
		 EventBus.getDefault().register(this);
		ThreadUtil.sleep(500L);
		Logger.info(TAG, "start...");
		if ( device!=null){
			this.device = device;
			
		}
		
		socket = new Socket();
		try {
			socket.setSendBufferSize(16*1024);
			socket.setReceiveBufferSize(16*1024);
			// A zero timeout makes reads block without limit, so the receive loop sees stopped
			// only after a read returns.
			socket.setSoTimeout(0);
			socket.setTcpNoDelay(false);
			socket.setKeepAlive(true);
			
			InetSocketAddress socketAddress = new InetSocketAddress(ip,port);
			// A failure here or in any setter jumps to the catch, leaving connected false, which
			// is what the method returns.
			socket.connect(socketAddress,10*1000);
			
			InputStream stream = socket.getInputStream();
			OutputStream output = socket.getOutputStream();
			connected =true;
			
			startReceiveThread(stream);
			startSendThread(output);
			if ( protocol==null){
				// The handler is looked up once and kept across later connections.
				protocol= CommandRouter.getInstance().getHandler(7, 5);
			}
		} catch (Exception e) {
			Logger.exception(TAG, e);
		}
		
		return connected;
		
	}
	
	public final int nextSeq(){
		// Wraps to 0 after Integer.MAX_VALUE instead of overflowing; the first call after reset
		// returns 1.
		if ( seq>=Integer.MAX_VALUE){
			seq=0;
		}else {
			++seq;
		}
		return seq;
	}
	
	
	
	@Subscribe
	public void onCameraMsg(CameraEBusMsg event){
		if ( event.msgId==263426 ){
			disconnect();
		}
	}
	
	
	/**
	 * 发送命令并等待对应的响应，超时则返回错误码
	 * @param cmd
	 * @return
	 */
	public synchronized CmdResponse sendCmd(NelloCmd cmd){
		
		// Returns code -1 without queuing anything when the session is closing or not open.
		if ( stopped || !connected ){
			CmdResponse rsp = new CmdResponse();
			rsp.code=-1;
			return rsp;
		}
		
		cmd.seq = nextSeq();
		currentCmd = cmd;
	
		
		Logger.debug(TAG, "[START CMD]"+cmd.toString());
		sendQueue.add(cmd);
		

		// An rspId of -1 means no reply is expected, so success (code 0) is returned as soon as
		// the command is queued, possibly before the send thread has written it.
		if ( cmd.rspId==-1L){
			response = new CmdResponse();
			response.device = device;
			response.code =0;
			response.cmdId = cmd.cmdId;
		}else {
			// Each 20 ms sleep adds 20, so the wait is about 3 s, or 15 s for cmdId 32783; the
			// loop runs while count <= 3000, so on timeout it ends at 3020, which selects the
			// code-4120 branch. handleResponse is not synchronized, so it can set response while
			// this method holds the lock.
			int count = 0;
			int timeout = 3000;
			if ( currentCmd.cmdId==32783L ){
				timeout = 15000;
			}
			while ( count <=timeout){
				if(response!=null && response.cmdId==currentCmd.rspId ){
					break;
				}
				ThreadUtil.sleep(20L);
				count+=20; 
			}
			
			
			if ( count>timeout){
				response = new CmdResponse();
				response.cmdId = cmd.cmdId;
				response.device = device;
				response.code =4120;
	
				Logger.error(TAG, "[TIMEOUT] "+CmdNames.nameOf(response.cmdId));
			}
		}
		
		
		
		CmdResponse returned = response;
		Logger.debug(TAG, "[END CMD]errCode:"+returned.code+","+CmdNames.nameOf(returned.cmdId));
		
		// With currentCmd cleared, a late reply to this command is dropped until the next command
		// is sent; replies are matched by id alone, so one for the same id after that is taken
		// as the next command's response.
		currentCmd=null;
		response = null;
		return returned;
	}
	
	
	public synchronized void disconnect(){
		
		EventBus.getDefault().unregister(this);
		if ( connected ){
			// sendCmd re-enters this object's lock; the 500 ms pause gives the send thread time to
			// write the command before stopped ends its loop.
			sendCmd(NelloCmd.create(0x11111112));
			ThreadUtil.sleep(500L);
			stopped =true;
			int count = 0;
			// Waits up to 5 s in 200 ms steps for both threads to clear their flags before state
			// is wiped.
			while ( (receiving || sending) && count<5*1000 ){
				count+=200;
				ThreadUtil.sleep(200L);
			}
			reset();
			Logger.info(TAG, "destroy...");
		}
		
	}
	
	/**
	 * For cmdId 1, six bytes from data offset 8 become uid as uppercase hex. When a device is set,
	 * a reply matching the pending command goes to the handler's handleResponse and any other to
	 * onSend. The match is then published in response for sendCmd to pick up.
	 */
	public final void handleResponse(CmdResponse package2) {
		String name = CmdNames.nameOf(package2.cmdId);
		Logger.debug(TAG, "[RSP Start] cmd:"+name);

		if ( package2.cmdId==1L ){
			uid = NelloUtils.bytesToHexRange( package2.data,8, 6);
		}
		
		if ( device!=null){
			if ( currentCmd!=null && currentCmd.rspId==package2.cmdId ){
				this.protocol.handleResponse(null, package2);
			}else {
				this.protocol.onSend(device, null, package2);
			}
		}
		
		Logger.debug(TAG, "[RSP End] cmd:"+name);

		if ( currentCmd!=null && currentCmd.rspId==package2.cmdId ){
			response = package2;
			ThreadUtil.sleep(50L);
		}
	}


	/**
	 * The queue is polled without blocking and the thread sleeps 200 ms when it is empty, so a
	 * command can sit queued for up to about that long. The finally block closes the stream and
	 * clears sending, which disconnect waits on.
	 */
	public final void startSendThread(OutputStream output) {
		sendThread = new Thread( new Runnable() {
			
			@Override
			public void run() {

				try {
					Logger.debug(TAG, "start nello send thread from: "+ip);
					sending=true;
					while ( !stopped && connected ){
						NelloCmd data = sendQueue.poll();
						if ( data!=null ){
							output.write(data.toBytes());
							output.flush();
							Logger.debug(TAG,"[WRITE DATA]"+data.data);
						}else {
							ThreadUtil.sleep(200L);
						}

					}
					Logger.debug(TAG, "nello send thread is stopped");

				} catch (Exception e) {
					Logger.exception(TAG,e);
				}finally{
					IoUtils.closeQuietly(output);
					sending=false;
				}
			
			}
		},"nell_tcp_socket_send");
		
		sendThread.start();
	}


	/**
	 * Reads at most 1024 bytes per call and hands each chunk to onBytesReceived. On end of stream
	 * or an exception it closes the socket and clears connected, which also ends the send loop,
	 * and it calls reset.
	 */
	public final void startReceiveThread(InputStream stream) {
		receiveThread = new Thread( new Runnable() {
		
			@Override
			public void run() {

				byte[] readBuffer = new byte[SOCKET_BUFFER];
				
				try {
					Logger.debug(TAG, "start nello receive thread from: "+ip);
					receiving=true;
					while ( !stopped && connected ){
						int num = stream.read(readBuffer, 0, SOCKET_BUFFER);
						if( -1 == num ){
							Logger.debug(TAG, "num == -1");
							break;
						} 
						else if( num > 0 ){
							onBytesReceived(readBuffer, num);
						}else{
							Logger.debug(TAG, "num == 0");
						}
					}
					
					Logger.debug(TAG, "nello receive thread is stopped");
				} catch (Exception e) {
					Logger.exception(TAG, e);
			    }finally{
			    	IoUtils.closeQuietly(stream);
			    	IoUtils.closeQuietly(socket);
			    	
			    	receiving = false;
			    	connected = false;
			    	reset();
			    }
			}
		} , "nell_tcp_socket_rev");
		receiveThread.start();
	}
	
	
	
	
	public final void onBytesReceived(byte readBuffer[],int num) {
		Logger.debug(TAG, "[RCV]"+NelloUtils.bytesToHexRange(readBuffer, 0, num));
		// A chunk that begins with 0xFF 0xF0 is taken as a new frame and replaces any partial
		// data. Otherwise the chunk is appended when a partial frame is buffered. With nothing
		// buffered, the chunk is scanned for the marker, and bytes before it, or the whole chunk
		// if it has none, are dropped.
		if ( (readBuffer[0]&0xff)==0xff && (readBuffer[1]&0xff)==0xf0){
			System.arraycopy(readBuffer, 0, buffer, 0, num);
			readOffset = 0;
			bufferLength = num;
		}else {
			
			if ( bufferLength>0 ){
				if ( bufferLength + num > buffer.length ){
					buffer = Arrays.copyOf(buffer, bufferLength + num);
				}
				System.arraycopy(readBuffer, 0, buffer, bufferLength, num);
				bufferLength+=num;
			}else {
				for ( int i=0; i+1<num; ++i){
					if ( (readBuffer[i]&0xff)==0xff && (readBuffer[i+1]&0xff)==0xf0 ){
						System.arraycopy(readBuffer, i,buffer, 0 , num-i);
						bufferLength = num-i;
						break;
					}
				}
				
			}
		}
		
		
		// 每个包: 12 字节包头 + datasize 字节数据
		while ( bufferLength-readOffset>=12 ){
			// Header: marker at 0-1, two unused shorts at 2-5, unsigned cmd id at 6-9, data size
			// at 10-11. For example, a size of 20 needs 32 bytes past readOffset; with only 25
			// buffered, the loop breaks and waits for more.
			int datasize = ByteUtils.getShort( buffer, readOffset+10);
			// A negative size or a frame over 2048 bytes drops everything buffered, so parsing
			// resumes at the next marker found in later chunks.
			if ( datasize < 0 || 12 + datasize > MAX_PACKET_SIZE ){
				Logger.error(TAG, "invalid packet data size: "+datasize);
				bufferLength = 0;
				readOffset = 0;
				break;
			}
			if ( datasize <=0 ||  (bufferLength- readOffset)>= 12 + datasize){
				// version and sequence fields, not used
				ByteUtils.getShort( buffer,readOffset+2);
				ByteUtils.getShort( buffer,readOffset+4);
				long cmdId = ByteUtils.getUnsignedInt( buffer,readOffset+6);

				final CmdResponse package2 = new CmdResponse();
				package2.device = this.device;
				package2.cmdId = cmdId;
				package2.dataLength = (int)datasize;
				if ( datasize>0){
					package2.data = new byte[datasize];
					System.arraycopy(buffer, readOffset+12, package2.data, 0, datasize );
				}
				// The offset advances before dispatch, and handler errors are only logged, so one
				// bad reply does not stop the remaining frames from parsing.
				readOffset += (12 + datasize);
				try{
					handleResponse(package2);
				}catch(Throwable t){
					Logger.exception(TAG, t);
				}

			}else {
				
				break;
			}

		}

		
		// Moves the unparsed tail to the front so the next chunk appends after it; for example,
		// bufferLength 40 with readOffset 32 leaves 8 bytes and bufferLength 8.
		if ( (bufferLength- readOffset)>0 ){
			System.arraycopy(buffer, readOffset, buffer, 0, bufferLength-readOffset);
			bufferLength=bufferLength-readOffset;
			readOffset=0;
		}else {
			bufferLength=0;
			readOffset=0;
			
		}
	}
	
	/**
	 * Clears the queue, device, pending command and response, parser state, seq and uid, and
	 * resets stopped so a later connect can run the threads again; connected and the socket are
	 * left untouched.
	 */
	public final void reset() {
		receiveThread = null;
		 receiving = false;
		sendThread = null;
		sending =false;
		sendQueue.clear();
		this.device = null;
		currentCmd=null;
		readOffset=0;
		bufferLength=0;
		response = null;
		this.currentCmd = null;
		seq = 0;
		this.device = null;
		uid = null;
		stopped =false;
		
	}
	
}
