/*
 * Stand-in for the IP cameras the hub drives: a Foscam (CGI snapshot /cgi-bin/CGIProxy.fcgi
 * cmd=snapPicture2 and cmd=getDevInfo, MJPEG /videostream.cgi, and the answer to the UDP discovery
 * "MO_I" on port 10000), a D-Link (/image/jpeg.cgi and /config/video.cgi with Basic auth) and the
 * Dropcam cloud (nexusapi.dropcam.com /get_image and www.dropcam.com /api/v1/login.login, for which
 * it sets lyt.port.<host>; runs and tests set lyt.hosts=127.0.0.1). One HTTP server on 127.0.0.1
 * that serves a still JPEG with a frame counter drawn in it; cameras are added on the hub with
 * address 127.0.0.1 and getPort().
 */
package com.valnofen.stubs.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.valnofen.lyt.utilities.LytHosts;
import fi.iki.elonen.NanoHTTPD;

public class CameraServer extends NanoHTTPD {

	public static final String[] DROPCAM_HOSTS = { "nexusapi.dropcam.com", "www.dropcam.com" };
	public static final int FOSCAM_DISCOVERY_PORT = 10000;

	private static final String BOUNDARY = "ipcamera";

	private final String user;
	private final String password;
	/** Model returned by getDevInfo; "C1" makes the hub poll snapshots, anything else the MJPEG stream. */
	private volatile String model = "C1";
	private volatile String cameraId = "00626E4E7A01";
	private final AtomicInteger frames = new AtomicInteger();
	private DatagramSocket discovery;

	public CameraServer(String user, String password) {
		super("127.0.0.1", 0);
		this.user = user;
		this.password = password;
	}

	/** Starts HTTP on a free loopback port; the discovery answer only if port 10000 is free. */
	public CameraServer startCamera() throws IOException {
		start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		for (String h : DROPCAM_HOSTS) {
			System.setProperty(LytHosts.PORT_PROPERTY_PREFIX + h, String.valueOf(getListeningPort()));
		}
		try {
			discovery = new DatagramSocket(FOSCAM_DISCOVERY_PORT, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this::answerDiscovery, "CameraServer-discovery");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			discovery = null;
		}
		return this;
	}

	public void stopCamera() {
		stop();
		if (discovery != null) {
			discovery.close();
		}
		for (String h : DROPCAM_HOSTS) {
			System.clearProperty(LytHosts.PORT_PROPERTY_PREFIX + h);
		}
	}

	public int getPort() {
		return getListeningPort();
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	/** Number of images served so far. */
	public int getFramesServed() {
		return frames.get();
	}

	/** The JPEG of frame n, as served. */
	public static byte[] frame(int n) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color((n * 40) % 256, 90, 160));
		g.fillRect(0, 0, 64, 48);
		g.setColor(Color.WHITE);
		g.drawString(String.valueOf(n), 4, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private byte[] nextFrame() {
		return frame(frames.incrementAndGet());
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		Map<String, String> p = session.getParms();
		if ("/cgi-bin/CGIProxy.fcgi".equals(uri)) {
			if (!user.equals(p.get("usr")) || !password.equals(p.get("pwd"))) {
				return xml("<CGI_Result><result>-2</result></CGI_Result>", Response.Status.UNAUTHORIZED);
			}
			if ("snapPicture2".equals(p.get("cmd"))) {
				return jpeg(nextFrame());
			}
			if ("getDevInfo".equals(p.get("cmd"))) {
				return xml("<CGI_Result><result>0</result><productName>" + model + "</productName><serialNo>"
						+ cameraId + "</serialNo><devName>stand-in</devName></CGI_Result>", Response.Status.OK);
			}
			return xml("<CGI_Result><result>-1</result></CGI_Result>", Response.Status.OK);
		}
		if ("/videostream.cgi".equals(uri)) {
			if (!user.equals(p.get("user")) || !password.equals(p.get("pwd"))) {
				return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "unauthorized");
			}
			return newChunkedResponse(Response.Status.OK, "multipart/x-mixed-replace;boundary=" + BOUNDARY, new MjpegStream());
		}
		if ("/image/jpeg.cgi".equals(uri) || "/config/video.cgi".equals(uri)) {
			String auth = session.getHeaders().get("authorization");
			String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			if (auth == null || !expected.equals(auth.trim())) {
				return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "unauthorized");
			}
			if ("/config/video.cgi".equals(uri)) {
				return newFixedLengthResponse(Response.Status.OK, "text/plain", "resolution=320x240\nprofileid=3\n");
			}
			return jpeg(nextFrame());
		}
		if ("/get_image".equals(uri)) {
			return jpeg(nextFrame());
		}
		if ("/api/v1/login.login".equals(uri)) {
			return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"status\":0}");
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
	}

	private Response jpeg(byte[] data) {
		return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(data), data.length);
	}

	private Response xml(String body, Response.Status status) {
		return newFixedLengthResponse(status, "text/xml", body);
	}

	/** One JPEG part every 200 ms until the client goes away or the server stops. */
	private class MjpegStream extends InputStream {
		private byte[] part = new byte[0];
		private int pos = 0;

		@Override
		public int read() throws IOException {
			if (pos >= part.length) {
				if (!isAlive()) {
					return -1;
				}
				if (frames.get() > 0) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return -1;
					}
				}
				byte[] jpg = nextFrame();
				byte[] head = ("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.length + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII);
				part = new byte[head.length + jpg.length + 2];
				System.arraycopy(head, 0, part, 0, head.length);
				System.arraycopy(jpg, 0, part, head.length, jpg.length);
				part[part.length - 2] = '\r';
				part[part.length - 1] = '\n';
				pos = 0;
			}
			return part[pos++] & 0xff;
		}
	}

	/** Answers the Foscam discovery request with this camera's 88-byte description. */
	private void answerDiscovery() {
		byte[] buf = new byte[64];
		while (!discovery.isClosed()) {
			try {
				DatagramPacket req = new DatagramPacket(buf, buf.length);
				discovery.receive(req);
				if (req.getLength() < 4 || buf[0] != 'M' || buf[1] != 'O' || buf[2] != '_' || buf[3] != 'I') {
					continue;
				}
				byte[] r = new byte[88];
				r[0] = 'M';
				r[1] = 'O';
				r[2] = '_';
				r[3] = 'I';
				r[4] = 1;
				int pos = 23;
				put(r, pos, cameraId, 13);
				pos += 13;
				put(r, pos, "stand-in", 21);
				pos += 21;
				byte[][] addrs = { { 127, 0, 0, 1 }, { (byte) 255, 0, 0, 0 }, { 127, 0, 0, 1 }, { 127, 0, 0, 1 } };
				for (byte[] a : addrs) {
					System.arraycopy(a, 0, r, pos, 4);
					pos += 4;
				}
				pos += 4 + 8;
				r[pos++] = (byte) (getListeningPort() >> 8);
				r[pos++] = (byte) getListeningPort();
				r[pos] = 0;
				discovery.send(new DatagramPacket(r, r.length, req.getAddress(), req.getPort()));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static void put(byte[] dst, int pos, String s, int len) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, dst, pos, Math.min(len, b.length));
	}
}
