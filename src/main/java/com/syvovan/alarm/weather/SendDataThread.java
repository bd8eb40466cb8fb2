/*
 * Fetches a page over a raw socket with a hand-built HTTP/1.1 GET and posts the text to a Handler
 * as a Message with what 1. run calls getData up to four times, one second apart, and accepts the
 * first reply longer than 50 characters; otherwise the Handler gets a fixed failure text. The
 * reply is not parsed, so the string holds the status line and headers as well as the body.
 */
package com.syvovan.alarm.weather;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class SendDataThread extends Thread{
	String host ;
	int port;
	String addrGet;
	Handler mHandler;
	public SendDataThread(String host,int port,String addrGet,Handler mHandler){
		this.host = host;
		this.port = port;
		this.addrGet = addrGet;
		this.mHandler = mHandler;
		
	}
	public String getData(){
		String result = "";
		// addrGet goes straight into the request line, so it must be the path and query; the host
		// is sent separately in the Host header.
		String request = "GET " + addrGet + " HTTP/1.1\r\n";
		request = request + "Host: toy.weather.com.cn\r\n";
		request = request + "User-Agent: User-Agent: Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; QQDownload 687; .NET CLR 2.0.50727; .NET CLR 1.1.4322; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)\r\n";
		request = request + "Content-Type: text/xml; charset=utf-8\r\n";
		request = request
				+ "Accept: */*\r\n";
		// The blank line ends the headers. Reading below continues until the server closes the
		// connection, which "close" asks it to do after the reply; a 30 s read timeout throws and
		// discards everything read.
		request = request + "Connection: close" + "\r\n\r\n";
		Socket client = null;
		try {
			client = new Socket(host, port);
			client.setSoTimeout(30000);
			InputStream netIn = client.getInputStream();
			BufferedInputStream netIn2 = new BufferedInputStream(
					netIn);
			OutputStream netOut = client.getOutputStream();
			BufferedOutputStream netOut2 = new BufferedOutputStream(
					netOut);
			netOut2.write(request.getBytes());
			netOut2.flush();
			byte[] temp = new byte[512];
			byte[] buf = new byte[1024 * 350];
			int num;
			// 从服务器读取该文件
			int fileSize = 0;
			// Chunks of up to 512 bytes are appended into a 350 KB buffer. Only the fileSize bytes
			// actually read are copied out and decoded as UTF-8, and an empty reply leaves "".
			while ((num = netIn2.read(temp)) != -1) {
				// 写入读到的有效字节
				System.arraycopy(temp, 0, buf, fileSize, num);
				fileSize += num;
			}
			if (fileSize > 0) {
				byte[] bufOK = new byte[fileSize];
				System.arraycopy(buf, 0, bufOK, 0, fileSize);
				result = new String(bufOK, "utf8");
			}
			netIn2.close();
			netIn.close();
			client.close();
		} catch (Exception ex) {
			result = "";
			try {
				client.close();
			} catch (Exception e) {
			}
		}
		return result;
	}
	@Override
	public void run() {
		int retry = 4;
		String data = "";
		while (retry > 0) {
			data = getData();
			if (data.length() > 50) {
				break;
			}
			// The one-second pause also follows the fourth failure, before the message is sent.
			retry--;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Message message = new Message();
		message.what = 1;
		if (data.length() > 50) {
			message.obj = data;
		} else {
			message.obj = "请求数据失败，错误信息";
		}
		mHandler.sendMessage(message);
	}
	}
