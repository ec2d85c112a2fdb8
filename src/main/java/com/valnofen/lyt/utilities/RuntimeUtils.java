/*
 * Singleton that runs shell commands through one shared Runtime to read system properties and eth0
 * details, test the ap0 access point, and track connectivity in the background. getInstance
 * creates the instance and starts CICThread. That thread loops forever: it pings the test
 * addresses in turn, records whether any answered, reads the eth0.lan_connected property, then
 * sleeps 15 seconds. checkInternet and checkLanCable return the values from the last pass. Every
 * command this class starts runs inside synchronized(mRuntime), so they run one at a time.
 * Failures are swallowed and reported as null or false.
 */
package com.valnofen.lyt.utilities;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RuntimeUtils {

    /**
     * Addresses pinged in rotation; each one is passed through LytHosts.host before use.
     */
    private static final String[] TEST_IP_LIST={
            "8.8.8.8",
            "8.8.4.4",
            "208.67.222.222",
            "208.67.220.220"
    };
	private static RuntimeUtils instance;
	private Runtime mRuntime = Runtime.getRuntime();
	/**
	 * Both flags stay false until CICThread finishes its first pass.
	 */
	private boolean internet;
	private boolean lanCableDetected;
	private CICThread t=new CICThread("CICThread");
	
	private RuntimeUtils() {
		
	}
	
	public static synchronized RuntimeUtils getInstance(){
		if (instance == null) {
			instance = new RuntimeUtils();
			// Starting the thread only when the instance is first created means one pinger runs
			// for the singleton's lifetime.
			instance.t.start();
		}
		return instance;	
	}
	public boolean checkInternet(){
		return internet;
	}
	public boolean checkLanCable(){
		return lanCableDetected;
	}

	/**
	 * Returns getprop's output lines joined with no separator. Returns null for a null name or
	 * when the command throws.
	 */
	public String getProp(final String value) {
		String rVal = null;
		if(value != null) {
			MyLog.d("CIC", "getProp  " + value);
			synchronized (mRuntime) {
				try {
					InputStream inputstream = mRuntime.exec("/system/bin/getprop " + value).getInputStream();
					BufferedReader r = new BufferedReader(new InputStreamReader(inputstream));
					StringBuilder sb = new StringBuilder(256);
					String line;
					while((line = r.readLine()) != null) {
						sb.append(line);
					}
					rVal = sb.toString();
				} catch (Exception e) {
				}
			}
		}
		return rVal;
	}
	
	public String getEth0SubnetMask(){
		MyLog.d("CIC", "getEth0SubnetMask");
		String rVal = null;
		synchronized (mRuntime) {
			try {
				InputStream inputstream = mRuntime.exec("/system/bin/ifconfig eth0").getInputStream();
				BufferedReader r = new BufferedReader(new InputStreamReader(inputstream));
				StringBuilder sb = new StringBuilder(256);
				String line;
				while((line = r.readLine()) != null) {
					sb.append(line);
				}
				// Takes the fifth space-separated token of the joined ifconfig output as the mask.
				// If there are fewer tokens, the index throws and null is returned.
				rVal = sb.toString().split(" ")[4];
			} catch (Exception e) {
			}
		}
		return rVal;
	}

	public String getEth0MacAddress(){
		MyLog.d("CIC", "getEth0MacAddress");
		String rVal = null;
		synchronized (mRuntime) {
			try {
				InputStream inputstream = mRuntime.exec("cat /sys/class/net/eth0/address").getInputStream();
				BufferedReader r = new BufferedReader(new InputStreamReader(inputstream));
				StringBuilder sb = new StringBuilder(256);
				String line;
				while((line = r.readLine()) != null) {
					sb.append(line);
				}
				rVal = sb.toString();
			} catch (Exception e) {
			}
		}
		return rVal;
	}
	
	
	public boolean checkWifiAPStatus(){
	    MyLog.d("CIC", "checkWifiAPStatus");
		boolean rVal = true;
		synchronized(mRuntime) {
			try {
					// Runs through sh -c so the pipe into grep works. Any matching line counts as
					// the access point being up.
					String[] cmd={"/system/bin/sh", "-c", "netcfg | grep 'ap0.*UP.*43.*1043'"};
					InputStream inputstream = mRuntime.exec(cmd).getInputStream();
					BufferedReader r = new BufferedReader(new InputStreamReader(inputstream));
					StringBuilder sb = new StringBuilder(256);
					String line;
					while((line = r.readLine())!=null){
						sb.append(line);
					}
	           		// Empty output means grep matched nothing, so false. An exception also gives
	           		// false.
	           		if(sb.toString().length()<=0) rVal=false;
			} catch (Exception e) {
				rVal = false;
			}
		}
		return rVal;
	}
	
	private class CICThread extends Thread{

        private int serverIndex=0;
		private static final long CIC_CHECK_TOUT=1000*15;
		
		CICThread(String name){
			super(name);
		}
		
		public void run () {
			boolean canPing;
			while (true) {
                canPing = false;
				// Makes at most one attempt per list entry, stopping at the first ping that exits
				// 0. It pauses 100 ms after a failed ping, but an exception skips the pause.
				for(int i=0;i<TEST_IP_LIST.length;i++) {

                    try {
                        String cmd = "/system/bin/ping -c 1 " + nextIp();
                        MyLog.d("CIC","executing " + cmd);
                        int exitValue;
                        synchronized (mRuntime) {
                            Process ipProcess = mRuntime.exec(cmd);
                            exitValue = ipProcess.waitFor();
                        }
                        if (exitValue == 0) {
                            canPing = true;
                            break;
                        }
                    } catch (Exception e) {
                        MyLog.e("CIC", e.getMessage(), e);
                        continue;
                    }
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException e) {
                    }
                }
                // internet ends up true only if some ping in this pass exited 0.
                internet=true;
                if(!canPing)
                    internet=false;
                String eth0status=getProp("eth0.lan_connected");
			    // The cable counts as detected only when the property reads exactly "1"; null or
			    // any other text gives false.
			    lanCableDetected=eth0status!=null && eth0status.equals("1");
				try {
					Thread.sleep(CIC_CHECK_TOUT);
				} catch(InterruptedException e) {
				}
			}
		}

        private String nextIp() {

            // The index advances before use. Starting from 0, pings go to index 1, 2, 3, 0 and so
            // on. serverIndex persists across passes, so each pass resumes after the last address
            // tried.
            int index=((serverIndex+1)%TEST_IP_LIST.length);
            serverIndex=index;
            return LytHosts.host(TEST_IP_LIST[index]);
        }
	}	
}
