/*
 * Downloads offline resources over a plain TCP socket using a small framed protocol. connect opens
 * the socket and its streams. readNode stores the request in rootNode, and sendAndReceive then
 * writes one request frame (marker byte 1, a 4-byte big-endian length, the JSON body) and reads
 * one reply frame (a version byte, a 4-byte length, the data). A failed write or read calls
 * reconnect, which probes the link and can reopen it twice in the object's life. init closes the
 * streams and the socket.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

/**
 * 基于应用层Socket协议实现的下载器
 */
public class SocketDownloader extends OfflineLoader {
	/**下载对象，输出流*/
	protected OutputStream outputStream = null;
	/**下载对象，Socket对象*/
	protected Socket socket = null;
	/**服务器的端口号*/
	protected int port;
	/**离线写入字节 输入流*/
	protected InputStream inputStream = null;
	/**剩余重连次数*/
	private int retryCount = 2; 
	
	/**配置离线升级版本*/
	protected float offlineVersion;
	
	/**
	 * 构造函数，获取Socket下载离线文件对象
	 * @param manager 离线资源管理对象
	 * @param address 服务器ip地址或域名
	 * @param port 服务器的端口号
	 */
	public SocketDownloader(OfflineResourceManager manager, String address, int port) {
		this.resources = manager;
		this.path = address;
		this.port = port;
		this.offlineVersion = EMPConfig.newInstance().getOfflineVersion();
	}

	 /**
     * 连接socket
     */
   public  OfflineLoader connect() {
       // Returns this on success, or null when the address can't be parsed or the socket can't
       // open; the exception is logged, not thrown.
       try{
           openSocket();
       }catch(Exception excp){
           Utils.printLog("Offline==", "Socket下载对象创建失败，可能为提供的IP " +
               "或 端口有误！");
           Utils.printException(excp);
           return null;
       }
       return this;
   }
	
	/**
	 * 构建发送给服务器的JSON格式单条引用配置
	 * @return JSON格式的字符串 
	 */
	protected String buildJsonRequest(){
		buffer.setLength(0);
		// Example: title "docs" and url "a.html" give {"path":"docs/a.html"}; an empty title gives
		// {"path":"a.html"}.
		buffer.append("{\"path\":\"");
		if(!Utils.isEmpty(rootNode.getTitle())){
			buffer.append(rootNode.getTitle());
			if(!rootNode.getTitle().endsWith("/")){
				buffer.append("/");
			}
		} 
		buffer.append(rootNode.getUrl());
		buffer.append("\"}");
		return buffer.toString();
	}

	/**
	 * 关闭输出流、输入流和Socket
	 */
	@Override
	public void init() {
		// Each close has its own try, so an IOException on one still lets the others close.
		try {
			outputStream.close();
		} catch (IOException e) {
		    Utils.printException(e);
		}
		try {
			inputStream.close();
		} catch (IOException e) {
		    Utils.printException(e);
		}
		try {
			socket.close();
		} catch (IOException e) {
		     Utils.printException(e);
		}
	}
	
	
	/**
	 * 日志错误信息的输出
	 * 
	 * @param TAG 日志标签
	 * @param errorCode 服务器返回的错误码
	 */
	public void logServerError (String TAG, int errorCode) {
		String title = "===Socket下载...服务器返回的错误信息=== " + rootNode.getTitle() + "/" + rootNode.getUrl() 
		+ " errorCode : "+  errorCode;
		// Codes 0 to 3 each log a fixed message with the resource's title and url; any other code
		// logs nothing.
		if (errorCode == 0) {
			Utils.printLog(TAG, title+" = 未知错误");
		} else if (errorCode == 1) {
			Utils.printLog(TAG, title+" = 资源读取失败");
		} else if (errorCode == 2) {
			Utils.printLog(TAG, title+" = 服务器解析错误");
		} else if (errorCode == 3) {
			Utils.printLog(TAG, title+" = 安全认证失败");
		}
	}

	/**
	 * 通过服务器发送字节流
	 * 
	 * @param bytes 要发送的字节
	 * @return boolean ture：发送成功 false:发送失败
	 */
	protected boolean sendBytes (byte[] bytes) {
		try {
			// Writes only while the socket reports connected and output not shut down, otherwise
			// returns false. A write failure triggers reconnect but still returns false, so the
			// current request is not resent.
			if (socket.isConnected() && !socket.isOutputShutdown()) {
				outputStream.write(bytes);
				outputStream.flush();
				return true;
			}
		} catch (Exception excp) {
			reconnect();
		}
		return false;
	}

	
	/**
	 * 请求服务器时，构造数据格式
	 * 
	 * @return byte[] 返回创建的字节流 构造格式:协议标识:1字节+包头长度信息:4字节+数据包内容
	 */
	protected byte[] buildRequestFrame() {
		byte[] bytes = null;
		int frameLen;
		String request = buildJsonRequest();
		byte[] requestData = request.getBytes();
		int dataLen = request.getBytes().length;
		// Example: a 20-byte body gives a 25-byte frame: byte 0 is 1, bytes 1 to 4 hold 20 in
		// network byte order, and bytes 5 to 24 hold the body, encoded with the platform default
		// charset.
		bytes = new byte[5 + dataLen];
		frameLen = 5 + dataLen;
		// 数据长度（网络字节序）
		byte[] headLen = Utils.intToByteArrayInNBO(dataLen);
		// 协议标识符:1
		bytes[0] = 1;
		System.arraycopy(headLen, 0, bytes, 1, headLen.length);
		// 写入请求数据
		System.arraycopy(requestData, 0, bytes, 5, frameLen - 5);
		return bytes;
	}
	
	
	/**
	 * 从输入流中读取指定长度的字节数据
	 * 
	 * @param length 要读取的字节数
	 * @return buf[] 
	 */
	protected byte[] readBytes (int length) {
		// Reads in a loop because one read may return fewer bytes than asked. End of stream or an
		// IOException returns null rather than a partial array. A length of zero or less returns a
		// one-byte array.
		int buffLen = (length > 0) ? length : 1;
		int pos = 0;
		byte[] buff = null;
		int bytesRead = 0;
		while (true) {
			try {
				buff = new byte[buffLen];
				while (pos < length) {
					bytesRead = inputStream.read(buff, pos, length - pos);
					if (bytesRead == -1) {
						return null;
					} else {
						pos += bytesRead;
					}
				}
				break;
			} catch (IOException e) {
				Utils.printException(e);
				return null;
			}
		}
		return buff;
	}
	
	/**
	 * 
	 * 发送请求并读取服务器返回的资源
	 * 
	 * @return buf[]
	 */
	@Override
	public byte[] readNode(RequestConfig request) throws Exception {
		byte[] buffers = null;
		// Both url and title must be non-empty; otherwise null is returned and nothing is sent.
		if (null != request && !Utils.isEmpty(request.getUrl())
				&& !Utils.isEmpty(request.getTitle())) {
		    this.rootNode = request;
			buffers = sendAndReceive();
		}
		return buffers;
	}
	
	/**
	 * 创建socket
	 * @throws Exception
	 */
	protected void openSocket() throws Exception { 
	    // Only the host part of path is used; its own port and path are ignored in favour of the
	    // port field.
	    URL url = new URL(path);
        socket = new Socket(url.getHost(), port);
        outputStream = socket.getOutputStream();
        inputStream = socket.getInputStream();
	}
	
	/**
	 * 发送请求帧，发送成功后读取服务器返回的数据
	 * @return 返回下载的byte数组
	 */
	protected byte[] sendAndReceive () {
	    // The reply is read only if the frame was written.
	    byte[] buffer = sendBytes(buildRequestFrame()) ? readResponse() : null;
       return buffer;
	}
	
	/*
	 * 发送紧急数据检测连接，若服务器断开则重连
	 */
	protected void reconnect () {
		try {
			// The urgent-data probe throws when the connection is gone; if it succeeds, nothing is
			// reopened.
			socket.sendUrgentData(255);
		} catch (Exception excp) {
			Utils.printLog("Offline==",
					"服务器已断开连接!  " + excp.getMessage() + " 开始重新连接服务器...");
			// With post-decrement and a start value of 2, the first two failed probes reopen the
			// socket and later ones are only logged; a failed reopen sets loaded to true.
			if (retryCount-- > 0) {
				init();
				if (connect() != null) {
					Utils.printLog("Offline==", "已重新连接服务器!");
				} else {
					loaded = true;
					Utils.printLog("Offline==", "重新连接服务器失败!");
				}
			}
		}
	}
	
	/**
	 * 读取服务器返回的文件数据
	 * 格式: 版本号:1字节 + 数据长度:4字节 + 数据内容
	 * @return byte[]返回读取的byte数组
	 * 
	 */
	protected byte[] readResponse () {
		byte[] buffer = null;
		if (!socket.isInputShutdown()) {
			try {
				// Example: length bytes 00 00 01 00 give 256. At end of stream each read returns
				// -1, which masks to 255, so the length becomes -1 and the negative check skips
				// reading. The version byte is only logged.
				int version = inputStream.read() & 0xff;
				int dataLength = ((inputStream.read() & 0xff) << 24)
						+ ((inputStream.read() & 0xff) << 16)
						+ ((inputStream.read() & 0xff) << 8)
						+ ((inputStream.read() & 0xff) << 0);
				Utils.printLog("Offline==", "Version : " + version + "  file : " + rootNode.getTitle() + "/" + rootNode.getUrl() + " size :" + dataLength);
				if (dataLength >= 0) {
					buffer = readBytes(dataLength);
				}
			} catch (Exception excp) {
				Utils.printException(excp);
				reconnect();
			}
		}
		return buffer;
	}
	
}
