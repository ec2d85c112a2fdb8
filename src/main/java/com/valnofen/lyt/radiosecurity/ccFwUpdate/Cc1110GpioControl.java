/*
 * Drives the clock, data and reset GPIO lines of a CC1110 through a native GPIO device handle that
 * each instance opens once. The constructor opens the handle and picks the line numbers from the
 * detected hub hardware. The setters and the data getter pass those numbers to the native calls,
 * and debugModeOn combines them into the reset-and-clock sequence that enters debug mode. Data
 * reads and writes also add their duration to static counters that all instances share.
 */
package com.valnofen.lyt.radiosecurity.ccFwUpdate;

import com.torrinor.xl.ndk.LytGpioControl;
import com.valnofen.lyt.utilities.MyLog;

import it.torrinor.hardware.AlytHardware;

/**
 * GPIO controller class for CC1110 update.
 */
public class Cc1110GpioControl  {
	public final String tag = "Cc1110Gpio";
	private int fd;
	
	/**
	 * Native direction codes, 0 for input and 1 for output, passed as they are to SetGpioDir.
	 */
	public enum direction{
		DIR_IN(0),
		DIR_OUT(1);
		
		private int dir;
		direction(int dir){this.dir = dir;}
		public int getDir(){return this.dir;};
		
	}
	/**
	 * Native line levels, 0 for low and 1 for high.
	 */
	public enum value{
		LOW_VAL(0),
		HIGH_VAL(1);
		
		private int val;
		value(int val){this.val = val;}
		public int getVal(){return this.val;};
		
	}
	
    public final int CC1110_ICP_CLK;
    public final int CC1110_ICP_DATA;
    public final int CC1110_ICP_RESET;
    /**
     * Running sums of milliseconds; divide by readIndex or writeIndex for an average.
     */
    public static long total_Bit_read_time=0;
    public static long total_Bit_write_time=0;
    public static int readIndex=0, writeIndex=0;
	
    public Cc1110GpioControl(){
        // The handle is opened before the line numbers are set; a failed open leaves fd at -1, and
        // every later native call still receives it.
        initCC();
        
    	// Every branch assigns all three final fields, as Java requires; if hwVersion is null, the
    	// enum switch throws NullPointerException.
    	switch (AlytHardware.hwVersion) {
			case HUB_3G:
				CC1110_ICP_CLK = 30;
				CC1110_ICP_DATA = 29;
				CC1110_ICP_RESET = 141;
				break;
			case HUB_4G:
				CC1110_ICP_CLK = 90;
				CC1110_ICP_DATA = 89;
				CC1110_ICP_RESET = 88;
				break;
			default:
				// unknown hardware: no GPIO lines assigned
				CC1110_ICP_CLK = -1;
				CC1110_ICP_DATA = -1;
				CC1110_ICP_RESET = -1;
				break;
		}
    }
      
    public void waitns(long t){
    }
    
    
    private void initCC() {
    	fd = LytGpioControl.OpenGpioDev();
    	MyLog.d(tag, "open gpio fd:" + fd);
    	if (-1 == fd) {
    		MyLog.d(tag, "openFd failed");
    	}
    }
    
    public void setAllGpioDir(direction dir){
        LytGpioControl.SetGpioDir(fd,CC1110_ICP_DATA, dir.getDir());
        LytGpioControl.SetGpioDir(fd,CC1110_ICP_CLK, dir.getDir());
        LytGpioControl.SetGpioDir(fd,CC1110_ICP_RESET, dir.getDir());

    }
    
    public void setClkDir(direction dir){
        LytGpioControl.SetGpioDir(fd,CC1110_ICP_CLK, dir.getDir());
    }
    
    public void setDataDir(direction dir){
        LytGpioControl.SetGpioDir(fd,CC1110_ICP_DATA, dir.getDir());
    }
    
    public void setResetDir(direction dir){
        LytGpioControl.SetGpioDir(fd,CC1110_ICP_RESET, dir.getDir()); 
    }
    
    public void setClkVal(value val){
        LytGpioControl.SetGpioVal(fd,CC1110_ICP_CLK, val.getVal());
    }
    
    /**
     * Each data write adds its elapsed time to total_Bit_write_time and bumps writeIndex; these
     * statics are shared by all instances and not synchronized.
     */
    public void setDataVal(value val){
	   long init = System.currentTimeMillis();
	   LytGpioControl.SetGpioVal(fd,CC1110_ICP_DATA, val.getVal());
	   long elapsed = System.currentTimeMillis() - init;
	   total_Bit_write_time += elapsed;   
           writeIndex++;
    }
    
    public void setResetVal(value val){
        LytGpioControl.SetGpioVal(fd,CC1110_ICP_RESET, val.getVal());
    }
    
    /**
     * Returns the native read of the data line unchanged and adds its elapsed milliseconds to
     * total_Bit_read_time, counted by readIndex.
     */
    public int getDataVal(){
	    long init = System.currentTimeMillis();
		int inVal = LytGpioControl.GetGpioInVal(fd,CC1110_ICP_DATA);
		
	   long elapsed = System.currentTimeMillis() - init;
	   total_Bit_read_time += elapsed;   
           readIndex++;
	   return inVal;
    }
    
 
    
    /**
     * This method will generate #nofClks clock cicles on CC1110 clk line
     * @param nofClks Number of clk cicles to generate
     */
    public void clkHit(int nofClks){
        int idx=0;
        // Each pulse drives the clock high and then low, so the line ends low; a count of zero or
        // less sends no pulse.
        for(idx=0;idx<nofClks;idx++){
            waitns(250);
            setClkVal(value.HIGH_VAL);
            waitns(250);
            setClkVal(value.LOW_VAL);
        } 
    }
    
    
    /**
     * This method will put CC1110 into debug mode
     */
    public void debugModeOn(){

        setAllGpioDir(direction.DIR_OUT);
        
        setClkVal(value.LOW_VAL);
        waitns(250);
        // Two clock pulses are sent while reset is held low, and reset is released only after the
        // one-second pause.
        setResetVal(value.LOW_VAL);
        waitns(250);
        clkHit(2);

        try {
            // An interrupt ends the pause early; the exception is swallowed and the sequence goes
            // on.
            Thread.sleep(1000);
        }catch (Exception e) {
        }

        setResetVal(value.HIGH_VAL);
        setClkVal(value.LOW_VAL);
        setDataVal(value.LOW_VAL);
        waitns(250);
    }
    
    
}
