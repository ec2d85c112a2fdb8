/*
 * Wraps one live session for a camera entity. The constructor picks a LiveThread by entity type,
 * loading the entity from its database controller except for ONBOARD, and starts it with an expiry
 * Timeout milliseconds ahead. Callers store the newest frame through setLastImage and call
 * resetTimeout to keep pushing the thread's expiry date forward.
 */
package com.valnofen.lyt.foscam.streaming;

import com.valnofen.lyt.dlink.database.DLinkDBController;
import com.valnofen.lyt.dlink.streaming.DlinkLiveThread;
import com.valnofen.lyt.dropcam.database.DropcamDBController;
import com.valnofen.lyt.dropcam.streaming.DropcamLiveThread;
import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;

import java.util.Date;

/**
 *  * LYT Project
 * The LiveElement you find the LiveThread related to a specific entity.
 * This has also a reference of the live(so you can stop thread and other) and a
 * reference to the last image .
 *
 */
public class LiveElement {

    byte[] LastImage;
    /**
     * Milliseconds added to the current time for each expiry; at time 50000 ms the expiry becomes
     * 60000 ms.
     */
    final int Timeout= 10000;
    int ID;
    LYT_ENTITY_TYPE entityType;
    LiveThread live;

    
    public LiveElement(LYT_ENTITY_TYPE type, int ID){
        this.ID= ID;
        entityType=type;
        switch(entityType)
        {
            case FOSCAM:
                // entity is declared here and reused by the DLINK and DROPCAM cases, since all
                // switch cases share one scope.
                LYT_EntitySuperObj entity=FoscamDBController.getInstance().getFoscam(ID);
                live=new FoscamLiveThread((LYT_FoscamObj)entity, new Date(new Date().getTime()+ Timeout));
                break;
            case ONBOARD:
                 // ONBOARD ignores ID and loads no entity; its thread comes from the static
                 // getInstance.
                 live= OnBoardLiveThread.getInstance(new Date(new Date().getTime()+ Timeout));
                 break;
            case DLINK:
                  entity = DLinkDBController.getInstance().getDlink(ID);
                 live= new DlinkLiveThread((LYT_DLinkObj)entity, new Date(new Date().getTime()+ Timeout));
                 break;
            case DROPCAM:
                  entity = DropcamDBController.getInstance().getDropcam(ID);
                 live=new DropcamLiveThread((LYT_DropcamObj)entity, new Date(new Date().getTime()+Timeout));
                 break;            

        }
        
        // Starting here means constructing a LiveElement already begins the live session.
        live.start();
    }

    public LYT_ENTITY_TYPE getEntityType() {
        return entityType;
    }

    

    public byte[]  getLastImage() {
        return LastImage;
    }

    public void setLastImage(byte[] lastImage) {
        LastImage = lastImage;
    }

    
    public LiveThread getLive() {
        return live;
    }

    public int getID() {
        return ID;
    }
    
    public void resetTimeout(){
        // The expiry is recomputed from now, not added to the previous expiry.
        live.updateExpireddate(new Date(new Date().getTime()+ Timeout));
    }
    
}
