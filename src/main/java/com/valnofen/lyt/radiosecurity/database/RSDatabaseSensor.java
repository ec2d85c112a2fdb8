/*
 * Keeps a fixed table of 32 radio security sensor slots in memory and mirrors it to two private
 * app files that hold the same JSON array. The singleton constructor restores the table from the
 * main file, falls back to the backup, and if both fail builds an empty table and saves it. After
 * a successful restore the good file is copied over the other one. Each mutator changes a slot and
 * then calls save, which rewrites both files. The frame methods turn the table into fixed-size
 * byte arrays, and the listing methods map occupied slots to LYT_RSDeviceObj by slot index.
 */
package com.valnofen.lyt.radiosecurity.database;

import android.content.Context;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceSensor;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Utilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class RSDatabaseSensor implements RSDatabase.IsInitializable
{

	/**
	 * Slot count that every loop, both frame sizes (32*4=128, 32*5=160) and the stored JSON array
	 * length depend on, so a stored file with fewer entries fails to restore.
	 */
	public static final int MAX_ELEMENTS = 32;
	
	/**
	 * Holds exactly MAX_ELEMENTS entries once construction ends; a slot is freed by storing a NONE
	 * sensor, never by removing it, so the list index equals the slot id.
	 */
	ArrayList<RSDeviceSensor> sensorList;
	
	
	private static RSDatabaseSensor instance = null;
	   private final String DB_FILENAME = "RS_SENSOR_DB";
	   private final String DB_BACKUP_FILENAME = "RS_SENSOR_DB_backup";
	
	private RSDatabaseSensor()
	{
		
		 // Returns null when neither file yields a full, valid list.
		 sensorList = restoreListFromDBFile();
			
		if(sensorList==null)
		   init();
	}
	
	public static synchronized RSDatabaseSensor getInstance()
	   {
		   if(instance==null)
		   {
			   instance = new RSDatabaseSensor();
		   }
		   return instance;
	   }
	
	@Override
	public synchronized void init()
	{
		
		sensorList = new ArrayList<RSDeviceSensor>();
		
		for(int i=0;i<MAX_ELEMENTS;i++)
			sensorList.add(new RSDeviceSensor(null,RSDeviceSensor.SensorType.NONE, null));
		
		 // Writes the empty table to both files at once, so the next start restores it instead of
		 // rebuilding it.
		 save();
		
	}
	
	
	public synchronized RSDeviceSensor getSensor(int id)
	{
		RSDeviceSensor rVal = null;
		
		// Only the upper bound is checked here; a negative id reaches ArrayList.get, which throws
		// IndexOutOfBoundsException.
		if(id < RSDatabaseSensor.MAX_ELEMENTS)
			rVal = sensorList.get(id);
		
		return rVal;
	}
	
	
	
	synchronized void save()
	  {
		saveToDBFile(sensorList);
	  }
	
	
	private void saveToDBFile(ArrayList<RSDeviceSensor> list)
	{
		JSONArray jsensors = new JSONArray();
		
		for(int i=0; i<RSDatabaseSensor.MAX_ELEMENTS;i++)
		{
			jsensors.put(list.get(i).toJson());
		}
		
	
		// Encodes with the platform default charset, the same default restoreList uses when
		// decoding.
		byte[] bsensors = (jsensors.toString()).getBytes();
		
		// Both files get identical bytes, which lets the restore fall back to either one.
		LYT_Utilities.writeBufferToFile(bsensors, DB_FILENAME);
		LYT_Utilities.writeBufferToFile(bsensors, DB_BACKUP_FILENAME);
		
	}
	
	
	@SuppressWarnings("resource")
	private ArrayList<RSDeviceSensor> restoreListFromDBFile()
	{
		FileInputStream fis = null;
		
		boolean tryBackup = false;
		
		ArrayList<RSDeviceSensor> rVal = null;
		
		
		// fis keeps pointing at whichever stream produced rVal, so the close below releases that
		// stream before backupDBFile reopens the files.
		try  {
		//checked the first file (the main)
			fis = LytApplication.getAppContext().openFileInput(DB_FILENAME);
			rVal = restoreList(fis);
			if(rVal == null)
				tryBackup = true;
		}
		catch (FileNotFoundException ex) {
			tryBackup = true;
		}
		
		if(tryBackup)
		{
			//checked the second file (the backup)
			rVal = null;
			try  {	
				fis = LytApplication.getAppContext().openFileInput(DB_BACKUP_FILENAME);
				rVal = restoreList(fis);
			}
			catch(FileNotFoundException ex)
			{
				//do nothing (both don't exist, so after if you go to initialize db)
			}
		}
		
		// When tryBackup is true the backup was the good source, so backupDBFile copies the backup
		// onto the main file; otherwise the main file is copied onto the backup, keeping both
		// files in step.
		if(rVal!=null)
		{
			//restore (worked) so make the backup or restore of the other file
			try {
				fis.close();
				backupDBFile(tryBackup);
			} catch (IOException e) {
				//do nothing
			}
		}
		
		return rVal;
	}
	
	
	/**
	 * Errors are swallowed, so a failed copy leaves the target file as it was, and the next save
	 * rewrites both files anyway.
	 */
	private void backupDBFile(boolean useBackupFileAsSource)
	{
		//set 2 string with inputfile, outputfile
		 String inputFileName;
		 String outputFileName;
		 
		 if(useBackupFileAsSource)
		 {
			 inputFileName = DB_BACKUP_FILENAME;
			 outputFileName = DB_FILENAME;
		 }
		 else
		 {
			 inputFileName = DB_FILENAME;
			 outputFileName = DB_BACKUP_FILENAME;
		 }

		 FileOutputStream fos = null;
		 FileInputStream fis = null;
		try {
			fis = LytApplication.getAppContext().openFileInput(inputFileName);        
			         
			fos = LytApplication.getAppContext().openFileOutput(outputFileName, Context.MODE_PRIVATE);
			         
			RSDatabase.copyLarge(fis, fos);
	        }
	        catch (FileNotFoundException ex) {
	            //maybe the inputfile has been deleted, so i really can't do a backup of the file
	        	//do nothing
	        	
	        }  catch(IOException ex) {
	        	//the output file has some strange problem, it maybe the output file which didn't exists
	        	//do nothing in fact i can repeat the operation because it fails but it doesn't damage
			} finally {
				if (fos != null) {
	                try {
						fos.close();
					} catch (IOException e) {
						//do nothing
					}
	            }
	            if (fis != null) {
	                try {
						fis.close();
					} catch (IOException e) {
						//do nothing	
					}
	            }
	        }
	}

	
	@SuppressWarnings("resource")
	private ArrayList<RSDeviceSensor> restoreList(FileInputStream fis)
	{
		StringBuffer fileContent = new StringBuffer();
		byte[] buffer = new byte[1024];
		
		 try {
		//read from file	        

		         int n;
		         // Reads in 1024-byte chunks and decodes each chunk on its own.
		         while ((n = fis.read(buffer)) != -1) 
		         {
		                 fileContent.append(new String(buffer, 0, n));
		         }
		         
		//read from json (exception)
		         JSONArray jsensors = new JSONArray(fileContent.toString());
		         
		//read json datas (exception)
		         ArrayList<RSDeviceSensor> rVal = new ArrayList<RSDeviceSensor>();
		         // A stored array shorter than 32 makes getJSONObject throw, and any exception
		         // falls into the catch and yields null. A slot that fromJson cannot rebuild also
		         // yields null, so only a complete table is ever returned.
		         for(int i=0;i<RSDatabaseSensor.MAX_ELEMENTS;i++)
		         {
		        	RSDeviceSensor s = RSDeviceSensor.fromJson(jsensors.getJSONObject(i));
		        	 if(s!=null)
		        	 {
		        		 rVal.add(s);
		        	 }
		        	 else
		        	 {
		        		 rVal = null;
		        		 break;
		        	 }
		         } 
		     
		         return rVal; 
		         
		 } catch(Exception ex) {
			// do nothing
		} 
		
		
		 return null;
		 
	}
	
	
	//true if the addresses in the frame match the whole sensor list
	public synchronized boolean checkDB(byte[] frame)
	{
		boolean bRet = false;
		
		// Slot addresses start at offset 3, three bytes per slot: slot 0 is bytes 3 to 5 and slot
		// 31 is bytes 96 to 98.
		if(frame == null || frame.length < 101)
			return bRet;
		
		int i;
		// Stops at the first slot whose address differs; only reaching i == 32 means every slot
		// matched, empty slots included.
		for(i=0; i < RSDatabaseSensor.MAX_ELEMENTS; i++)
		{
			RSDeviceSensor s = sensorList.get(i);
			
			byte[] address = s.getAddress();
			
			if( (address[0] != frame[3+i*3]) || (address[1] != frame[3+i*3+1]) || (address[2] != frame[3+i*3+2]))
			   break;		
		}
		
		if(i == RSDatabaseSensor.MAX_ELEMENTS)
			bRet = true;
	
		
		return bRet;
	}
	
	
		
	//db frame: 4 bytes per sensor (3 address bytes and the type byte)
	public synchronized byte[] getDBFrame()
	 {
		
		byte[] rVal = new byte[128];
		 
		 // Slot i fills bytes i*4 to i*4+3; for slot 5 that is bytes 20 to 23, with the type byte
		 // at 23.
		 for(int i=0;i<RSDatabaseSensor.MAX_ELEMENTS;i++)
		 {
			 //get sensor
			 final int index = i*4;
			 
			 RSDeviceSensor s = sensorList.get(i);
			 rVal[index+0] = s.getAddress()[0];
			 rVal[index+1] = s.getAddress()[1];
			 rVal[index+2] = s.getAddress()[2];
			 rVal[index+3] = s.getType().getByteValue();
			
		 }
		
		
	     return rVal;
	}

	
	//5 bytes per slot: the default programming for each MTV sensor, zeros otherwise
    public synchronized byte[] getMtvProgFrame()
    {
    	// 32 slots of 5 bytes each; slots that are not MTV stay zero because new Java arrays are
    	// zero-filled.
    	byte[] rVal = new byte[160];
    	
    	byte[] defaultMtvProg = RSDeviceSensor.RsMtvProg.getDefaultMtvProgBytes();
    	
    	for(int i = 0; i< RSDatabaseSensor.MAX_ELEMENTS;i++)
    	{
			RSDeviceSensor s = sensorList.get(i);
    		if(s.getType() == RSDeviceSensor.SensorType.MTV)
    		{
    			rVal[i*5+0] = defaultMtvProg[0];
    			rVal[i*5+1] = defaultMtvProg[1];
    			rVal[i*5+2] = defaultMtvProg[2];
    			rVal[i*5+3] = defaultMtvProg[3];
    			rVal[i*5+4] = defaultMtvProg[4];
    		}	
    	}
    	
     	return rVal;
    }
	
	
	
	
	//first slot without a sensor (0 if there is none)
	public synchronized byte getFirstFreePlace()
	{
		// Because the fallback is also 0, a result of 0 is only a free slot when slot 0 itself has
		// type NONE.
		byte rVal = 0;
		for(int i=0;i<RSDatabaseSensor.MAX_ELEMENTS;i++)
		{
			RSDeviceSensor sen = sensorList.get(i);
			if(sen.getType() == RSDeviceSensor.SensorType.NONE)
			{
				rVal = (byte)i;
				break;
			}
		}
		return rVal;
	}
	
	
	public synchronized boolean addSensor(byte id, byte type, byte[] mac, String description)
	{
		boolean bRet = false;
		
		// newMac checks every slot, including the one being overwritten, so an address already
		// stored anywhere is refused; otherwise the new sensor replaces whatever the slot held.
		if(mac!=null && mac.length == 3 && id >= 0 && id < RSDatabaseSensor.MAX_ELEMENTS && newMac(mac))
		{
			sensorList.set(id, new RSDeviceSensor(mac, RSDeviceSensor.SensorType.fromByteValue(type), description));
			save();
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Returns false as soon as any slot's three address bytes equal mac.
	 */
	private synchronized boolean newMac(byte[] mac)
	{
		boolean bRet = true;
		
		for(int i=0;i<RSDatabaseSensor.MAX_ELEMENTS;i++)
		{
			 byte[] temp = sensorList.get(i).getAddress();
			 if(temp[0] == mac[0] && temp[1] == mac[1] && temp[2] == mac[2])
			 {
				 bRet = false;
				 break;
			 }
		}
		
		
		return bRet;
	}
	
	
	public synchronized boolean remove(int id)
	{
		boolean bRet = false;
	
		// exists() gates removal, so freeing an already empty slot returns false and skips the
		// save.
		if(id >= 0 && id < RSDatabaseSensor.MAX_ELEMENTS && sensorList.get(id).exists())
		{
			sensorList.set(id, new RSDeviceSensor(null,RSDeviceSensor.SensorType.NONE, null));
			save();
			bRet = true;
		}
		
		return bRet;
	}
	
	//si richiede una lista di tutti i sensori registrati in questo momento
	public synchronized ArrayList<LYT_RSDeviceObj> getAllDevices()
	{
		ArrayList<LYT_RSDeviceObj> rVal = new ArrayList<LYT_RSDeviceObj>();
		
		ConstantValueLYT.LYT_ENTITY_TYPE eType;
		
		int i = 0;
		// i counts every slot, occupied or not, so each reported object carries its own slot
		// number rather than its position in rVal.
		for(RSDeviceSensor temp : sensorList)
		{
			if(temp.exists())
			{
				boolean reachable = temp.isReachable();
				
					 switch(temp.getType())
					   {
						   case PIR:
							   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_PIR;
							   break;
							   
						   case MAGNETIC:
							   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_MAGNET;
							  break;
						   case SMOKE:
							   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_SMOKE;
							  break;
						   case GAS:
							   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_GAS;
							  break;
						   case MTV:
							   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_MTV;
							  break;
						   // Types without a mapping, such as NONE, leave eType null, and the slot
						   // is left out of the result.
						   default:
							   eType = null;
				     }
					 
					 if(eType != null){
						 rVal.add(new LYT_RSDeviceObj(eType, i , temp.getDescription(),reachable));
					 }
			}
			i++;
			
		}
		
		return rVal;
	}
	
	//change description
	public synchronized boolean changeDescription(int id, String newDescription)
	{
		boolean bRet = false;
		
		if(id >= 0 && id < RSDatabaseSensor.MAX_ELEMENTS)
		{
			 RSDeviceSensor temp = sensorList.get(id);
			if(temp.exists())
			{
				// Changes the stored sensor in place, then save rewrites both files.
				temp.setDescription(newDescription);
				save();
				bRet = true;
			}
		
		}
		
		return bRet;
	}
	
	
		
	public synchronized boolean isDeviceReachable(int id)
	{
		boolean bRet = false;
		
		if(id >= 0 && id < RSDatabaseSensor.MAX_ELEMENTS)
		{
			// getLYTRSSensor returns null for an empty or unmapped slot, which leaves the result
			// false.
			LYT_RSDeviceObj lytrsdev = getLYTRSSensor(id, getSensor(id));

			if(lytrsdev!=null)
			{
				// Reachability comes from SensorDisconnectionHandler, not from the sensor's own
				// isReachable flag.
				if(SensorDisconnectionHandler.getInstance().isDisconnected(lytrsdev.getLYTDeviceType(), lytrsdev, Event_V2_Generator.callerType.RS))
				{
					bRet = false;
				}
				else
				{
					bRet = true;
				}
			}
		
		}
		return bRet;
	}
	

    /**
     * Builds one LYT_RSDeviceObj with the same type mapping as getAllDevices; returns null when
     * the slot is empty, out of range or of an unmapped type.
     */
    private LYT_RSDeviceObj getLYTRSSensor(int id, RSDeviceSensor rsdev)
    {
			LYT_RSDeviceObj rVal = null;
			ConstantValueLYT.LYT_ENTITY_TYPE eType = null;
			
			
			 if(rsdev!=null && rsdev.exists() && (id >= 0 && id < RSDatabaseSensor.MAX_ELEMENTS))
			 {
				 boolean reachable = rsdev.isReachable();
		
				 switch(rsdev.getType())
				   {
					   case PIR:
						   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_PIR;
						   break;
						   
					   case MAGNETIC:
						   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_MAGNET;
						  break;
					   case SMOKE:
						   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_SMOKE;
						  break;
					   case GAS:
						   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_GAS;
						  break;
					   case MTV:
						   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_MTV;
						  break;
					   default:
						   eType = null;
			     }
				 
				 if(eType != null){
					 rVal = new LYT_RSDeviceObj(eType, id , rsdev.getDescription(),reachable);
				 }
		
			 }
			return rVal;
    }
	
	
	
	
	
}
