/*
 * Socket downloader whose wire format follows the download mode captured at construction. Mode 3
 * connects over TLS with a host-name check; other modes use a plain socket. Each request starts
 * with two offline-version bytes followed by typed packets (type byte, 4-byte length, body): the
 * JSON packet always, and in modes 1 and 2 also session-cookie, signature and certificate-serial
 * packets, with mode 2 AES-encrypting the JSON. Replies are parsed in the same shape; in modes 1
 * and 2 they are checked against a returned signature, and in mode 2 also decrypted, with the
 * exchange wrapped in TLSUtils getGroup and putGroup.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.net.HttpManager;
import com.zalnolia.emp.net.TLSUtils;
import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.tool.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * 支持TLS连接及签名校验的Socket下载器
 */
public class TlsSocketDownloader extends SocketDownloader {

	/** 服务器通讯模式*/
	protected int protocolMode = -1;
	
	
	/**
	 * 构造函数
	 * @param manager   离线资源管理对象
	 * @param address   服务器地址
	 * @param port      服务器的端口号
	 */
	public TlsSocketDownloader(OfflineResourceManager manager, String address, int port) {
		super(manager, address, port);
		protocolMode = manager.getDownloadMode();
	}
	
    /**
     * 创建TLS的SSL安全连接
     */
    private void openTlsSocket() throws Exception {
    	SSLContext  sslcontext = null;
        sslcontext = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source select the platform defaults, so the
        // server certificate is checked against the default trust store.
        sslcontext.init(null, null, null);
        String host = new URL(path).getHost();
        SSLSocket sslSocket = (SSLSocket)sslcontext.getSocketFactory().
        createSocket(host, port);
        try {
            // The handshake is forced here so certificate errors surface at connect time; on
            // failure the socket is closed before the exception is rethrown.
            sslSocket.startHandshake();
        } catch (Exception e) {
            sslSocket.close();
            throw e;
        }
        // An SSLSocket doesn't check the host name on its own, so the default HTTPS hostname
        // verifier is applied to the session. The fields are assigned only after both the
        // handshake and this check pass.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Host name mismatch: " + host);
        }
        socket = sslSocket;
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }
    
    /**
     * Brackets one exchange with TLSUtils.getGroup and putGroup. putGroup runs in finally even
     * when the exchange throws; errors are logged and give null.
     */
    private byte[] sendAndReceiveTls(){
    	byte[] buffer = null;
    	try {
    		TLSUtils.getGroup();
			buffer = sendBytes(buildRequestFrame()) ? readResponse() : null;
		} catch (Exception e) {
			Utils.printException(e);
		}finally{
			try {
				TLSUtils.putGroup();
			} catch (Exception e) {
				Utils.printException(e);
			}
		}
    	return buffer;
    }
    
    /**
     * 获取离线数据中Offline头部的数值
     * 
     * @return 主版本号和次版本号两个字节
     */
    private byte[] buildVersionHeader() {
    	byte[] Versionbytes = new byte[2];
    	// Example: version 2.5 gives bytes 2 and 5. The minor byte is the digits after the decimal
    	// point parsed as an int, so 2.12 gives 2 and 12.
    	Versionbytes[0]   = (byte)offlineVersion;
    	Versionbytes[1]   = (byte)Integer.parseInt(String.valueOf(offlineVersion).substring(String.valueOf(offlineVersion).indexOf(".")+1));
		return Versionbytes;
	}  
   
	
	/**
     * 重写父类连接socket方法
     */
    @Override
    public OfflineLoader connect() {
        try {
            // Only mode 3 opens a TLS socket; every other mode uses the parent's plain socket.
            if( protocolMode == 3){
                openTlsSocket();
            }else{
                openSocket();
            }
        } catch (Exception excp) {
            Utils.printLog("Offline==", "Socket下载对象创建失败，可能为提供的IP " +
                "或 端口有误！");
            Utils.printException(excp);
            return null;
        }
        return this;
    }
    
    /**
     * 判断字符串是否为空
     */
	protected boolean isEmptyValue(String str){
		return Utils.isEmpty(str);
	}
    
    /**
     * 构造发送给服务器的请求数据
     * @return buffer byte数组
     */
	@Override
	protected byte[] buildRequestFrame() {
		byte[] buffer = null;
		// Starts at 2 to reserve room for the two version bytes.
		int protocolLength = 2;
		int frameLength = 0;
		String str = buildJsonRequest();
		List<byte[]> protocalList = new ArrayList<byte[]>();
		try {
			byte[] returnValue = str.getBytes();
			// In mode 2 the JSON is encrypted with the client AES key and IV before framing, so
			// the length field and the signature below cover the ciphertext.
			if (protocolMode == 2) {
				returnValue = AESAdapter.encrypt(returnValue,
						AESCipher.clientKey_, AESCipher.clientIv_);
			}
			byte[] listToByte = null;
			byte[] header = null;
			int valLength = returnValue.length;
			frameLength = 5 + valLength;
			// 创建json包
			header = new byte[frameLength];
			byte[] len = Utils.intToByteArrayInNBO(valLength);

			// The JSON packet has type 3 and always comes first after the version bytes.
			byte type = 0x03;
			header[0] = type;
			System.arraycopy(len, 0, header, 1, len.length);
			System.arraycopy(returnValue, 0, header, 5, valLength);
			protocolLength += header.length;
			protocalList.add(header);
			
			if (protocolMode == 1
					|| protocolMode == 2) {
				// The cookie packet has type 0 and carries the trimmed EMP_COOKIE minus as many
				// leading characters as "_session_id=" has; a shorter cookie throws, and the catch
				// makes the whole frame null.
				String cookie = HttpManager.EMP_COOKIE.trim().substring(
						"_session_id=".length());
				int cookieLength = cookie.getBytes().length;
				// 创建cookie包
				listToByte = new byte[5 + cookieLength];
				len = Utils.intToByteArrayInNBO(cookieLength);

				type = 0x00;
				listToByte[0] = type;
				System.arraycopy(len, 0, listToByte, 1, len.length);
				System.arraycopy(cookie.getBytes(), 0, listToByte, 5,
						cookieLength);
				protocolLength += listToByte.length;
				protocalList.add(listToByte);
				
				// 获取证书序列号
				 byte[] sn = TLSUtils.getSerialNumber();

				// 创建签名
				byte[] sign = TLSUtils.sign(Utils.joinBytes(sn, returnValue));
				// 加入签名
				if (sign != null) {
					len = Utils.intToByteArrayInNBO(sign.length);
					// 创建签名包
					listToByte = new byte[5 + sign.length];
					type = 0x01;
					listToByte[0] = type;
					System.arraycopy(len, 0, listToByte, 1, len.length);
					System.arraycopy(sign, 0, listToByte, 5, sign.length);
					protocolLength += listToByte.length;
					protocalList.add(listToByte);
				}

				// 加入证书
				len = Utils.intToByteArrayInNBO(sn.length);
				listToByte = new byte[5 + sn.length];
				type = 0x02;
				listToByte[0] = type;
				System.arraycopy(len, 0, listToByte, 1, len.length);
				System.arraycopy(sn, 0, listToByte, 5, sn.length);
				protocolLength += listToByte.length;
				protocalList.add(listToByte);
			}
		} catch (Exception excp) {
			Utils.printException(excp);
			return null;
		}
		// Tracks the write offset. Example: mode 0 with a 20-byte JSON gives protocolLength 2 + 25
		// = 27: two version bytes, then the one packet.
		int offlineVersion_num  = 0 ;
		buffer = new byte[protocolLength];
		// 写入离线版本号：主版本号、次版本号
		byte[] versionHeader = buildVersionHeader();
		for (int i = 0; i < versionHeader.length; i++) {
			// 版本号要写在所有包体之前
			buffer[i] = versionHeader[i];
			offlineVersion_num +=1;
		}
		
		// 添加包体
		for (int i = 0; i < protocalList.size(); i++) {
			System.arraycopy(protocalList.get(i), 0, buffer,
					offlineVersion_num, protocalList.get(i).length);
			offlineVersion_num += protocalList.get(i).length;
		}
		return buffer;
	}
	
	/**
	 * 
	 * 从服务器下载资源 
	 * @return buf[]
	 */
	@Override
	public byte[] readNode(RequestConfig request) throws Exception {
		byte[] buffers = null;
		// Unlike the parent, an empty title is accepted. Modes 1 and 2 take the grouped signed
		// path, modes 0 and 3 the plain exchange, and any other mode returns null.
		if (null != request && !isEmptyValue(request.getUrl())) {
			this.rootNode = request;
			if(protocolMode == 1 || 
			        protocolMode == 2){
				buffers = sendAndReceiveTls();
			}else if(protocolMode == 0 || 
			        protocolMode == 3){
				buffers = sendAndReceive();
			}
		}
		return buffers;
	}
	
	
	/**
     * 读取服务器返回的离线资源，重写SocketDownloader的方法
     * 
     * @return sb byte数组
     */
	@Override
	protected byte[] readResponse(){
	   byte[] buffer = null;
	   // Reply layout: two version bytes, then a result byte, a 4-byte length and a body, then in
	   // modes 1 and 2 a second packet of the same shape. Bytes 1 and 2 become version 1.2; a
	   // version OfflineUtils doesn't know yields null.
	   boolean inputShutdown = socket.isInputShutdown();
        try {
			 if(!inputShutdown){
				int offlineHeadVersion_1 =inputStream.read() & 0xff;
				int offlineHeadVersion_2 =inputStream.read() & 0xff;
				
				String  V_1 = String.valueOf(offlineHeadVersion_1);
				String V_2 = String.valueOf(offlineHeadVersion_2);
				
				float version = Float.valueOf(V_1+"."+V_2);
				Utils.printLog("Offline==","TCPDownload Offline protocol Version : "+ version);
				if (OfflineUtils.isKnownVersion(version)) {
					int result = inputStream.read() & 0xff;
					
		            int dateLength = ((inputStream.read() & 0xff) << 24)
		                    + ((inputStream.read() & 0xff) << 16)
		                    + ((inputStream.read() & 0xff) << 8)
		                    + ((inputStream.read() & 0xff) << 0);
		            // 加密AES存在,这是密文. 未加密则是真实数据
		            byte[] dataBytes;
		            // 服务器返回的签名
		            byte[] signBytes;
		            // A result of 0 with length 0 means empty data, returned as an empty array
		            // rather than null.
		            if (result == 0 && dateLength == 0) {
		            	dataBytes = new byte[0];
		            	signBytes = null;
		    		} else {
		    			// 先读入包体，再按类型归为数据或签名
		    			signBytes = readBytes(dateLength);
		    			if (result == 2) {
		    				dataBytes = signBytes;
		    				signBytes = null;
		    			} else if (result == 1) {
		    				dataBytes = null;
		    			} else if (result == 0) {
		    				dataBytes = signBytes;
		    				signBytes = null;
		    			} else {
		    				signBytes = null;
		    				dataBytes = null;
		    			}
		    		}
		            
					if (protocolMode == 1
							|| protocolMode == 2) {
						// In the second packet, type 1 is the signature and the data comes from
						// the first packet. Type 0 makes it the data and the first body the
						// signature. Any other type keeps the data and uses the first body as the
						// signature.
						int type = inputStream.read() & 0xff;
						if (type != -1) {
							// 读取第二个包
							byte[] sign = readBytes(((inputStream.read() & 0xff) << 24)
									+ ((inputStream.read() & 0xff) << 16)
									+ ((inputStream.read() & 0xff) << 8)
									+ ((inputStream.read() & 0xff) << 0));
							
							if (type != 1) {
								if (type == 0) {
									dataBytes = sign;
									sign = signBytes;
								} else {
									sign = signBytes;
								}
							}
							
							// 校验数据签名
							if (!TLSUtils.signTheCheck(dataBytes, sign)) {
								Utils.printLog("Offline==", rootNode.getTitle()
										+ " / " + rootNode.getUrl() + "  验签失败!");
								dataBytes = null;
							}else if (protocolMode == 2) {
								dataBytes = AESAdapter.decrypt(dataBytes,
										AESCipher.serverKey_,
										AESCipher.serverIv_);
							}
						}
					}
					buffer = dataBytes;
				}
			}
		} catch (Exception excp) {
			// Any exception is logged, then the connection is probed and possibly reopened; the
			// method returns null.
			Utils.printException(excp);
			reconnect();
		}
		return buffer;
	}
}
