/*
 * Wraps one TCP client socket to a host and port, sending raw bytes and reading length-prefixed
 * responses. Callers connect with DoConnection, then write with sendTcpData and read with
 * getTlcResponse, which builds on getTcpData. Read and write failures are reported through the
 * optional connectionErrorListener, and I/O exceptions also close the socket and streams. The
 * socket and its two data streams are shared state that a reconnect replaces, so reads and writes
 * depend on a prior successful DoConnection.
 */
package com.valnofen.lyt.protocol;

import com.valnofen.lyt.utilities.MyLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class LytConnection {
	private Socket mTcpSock;

	private DataInputStream mTcpInputStream;
	private DataOutputStream mTcpOutputStream;
	
	private String mIP="192.168.1.100";
	private int mPort=1234;
	
	/**
	 * Used both as the connect timeout and as the read timeout, which is reapplied before every
	 * read.
	 */
	private int mCommunicationTimeout=30000; //Time in Millisecond


	
	
	private connectionErrorListener mConnErrorListener;
	
	
	public LytConnection(String ip, int port, connectionErrorListener ConnErrListener) {
		mIP=ip;
		mPort=port;
		mConnErrorListener=ConnErrListener;
		
		mTcpSock= new Socket();
	
	}
	
	
	public Socket getmTcpSock() {
		return mTcpSock;
	}

	public String getIP()
	{
		return mIP; 
	}	
	
	public void setIP(String ip) {
		mIP = ip;
	}
	
	
	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		mPort = port;
	}	
	
	public int getCommunicationTimeout() {
		return mCommunicationTimeout;
	}

	public void setCommunicationTimeout(int millisecond) {
		mCommunicationTimeout = millisecond;
	}	
	
	public LytConnection(String ip, int port, int timeout, connectionErrorListener ConnErrListener) {
		 this (ip, port, ConnErrListener);
		 mCommunicationTimeout=timeout;

	}
	
	public boolean DoConnection(){
		// A java.net.Socket cannot connect again once used, so a bound or closed socket is closed
		// and swapped for a fresh instance before connecting.
		if (mTcpSock.isBound() || mTcpSock.isClosed()) {
			try {
				mTcpSock.close();
			} catch (IOException e) {
				MyLog.d("DoConnection", "IOException: " + e.getMessage());			
				return false;
			}
			mTcpSock = new Socket();
		}
		try {
			mTcpSock.setTcpNoDelay(true);
			mTcpSock.connect(new InetSocketAddress(mIP, mPort), mCommunicationTimeout);
			mTcpInputStream= new DataInputStream(mTcpSock.getInputStream());
			mTcpOutputStream= new DataOutputStream(mTcpSock.getOutputStream());
		} catch (SocketException e) {
			MyLog.d("DoConnection", "SocketException: " + e.getMessage());
			return false;
		} catch (IOException e) {
			MyLog.d("DoConnection", "IOException: " + e.getMessage());
			return false;
		}
		// Streams are created only after connect succeeds. Connection failures return false
		// without calling the listener.
		return mTcpSock.isConnected(); 
	}

	public boolean DoDisconnection() {
		
		try {
			mTcpInputStream.close();
			mTcpOutputStream.close();
			mTcpSock.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
    }

	/**
	 * Writes the first nbytes of data and flushes. Any exception closes the connection, calls the
	 * listener and returns false.
	 */
	public boolean sendTcpData(byte[] data, int nbytes) {
		boolean sent=false;
		try {
			mTcpOutputStream.write(data, 0, nbytes);
			mTcpOutputStream.flush();
			sent= true;
		} catch (Exception e) {
			DoDisconnection();
			ConnectionError();
		}
		return sent;

	}

	/**
	 * Loops because a single read may return fewer bytes than requested. The buffer's length field
	 * counts the bytes filled so far, and an nbytes of 0 returns an empty buffer without reading.
	 */
	public ByteArray getTcpData(int nbytes) {
		int rvalue;

		ByteArray barray= new ByteArray();
		barray.array= new byte[nbytes];

		while (barray.length < nbytes) {
			try {
				mTcpSock.setSoTimeout(mCommunicationTimeout);
				rvalue=mTcpInputStream.read(barray.array, barray.length, nbytes -  barray.length);
			} catch (IOException e) {
				DoDisconnection();
				ConnectionError();
				return null;
			}
			// End of stream means the peer closed. The listener is called, but the socket is not
			// closed here.
			if (rvalue==-1) {
				ConnectionError();
				return null;
			}
			barray.length = barray.length + rvalue;
		}
		return barray;

	}


	public ByteArray getTlcResponse() {

		int lenght;

		ByteArray barray = getTcpData(4);

		if (barray == null) {
			return null;
		} else if (barray.length < 4) {
			ConnectionError();
			return null;
		}

		// 4-byte big-endian payload length
		lenght = (barray.array[0] << 24) & 0xff000000 | (barray.array[1] << 16) & 0x00ff0000 | (barray.array[2] << 8) & 0x0000ff00 | barray.array[3] & 0x000000ff;		

		if (lenght < 0) {
			ConnectionError();
			return null;
		}

		ByteArray payload = getTcpData(lenght);

		if (payload ==null) {
			
			ConnectionError();
			return null;
		} else if (payload.length < lenght) {
			ConnectionError();
			return null;

		}
		// The header buffer is returned after accodaByteArray is given the payload read for the
		// decoded length.
		barray.accodaByteArray(payload);
		return barray;
	}

	public void setConnErrorListener(connectionErrorListener listener) {
		this.mConnErrorListener= listener;
	}
	
	private void ConnectionError() {
		if (mConnErrorListener != null)mConnErrorListener.OnConnectionErrorListener();
	}

	
	public interface connectionErrorListener {
		public void OnConnectionErrorListener();
	}

}
