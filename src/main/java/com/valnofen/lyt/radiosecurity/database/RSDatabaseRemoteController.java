/*
 * Keeps a fixed table of MAX_ELEMENTS remote-controller slots in memory and persists it as a JSON
 * array written to a main file and a backup file. On first access the table is loaded from the
 * main file, falling back to the backup, and whichever file parsed is then copied over the other.
 * If neither yields a full table, init fills every slot with an empty NONE entry and saves.
 * Callers then query slots, build a 32-byte frame from the table, compare an incoming frame
 * against the stored addresses, and add or clear slots, with the slot index serving as the
 * remote's id.
 */
package com.valnofen.lyt.radiosecurity.database;

import android.content.Context;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceRemoteController;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Utilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class RSDatabaseRemoteController implements RSDatabase.IsInitializable {
    //******************************************************************************************************************
    // Constants
    public static final int MAX_ELEMENTS = 8;

    private final String DB_FILENAME = "RS_REMOTE_CONTROLLER_DB";
    private final String DB_BACKUP_FILENAME = "RS_REMOTE_CONTROLLER_DB_backup";

    //******************************************************************************************************************
    // Class private variables
    ArrayList<RSDeviceRemoteController> rcList;

    // Singleton
    private static RSDatabaseRemoteController instance = null;

    //******************************************************************************************************************
    // Class constructors

    // Singleton
    private RSDatabaseRemoteController()
    {
        // restoreListFromDBFile returns null when neither file gives a complete table, which is
        // what triggers the default reset below.
        this.rcList = restoreListFromDBFile();
        if (rcList == null)
        {
            init();
        }
    }

    public static synchronized RSDatabaseRemoteController getInstance()
    {
        if(instance == null)
        {
            instance = new RSDatabaseRemoteController();
        }
        return instance;
    }

    //******************************************************************************************************************
    // Class public methods
    @Override
    public synchronized void init()
    {
        // Replaces the whole table with empty NONE slots, so every index from 0 to MAX_ELEMENTS-1
        // exists afterwards, and writes it to both files.
        rcList = new ArrayList<>();
        for (int i = 0; i < MAX_ELEMENTS; i++)
        {
            rcList.add(new RSDeviceRemoteController(null, RSDeviceRemoteController.RemoteType.NONE, null, null));
        }
        save();
    }

    synchronized void save()
    {
        saveToDBFile(this.rcList);
    }

    //******************************************************************************************************************
    // Class private methods
    private void saveToDBFile(ArrayList<RSDeviceRemoteController> list)
    {
        // trasform list to json
        JSONArray jremotes = new JSONArray();
        // Only the first MAX_ELEMENTS entries are written, so the list must hold at least that
        // many.
        for (int i = 0 ; i < MAX_ELEMENTS; i++)
        {
            jremotes.put(list.get(i).toJson());
        }

        // transform json_array to buffer
        byte bremotes[] = jremotes.toString().getBytes();

        // write buffer to main and backup files
        LYT_Utilities.writeBufferToFile(bremotes, DB_FILENAME);
        // The backup receives the same bytes, so either file alone can rebuild the table on the
        // next start.
        LYT_Utilities.writeBufferToFile(bremotes, DB_BACKUP_FILENAME);
    }

    private ArrayList<RSDeviceRemoteController> restoreListFromDBFile()
    {
        FileInputStream fis = null;
        boolean         tryBackup = false;
        ArrayList<RSDeviceRemoteController> rVal = null;

        try
        {
            // Open main file
            fis = LytApplication.getAppContext().openFileInput(DB_FILENAME);
            rVal = restoreList(fis);
            if (rVal == null)                   // if file is corrupted, try backup file
            {
                tryBackup = true;
            }
        }
        catch (FileNotFoundException e)
        {
            tryBackup = true;
        }

        // Reached when the main file is missing or unparsable; rVal is cleared so only a backup
        // result counts.
        if (tryBackup)
        {
            rVal = null;
            try
            {
                // open backup file
                fis = LytApplication.getAppContext().openFileInput(DB_BACKUP_FILENAME);
                rVal = restoreList(fis);
            }
            catch (FileNotFoundException e)
            {
            }
        }

        if (rVal != null)
        {
            try
            {
                fis.close();
                // The file that just parsed is copied over the other one: main to backup normally,
                // backup to main when the backup was used.
                backupDBFile(tryBackup);
            }
            catch (IOException e)
            {
            }
        }
        return rVal;
    }

    private void backupDBFile(boolean useBackupFileAsSource)
    {
        FileInputStream fis = null;
        String outputFileName;
        String inputFileName;

        // The flag picks the copy direction, with the source being the file that parsed
        // successfully.
        if (useBackupFileAsSource)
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
        try
        {
            fis = LytApplication.getAppContext().openFileInput(inputFileName);
            fos = LytApplication.getAppContext().openFileOutput(outputFileName, Context.MODE_PRIVATE);
            // Failures while opening or copying are swallowed, so the target may be left
            // unchanged; the finally block closes whichever streams were opened.
            RSDatabase.copyLarge(fis, fos);
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            if(fos != null){
                try {
                    fos.close();
                }
                catch(IOException e)
                {
                }
            }
            if(fis != null){
                try{
                    fis.close();
                }
                catch(IOException e){
                }
            }
        }
    }

    // read file and structure an ArrayList. If any error occurs, return null
    private ArrayList<RSDeviceRemoteController> restoreList(FileInputStream fis)
    {
        StringBuffer fileContent = new StringBuffer("");
        ArrayList<RSDeviceRemoteController> rVal = null;
        byte[] buffer = new byte[1024];
        int n;
        try
        {
            // The whole file is accumulated before parsing, and each chunk is decoded with the
            // platform default charset.
            while( (n = fis.read(buffer)) != -1)
            {
                fileContent.append(new String(buffer, 0, n));
            }
            JSONArray jrmt = new JSONArray(fileContent.toString());
            rVal = new ArrayList<>();
            // Every one of the first MAX_ELEMENTS entries must parse; a null from fromJson, or a
            // getJSONObject failure on a shorter array, makes the whole restore return null rather
            // than a partial table.
            for (int i = 0; i < MAX_ELEMENTS; i++)
            {
                RSDeviceRemoteController rc = RSDeviceRemoteController.fromJson(jrmt.getJSONObject(i));
                if (rc != null)
                {
                    rVal.add(rc);
                }
                else
                {
                    rVal = null;
                    break;
                }
            }
        }
        catch(Exception e)
        {
            rVal = null;
        }
        return rVal;
    }

    public synchronized boolean checkDB(byte[] frame)
    {
        // actually compares only addresses
        boolean bRet = false;
        // Frames shorter than 29 bytes are rejected outright and the method returns false.
        if ( (frame != null) && (frame.length >= 29) )
        {
            int i;
            for (i = 0 ; i < MAX_ELEMENTS; i++)
            {
                RSDeviceRemoteController rc = rcList.get(i);
                byte[] address = rc.getAddress();
                // Slot i's three address bytes sit at frame offsets 3i+3 to 3i+5, e.g. slot 2 at
                // bytes 9, 10 and 11; the first mismatch stops the scan.
                if ( (address[0] != frame[i * 3 + 3]) || (address[1] != frame[i * 3 + 3 + 1]) || (address[2] != frame[i * 3 + 3 + 2]))
                {
                    break;
                }
            }
            // i only reaches MAX_ELEMENTS when all eight slots matched, so one differing slot
            // makes the check fail.
            if (i == MAX_ELEMENTS)
            {
                bRet = true;
            }
        }
        return bRet;
    }

    public synchronized byte[] getDBFrame()
    {
        // Four bytes per slot, three address bytes then the type byte, so slot 5 fills bytes 20 to
        // 23 and the eight slots fill all 32.
        byte rVal[] = new byte[32];
        int i;
        for (i = 0; i < MAX_ELEMENTS; i++)
        {
            final int index = i * 4;
            RSDeviceRemoteController rc = rcList.get(i);
            rVal[index + 0] = rc.getAddress()[0];
            rVal[index + 1] = rc.getAddress()[1];
            rVal[index + 2] = rc.getAddress()[2];
            rVal[index + 3] = rc.getType().getByteValue();
        }
        return rVal;
    }

    public synchronized RSDeviceRemoteController getRemote(int id)
    {
        RSDeviceRemoteController rVal = null;
        // Out-of-range ids return null instead of throwing.
        if ((id >= 0) && (id < MAX_ELEMENTS))
        {
            rVal = rcList.get(id);
        }
        return rVal;
    }

    public synchronized byte getFirstFreePlace()
    {
        // Stays 0 when no slot has type NONE, so a result of 0 can mean either that slot 0 is free
        // or that the table is full.
        byte rVal = 0;
        for (int i = 0; i < MAX_ELEMENTS; i++)
        {
            RSDeviceRemoteController rmt = rcList.get(i);
            if (rmt.getType() == RSDeviceRemoteController.RemoteType.NONE)
            {
                rVal = (byte)i;
                break;
            }
        }
        return rVal;
    }

    public synchronized void addRmt(byte id, byte type, byte[] mac, String description)
    {
        // A MAC of the wrong length, an out-of-range id or a MAC already stored in any slot leaves
        // the table unchanged and unsaved, with no result reported to the caller.
        if ( (mac != null) && (mac.length == 3) )
        {
            if ((id >=0) && (id < MAX_ELEMENTS))
            {
                if (newMac(mac))
                {
                    // The new entry overwrites whatever was in slot id, even an occupied one, and
                    // is persisted immediately.
                    rcList.set(id, new RSDeviceRemoteController(mac, RSDeviceRemoteController.RemoteType.fromByteValue(type), null, description));
                    save();
                }
            }
        }
    }

    private boolean newMac(byte[] mac)
    {
        boolean bRet = true;
        for (int i = 0; i < MAX_ELEMENTS; i++)
        {
            byte[] temp = rcList.get(i).getAddress();
            // Matches on the three address bytes only; the type of the compared slot is not
            // considered.
            if ( (temp[0] == mac[0]) && (temp[1] == mac[1]) && (temp[2] == mac[2]) )
            {
                bRet = false;
                break;
            }
        }
        return bRet;
    }

    public boolean remove(int id)
    {
        boolean bRet = false;
        if ((id >= 0) && (id < MAX_ELEMENTS))
        {
            // The slot is reset to the same empty NONE entry that init uses; the change stays in
            // memory until the next save().
            rcList.set(id, new RSDeviceRemoteController(null, RSDeviceRemoteController.RemoteType.NONE, null, null));
            bRet = true;
        }
        return bRet;
    }

    protected synchronized ArrayList<LYT_RSDeviceObj> getAllDevices()
    {
        ArrayList<LYT_RSDeviceObj> rVal = new ArrayList<LYT_RSDeviceObj>();

        // i is the slot index and is used as both the object id and the "Remote N" label.
        int i = 0;
        for (RSDeviceRemoteController temp : rcList)
        {
            if(temp.exists())
            {
                boolean reachable = temp.isReachable();
                ConstantValueLYT.LYT_ENTITY_TYPE eType;
                String description;
                switch (temp.getType())
                {
                    case REMOTE:
                        eType = ConstantValueLYT.LYT_ENTITY_TYPE.RS_REMOTE;
                        description = "Remote " + i;
                        rVal.add(new LYT_RSDeviceObj(eType, i, description, reachable));
                        break;
                    default:
                        // other existing types are skipped, but the index still advances
                        break;
                }
            }
            // Every slot advances i, so ids follow the slot position.
            i++;
        }
        return rVal;
    }
}
