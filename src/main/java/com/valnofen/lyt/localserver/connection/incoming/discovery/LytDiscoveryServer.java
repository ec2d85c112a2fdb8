package com.valnofen.lyt.localserver.connection.incoming.discovery;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.IpUtils;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LytHosts;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Risposta alla ricerca dell'hub del telefono (HubSearchingDialogFragment): al datagramma
 * "ALYT_DISCOVERY" sulla porta UDP 55005 risponde al mittente con
 * header (14 byte) | nome (16 byte) | IP (4 byte) | porta HTTP (2 byte, prima il byte basso) |
 * separatore (1 byte) | MAC (17 byte).
 */
public class LytDiscoveryServer implements Runnable {

	public static final int DISCOVERY_PORT = 55005;
	private static final String HEADER = "ALYT_DISCOVERY";
	private static final int HEADER_LENGTH = 14;
	private static final int NAME_LENGTH = 16;
	private static final int MAC_LENGTH = 17;
	private static final byte SEPARATOR = '|';
	private static final String NO_MAC = "00:00:00:00:00:00";

	private LYT_Log log = new LYT_Log(LytDiscoveryServer.class);

	private final int httpPort;
	private DatagramSocket socket;
	private Thread thread;

	/**
	 * @param httpPort porta del server HTTP locale, comunicata al telefono
	 */
	public LytDiscoveryServer(int httpPort) {
		this.httpPort = httpPort;
	}

	public synchronized void start() throws SocketException {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(LytHosts.host("0.0.0.0"), DISCOVERY_PORT));
		thread = new Thread(this, "LytDiscoveryServer");
		thread.start();
	}

	public synchronized void stop() {
		if (socket != null)
			socket.close();
		socket = null;
	}

	@Override
	public void run() {
		DatagramSocket s = socket;
		byte[] buf = new byte[1024];
		while (s != null && !s.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				s.receive(request);
				String msg = new String(request.getData(), request.getOffset(), request.getLength()).trim();
				if (msg.equals(HEADER)) {
					byte[] answer = getAnswer();
					s.send(new DatagramPacket(answer, answer.length, request.getAddress(), request.getPort()));
				}
			} catch (IOException e) {
				if (!s.isClosed())
					log.print("discovery error: " + e.getMessage());
			}
		}
	}

	private byte[] getAnswer() throws IOException {
		byte[] answer = new byte[HEADER_LENGTH + NAME_LENGTH + 4 + 2 + 1 + MAC_LENGTH];
		int pos = 0;
		pos = putPadded(answer, pos, HEADER, HEADER_LENGTH);

		String name = ServerDatadbController.getInstance().GetLYT_Name();
		pos = putPadded(answer, pos, name != null ? name : "", NAME_LENGTH);

		String ip = LytHosts.host(LytApplication.WifiInfo.getIpAddress());
		byte[] ipBytes = (ip != null) ? InetAddress.getByName(ip).getAddress() : new byte[4];
		for (int i = 0; i < 4; i++)
			answer[pos++] = ipBytes[i];

		answer[pos++] = (byte) (httpPort & 0xFF);
		answer[pos++] = (byte) ((httpPort >> 8) & 0xFF);
		answer[pos++] = SEPARATOR;

		String mac = IpUtils.getWifiMACAddress();
		putPadded(answer, pos, mac != null ? mac : NO_MAC, MAC_LENGTH);
		return answer;
	}

	private static int putPadded(byte[] dst, int pos, String value, int length) {
		byte[] b = value.getBytes();
		for (int i = 0; i < length; i++)
			dst[pos + i] = (i < b.length) ? b[i] : (byte) ' ';
		return pos + length;
	}
}
