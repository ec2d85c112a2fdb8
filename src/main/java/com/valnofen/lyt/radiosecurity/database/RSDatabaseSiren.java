package com.valnofen.lyt.radiosecurity.database;

import android.content.Context;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceSiren;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Utilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Singleton store of exactly MAX_ELEMENTS siren slots, persisted the same way as the sensor store
 * with a main and a backup file.
 */
public class RSDatabaseSiren implements RSDatabase.IsInitializable
{
	/**
	 * Frame sizes follow from it: 16*4 = 64 bytes in getDBFrame and 3 + 16*3 = 51 address bytes in
	 * checkDB.
	 */
	public static final int MAX_ELEMENTS = 16;
	
	ArrayList<RSDeviceSiren> sirenList;

	
	private static RSDatabaseSiren instance = null;
	   private final String DB_FILENAME = "RS_SIREN_DB";
	   private final String DB_BACKUP_FILENAME = "RS_SIREN_DB_backup";
	
	private RSDatabaseSiren()
	{
	 sirenList = restoreListFromDBFile();
		
		if(sirenList==null)
		   init();
	}
	
	
	
	public static synchronized RSDatabaseSiren getInstance()
	{
		   if(instance == null)
		   {
			   instance = new RSDatabaseSiren();
		   }
		   return instance;
	}
	
	
	@Override
	public synchronized void init()
	{
		
		sirenList = new ArrayList<RSDeviceSiren>();
		
		for(int i=0;i<MAX_ELEMENTS;i++)
		{
			RSDeviceSiren siren = new RSDeviceSiren(null, RSDeviceSiren.SirenType.NONE, null);
			
			sirenList.add(siren);
		}
		
		 save();
		
	}
	
	
    synchronized void save()
	  {
		saveToDBFile(sirenList);
	 }
	
	
	private void saveToDBFile(ArrayList<RSDeviceSiren> list)
	{
		JSONArray jsirens = new JSONArray();
		
		for(int i=0; i<RSDatabaseSiren.MAX_ELEMENTS;i++)
		{
			jsirens.put(list.get(i).toJson());
		}
		
	
		byte[] bsirens = (jsirens.toString()).getBytes();
		
		LYT_Utilities.writeBufferToFile(bsirens, DB_FILENAME);
		// Both files receive identical bytes so either can restore the other.
		LYT_Utilities.writeBufferToFile(bsirens, DB_BACKUP_FILENAME);
		
	}
	
	
	@SuppressWarnings("resource")
	private ArrayList<RSDeviceSiren> restoreListFromDBFile()
	{
		FileInputStream fis = null;
		
		boolean tryBackup = false;
		
		ArrayList<RSDeviceSiren> rVal = null;
		
		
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
		
		// Reached when the main file is missing or unparseable.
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
		
		if(rVal!=null)
		{
			//restore (worked) so make the backup or restore of the other file
			try {
				fis.close();
				// Repairs whichever file did not load, using the one that did.
				backupDBFile(tryBackup);
			} catch (IOException e) {
				//do nothing
			}
		}
		
		return rVal;
	}
	
	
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
	private ArrayList<RSDeviceSiren> restoreList(FileInputStream fis)
	{
		StringBuffer fileContent = new StringBuffer("");
		byte[] buffer = new byte[1024];
		
		 try {
		//read from file	        

		         int n;
		         while ((n = fis.read(buffer)) != -1) 
		         {
		                 fileContent.append(new String(buffer, 0, n));
		         }
		         
		//read from json (exception)
		         JSONArray jsirens = new JSONArray(fileContent.toString());
		         
		//read json datas (exception)
		         ArrayList<RSDeviceSiren> rVal = new ArrayList<RSDeviceSiren>();
		         // Fewer than 16 entries, or any entry fromJson rejects, makes the whole load
		         // return null.
		         for(int i=0;i<RSDatabaseSiren.MAX_ELEMENTS;i++)
		         {
		        	RSDeviceSiren s = RSDeviceSiren.fromJson(jsirens.getJSONObject(i));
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
	
	//true if the addresses in the frame match the whole siren list
	public synchronized boolean checkDB(byte[] frame)
	   {
			boolean bRet = false;
		   
				// Reads up to frame index 3 + 15*3 + 2 = 50; the minimum required length is 53.
				if(frame == null || frame.length < 53)
					return bRet;
				
				int i;
				for(i=0; i< RSDatabaseSiren.MAX_ELEMENTS; i++)
				{
					RSDeviceSiren s = sirenList.get(i);
					
					byte[] address = s.getAddress();
					
					if( (address[0] != frame[3+i*3]) || (address[1] != frame[3+i*3+1]) || (address[2] != frame[3+i*3+2]))
					   break;		
				}
				
				if(i == RSDatabaseSiren.MAX_ELEMENTS)
					bRet = true;
			
				
				return bRet;
	   }
	   
//db frame: 4 bytes per siren (3 address bytes and the type byte)
	public synchronized byte[] getDBFrame()
 {
	byte[] rVal = new byte[64];
	 
	 for(int i=0;i<RSDatabaseSiren.MAX_ELEMENTS;i++)
	 {
		 //get siren
		 final int index = i*4;
		 
		 RSDeviceSiren sir = sirenList.get(i);
		 rVal[index+0] = sir.getAddress()[0];
		 rVal[index+1] = sir.getAddress()[1];
		 rVal[index+2] = sir.getAddress()[2];
		 rVal[index+3] = sir.getType().getByteValue();
		
	 }
	
	
     return rVal;
	}
	
	//returns siren in the specified position
	public synchronized RSDeviceSiren getSiren(int id)
	{
		RSDeviceSiren rVal = null;
		
		// Only the upper bound is checked; a negative id throws from ArrayList.get.
		if(id < RSDatabaseSiren.MAX_ELEMENTS)
			rVal = sirenList.get(id);
		
		return rVal;
	}
	
	//first slot without a siren (0 if there is none)
	public synchronized byte getFirstFreePlace()
	{
		// Returns 0 both for a free slot 0 and when every slot is taken.
		byte rVal = 0;
		for(int i=0;i<RSDatabaseSiren.MAX_ELEMENTS;i++)
		{
			RSDeviceSiren sir = sirenList.get(i);
			if(sir.getType() == RSDeviceSiren.SirenType.NONE)
			{
				rVal = (byte)i;
				break;
			}
		}
		return rVal;
	}
	
	
	public synchronized void addSiren(byte id, byte type, byte[] mac, String description)
	{
		// Invalid input or a duplicate MAC is dropped silently; no result is returned.
		if(mac != null && mac.length == 3 && id >= 0 && id < RSDatabaseSiren.MAX_ELEMENTS && newMac(mac))
		{
			sirenList.set(id, new RSDeviceSiren(mac, RSDeviceSiren.SirenType.fromByteValue(type), description));
			save();
		}
	}
	
	private boolean newMac(byte[] mac)
	{
		boolean bRet = true;
		
		for(int i=0;i<RSDatabaseSiren.MAX_ELEMENTS;i++)
		{
			 byte[] temp = sirenList.get(i).getAddress();
			 if(temp[0] == mac[0] && temp[1] == mac[1] && temp[2] == mac[2])
			 {
				 bRet = false;
				 break;
			 }
		}
		
		
		return bRet;
	}
    
	protected synchronized ArrayList<LYT_RSDeviceObj> getAllDevices()
	{
		ArrayList<LYT_RSDeviceObj> rVal = new ArrayList<LYT_RSDeviceObj>();
		
		ConstantValueLYT.LYT_ENTITY_TYPE eType;
		
		
		int i = 0;
		for(RSDeviceSiren temp : sirenList)
		{
			if(temp.exists())
			{
				boolean reachable = temp.isReachable();
				
				 switch(temp.getType())
			   {
				   case SIREN:
					   eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_SIREN;
					   rVal.add(new LYT_RSDeviceObj(eType, i , temp.getDescription() , reachable));
					  break;
				   default:
					  // Non-SIREN occupied slots are not reported, but the i++ below still runs
					  // so later slots keep their own index.
					  break;
				   
			   }
		   }
		
			i++;
	   }
			
		return rVal;
	}
	
	
	
	/**
	 * Like the other mutators this is synchronized and followed by save, so the change is
	 * persisted at once.
	 */
	public synchronized boolean remove(int id)
   {
		boolean bRet = false;
		
		if(id >= 0 && id < RSDatabaseSiren.MAX_ELEMENTS)
		{
			sirenList.set(id, new RSDeviceSiren(null,RSDeviceSiren.SirenType.NONE, null));
			save();
			bRet = true;
		}
		
		return bRet;
	}
	
	
	
}
