/*
 * Serves event-history list requests by fetching events from the version-2 event controller. It
 * fetches either all events after a given date or those matching an EventFilter_V2, and adds each
 * one, serialised for the protocol version given at construction, to a container under the event
 * type. Both query methods write into the same instance container, so calling both, or one method
 * twice, on one instance returns the combined entries. The nested EventFilter enum names filter
 * kinds and carries their parameters through getters and setters.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.event.database.EventController_V2;
import com.valnofen.lyt.event.database.EventFilter_V2;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.Date;
import java.util.List;

public class EventGetList {
    private DeviceContainer container = new DeviceContainer();
    private LytProtocol.EProtocolVersion version;

    public EventGetList(LytProtocol.EProtocolVersion version) {
        this.version = version;

    }


    /**
     * Whether the boundary date itself counts is decided inside GetAllEventsAfter; this method
     * only forwards the date.
     */
    public DeviceContainer getEventListAfter(Date date_after) {
        List<LYT_EventObj_V2> list = EventController_V2.getInstance().GetAllEventsAfter(date_after);
        putListInContainer(list);

        return container;
    }

    /**
     * The whole filter object goes to EventsWithComplexFilter, which alone decides which events
     * match.
     */
    public DeviceContainer getEventComplexList(EventFilter_V2 ef) {
        EventController_V2 eventi = EventController_V2.getInstance();
        List<LYT_EventObj_V2> list = eventi.EventsWithComplexFilter(ef);
        putListInContainer(list);

        return container;
    }

    private void putListInContainer(List<LYT_EventObj_V2> list) {
        // An empty list adds nothing, and entries keep the order in which the controller returned
        // them.
        for (LYT_EventObj_V2 evento : list) {
            container.putDeviceInList(LytCommandGetList.EGetListDeviceType.TYPE_EVENT, evento.ToJsonObj(version));
        }
    }

    /**
     * Each constant is a single instance shared by all code that uses it. A value set through a
     * setter therefore stays on that constant and is seen by every later reader until it is set
     * again.
     */
    public enum EventFilter {
        FILTER_ALL,
        FILTER_ID_PADRE,
        FILTER_DATE,
        FILTER_PERIOD,
        FILTER_RESULT,
        FILTER_TYPE_EVENT,
        FILTER_MACRO_CACTEGORY_EVENT,
        FILTER_TYPE_AND_ID_DEVICE,
        FILTER_TYPE_DEVICE,
        FILTER_LAST_N_EVENTS;

        /**
         * The int fields start at 0 and the object fields at null until a setter writes them.
         */
        private int idPadre;
        /**
         * The numbered pairs hold two separate values of each kind, returned exactly as set;
         * nothing here checks them against each other.
         */
        private int anno1;
        private int anno2;
        private int mese1;
        private int mese2;
        private int giorno1;
        private int giorno2;
        private LYT_EventObj_V2.TipoEvento typeEvent;
        private ConstantValueLYT.LYT_ENTITY_TYPE deviceType;
        private int idDevice;
        private String Result;
        private int N;
        private LYT_EventObj_V2.MacroCategoria macroCategoryEvent;

        public int getIdPadre() {
            return idPadre;
        }

        public void setIdPadre(int idPadre) {
            this.idPadre = idPadre;
        }

        public int getAnno1() {
            return anno1;
        }

        public void setAnno1(int anno1) {
            this.anno1 = anno1;
        }

        public int getAnno2() {
            return anno2;
        }

        public void setAnno2(int anno2) {
            this.anno2 = anno2;
        }

        public int getMese1() {
            return mese1;
        }

        public void setMese1(int mese1) {
            this.mese1 = mese1;
        }

        public int getMese2() {
            return mese2;
        }

        public void setMese2(int mese2) {
            this.mese2 = mese2;
        }

        public int getGiorno1() {
            return giorno1;
        }

        public void setGiorno1(int giorno1) {
            this.giorno1 = giorno1;
        }

        public int getGiorno2() {
            return giorno2;
        }

        public void setGiorno2(int giorno2) {
            this.giorno2 = giorno2;
        }

        public LYT_EventObj_V2.TipoEvento getTypeEvent() {
            return typeEvent;
        }

        public void setTypeEvent(LYT_EventObj_V2.TipoEvento typeEvent) {
            this.typeEvent = typeEvent;
        }

        public ConstantValueLYT.LYT_ENTITY_TYPE getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE deviceType) {
            this.deviceType = deviceType;
        }

        public int getIdDevice() {
            return idDevice;
        }

        public void setIdDevice(int idDevice) {
            this.idDevice = idDevice;
        }

        public String getResult() {
            return Result;
        }

        public void setResult(String result) {
            Result = result;
        }

        public int getN() {
            return N;
        }

        public void setResult(int number) {
            this.N = number;
        }

        public LYT_EventObj_V2.MacroCategoria getMacroCategoryEvent() {
            return macroCategoryEvent;
        }

        public void setMacroCategoryEvent(LYT_EventObj_V2.MacroCategoria macroCategoryEvent) {
            this.macroCategoryEvent = macroCategoryEvent;
        }

    }
}
