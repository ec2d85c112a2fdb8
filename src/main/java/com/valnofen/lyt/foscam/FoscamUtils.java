/*
 * Finds cameras on the local network by broadcasting a fixed 27-byte UDP request to port 10000 and
 * parsing each reply into a camera object. discovery_try builds the request and resolves the
 * broadcast address from hotspot state or DHCP data. It then reads replies until a receive times
 * out or fails. A parsed camera whose id is already stored, bare or with a model suffix, gets its
 * stored address and port refreshed. Every other parsed camera is returned as a new find.
 */
package com.valnofen.lyt.foscam;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.LytHosts;
import com.valnofen.lyt.wifi.manager.WifiAdmin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;

public class FoscamUtils
{

	private static byte[] discovery_msg;
	/**
	 * Set true when a discovery starts and cleared when a receive times out or fails, which ends
	 * the read loop.
	 */
	private static boolean SEARCHING = false;
	// offset of the camera id (23) plus the size of all fields read by getfoscam
	private static final int DISCOVERY_RESPONSE_LENGTH = 88;

	public static ArrayList<LYT_FoscamObj> discovery_try(Context ctx)
	{
		SEARCHING = true;
		ArrayList<LYT_FoscamObj> retV = new ArrayList<LYT_FoscamObj>();
		ArrayList<String> mTypeOfFoscam = new ArrayList<String>();
		mTypeOfFoscam.add("");
		mTypeOfFoscam.add("-C1");
		mTypeOfFoscam.add("-OT");
		createDiscoveryPacket();
		DatagramSocket socket;
		try
		{
			socket = new DatagramSocket();
			// The 5 s timeout applies to each receive call, so every reply restarts the wait; the
			// loop ends only after 5 s with no reply.
			socket.setSoTimeout(5000);
			socket.setBroadcast(true);
			DatagramPacket packet = new DatagramPacket(discovery_msg, discovery_msg.length, getBroadcastAddress(ctx), 10000);
			socket.send(packet);
		}
		catch (Exception e)
		{
			// If the socket cannot be created or the broadcast cannot be sent, the caller gets an
			// empty list.
			return retV;
		}
		while (SEARCHING)
		{
			byte[] buf = new byte[1024];
			DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
			try
			{
				socket.receive(receivePacket);
			}
			catch (SocketTimeoutException e)
			{
				SEARCHING = false;
				break;
			}
			catch (IOException e)
			{
				SEARCHING = false;
				break;
			}
			// A shorter reply would be parsed from buffer bytes the reply never carried, so it is
			// dropped.
			if (receivePacket.getLength() < DISCOVERY_RESPONSE_LENGTH)
				continue;
			byte[] response = receivePacket.getData();
			// getfoscam returns null when building the object throws, and such replies are skipped
			// like ones without an id.
			LYT_FoscamObj temp = getfoscam(response);
			if (temp == null || temp.getFoscamID() == null)
				continue;
			// An exact id match is refreshed with the reply's address and port, saved in the most
			// recent protocol format, and not reported as new.
			LYT_FoscamObj f = FoscamDBController.getInstance().getFoscamFromMacId(temp.getFoscamID());
			if ( f != null)
			{
				f.setmURL(temp.getmURL());
				f.setmPort(temp.getmPort());
				FoscamDBController.getInstance().modifyFoscam(f.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()));
				continue;
			}
			
			// known cameras may be stored with a model suffix appended to the id
			for(int i = 0; i < mTypeOfFoscam.size(); i++)
			{
				String FoscamID = String.valueOf(temp.getFoscamID()) + mTypeOfFoscam.get(i);
				f = FoscamDBController.getInstance().getFoscamFromMacId(FoscamID);
				if ( f != null)
				{
					f.setmURL(temp.getmURL());
					f.setmPort(temp.getmPort());
					FoscamDBController.getInstance().modifyFoscam(f.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()));
					break;
				}
			}
			// f is still null only when neither the exact id nor any suffixed id matched, so the
			// camera counts as new.
			if (f == null)
				retV.add(temp);
		}
		socket.close();
		return retV;
	}

	/**
	 * Fixed fields from byte 23: id 23–35, name 36–56, IP 57–60, then mask, gateway and DNS, 4
	 * skipped bytes, two 4-byte versions, port 85–86 and a flag at 87. trim strips the NUL padding
	 * because it removes every character up to U+0020.
	 */
	private static LYT_FoscamObj getfoscam(byte[] response)
	{
		LYT_FoscamObj temp = null;
		int pos = 23;

		byte[] cameraId = new byte[13];
		for (int i = 0; i < 13; i++)
		{
			cameraId[i] = response[pos];
			pos++;
		}

		byte[] cameraName = new byte[21];
		for (int i = 0; i < 21; i++)
		{
			cameraName[i] = response[pos];
			pos++;
		}

		byte[] ip = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			ip[i] = response[pos];
			pos++;
		}

		byte[] mask = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			mask[i] = response[pos];
			pos++;
		}

		byte[] gateway = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			gateway[i] = response[pos];
			pos++;
		}

		byte[] dns = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			dns[i] = response[pos];
			pos++;
		}

		pos = pos + 4;

		byte[] softversion = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			softversion[i] = response[pos];
			pos++;
		}

		byte[] appversion = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			appversion[i] = response[pos];
			pos++;
		}

		byte[] port = new byte[2];
		for (int i = 0; i < 2; i++)
		{
			port[i] = response[pos];
			pos++;
		}

		byte[] dhcpflag = new byte[1];
		for (int i = 0; i < 1; i++)
		{
			dhcpflag[i] = response[pos];
			pos++;
		}
		try
		{
			String name = new String(cameraName).trim();
			String foscamID = new String(cameraId).trim();
			String mAppVersion = new String(appversion).trim();
			String mFwVersion = new String(softversion).trim();
			// A camera with a blank name is labelled with its id.
			if (name.equals("")) 
				name = foscamID;
			// Only name, IP, port and id reach the object, with the address as dotted text and the
			// port as a decimal string.
			temp = new LYT_FoscamObj(name, ipToString(ip), "", "", "" + fromByteArrayToInt(port), foscamID, -1);
		}
		catch (IllegalArgumentException e)
		{
			e.toString();
		}
		catch (JSONException e)
		{
			e.toString();
		}
		return temp;
	}

	// builds the 27-byte broadcast discovery request
	private static void createDiscoveryPacket()
	{
		discovery_msg = new byte[27];
		int pos = 0;
		discovery_msg[pos] = 0x4D;
		pos++;
		discovery_msg[pos] = 0x4F;
		pos++;
		discovery_msg[pos] = 0x5F;
		pos++;
		discovery_msg[pos] = 0x49;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;

		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;

		discovery_msg[pos] = 0x04;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;

		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;

		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x00;
		pos++;
		discovery_msg[pos] = 0x01;
		pos++;
	}

	/**
	 * Reads two bytes as a big-endian unsigned value: {0x1F, 0x90} gives (31 << 8) | 144 = 8080.
	 * Masking with 0xff stops negative bytes from sign-extending.
	 */
	static int fromByteArrayToInt(byte[] bytes)
	{
		return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
	}

	/**
	 * ipToint reverses the octets and this prints them reversed again, so the output keeps the
	 * input order: {192, 168, 1, 10} becomes 192.168.1.10.
	 */
	public static String ipToString(byte[] ip)
	{
		int[] intIp = ipToint(ip);
		return intIp[3] + "." + intIp[2] + "." + intIp[1] + "." + intIp[0];
	}

	public static int[] ipToint(byte[] ip)
	{
		// & 0xff maps signed bytes to 0–255, so (byte) 192, stored as -64, reads as 192.
		int[] intIp = new int[ip.length];
		for (int i = 0; i < ip.length; i++)
			intIp[i] = ip[i] & 0xff;
		for (int i = 0; i < intIp.length / 2; i++)
		{
			int temp = intIp[i];
			intIp[i] = intIp[intIp.length - i - 1];
			intIp[intIp.length - i - 1] = temp;
		}
		return intIp;
	}

	@SuppressWarnings({ "unused", "static-access" })
	static InetAddress getBroadcastAddress(Context context) throws IOException
	{
		byte[] quads = new byte[4];

		// falls back to 192.168.43.255 when acting as hotspot or when the DHCP info is unusable
		if (WifiAdmin.getIstance().isWifiApOn())
		{
			quads[0] = (byte) 192;
			quads[1] = (byte) 168;
			quads[2] = (byte) 43;
			quads[3] = (byte) 255;
		}
		else
		{

			try{
				WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
				DhcpInfo dhcp = wifi.getDhcpInfo();

				int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;

				// quads[k] takes the k-th byte counted from the lowest, so the int's lowest byte
				// becomes the first octet.
				for ( int k = 0; k < 4; k++ )
					quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
			}catch(Exception e) {
				quads[0] = (byte) 192;
				quads[1] = (byte) 168;
				quads[2] = (byte) 43;
				quads[3] = (byte) 255;
			}
			// An all-zero result means the DHCP data held no usable address, so the fallback is
			// used.
			if (quads[0] == 0 && quads[1] == 0 && quads[2] == 0 && quads[3] == 0) {
				quads[0] = (byte) 192;
				quads[1] = (byte) 168;
				quads[2] = (byte) 43;
				quads[3] = (byte) 255;
			}

		}

		return InetAddress.getByName(LytHosts.host(InetAddress.getByAddress(quads).getHostAddress()));
	}

	/**
	 * Returns true at the first entry with the same camera id as f, and false for an empty list.
	 */
	public static boolean findDuplicates(ArrayList<LYT_FoscamObj> discoveryList, LYT_FoscamObj f)
	{
		boolean retV = false;
		for (LYT_FoscamObj lyt_FoscamObj : discoveryList)
		{
			if (lyt_FoscamObj.getFoscamID().equals(f.getFoscamID()))
			{
				retV = true;
				break;
			}
		}
		return retV;
	}
}
