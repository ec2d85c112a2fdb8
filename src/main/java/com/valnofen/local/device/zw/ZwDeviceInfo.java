/*
 * Pairs one device's persisted record with the node information stored inside it, building the
 * node wrapper only on demand. Storage calls go to both parts, and store writes the device record
 * before the node, so the device id can be copied onto the node first.
 */
package com.valnofen.local.device.zw;

import com.valnofen.local.device.IDeviceInfo;
import com.valnofen.local.device.zw.data.ZwSqlDevInfoNode;
import com.valnofen.local.device.zw.data.ZwSqlNodeInfoNode;

public class ZwDeviceInfo implements IDeviceInfo, ISqlDataStorer {

    public static final int DEV_STATUS_NULL = 0;
    public static final int DEV_STATUS_VISIBLE = 1;
    public static final int DEV_STATUS_INVISIBLE = 2;

    public static final int DEV_STATUS_SECURITY_NOT_SET = 0x100;

    public static final int DEV_SPECIFIC_TYPE_UNKNOWN = 0;

    public static final int SPECIFIC_TYPE_UNKOWN = 0;

    private ZwSqlDevInfoNode devNode;

    private ZwNodeInfo nNode;

    ZwDeviceInfo() {
        devNode = new ZwSqlDevInfoNode();
    }

    ZwDeviceInfo(int devId) {
        devNode = new ZwSqlDevInfoNode();
        devNode.setDeviceId(devId);
    }

    protected void setNodeInfo(ZwNodeInfo node) {
        nNode = node;
        devNode.setDevStatus(nNode == null ? DEV_STATUS_NULL
                : DEV_STATUS_VISIBLE);
    }

    void setDevStatus(int status) {
        devNode.setDevStatus(status);
    }

    /**
     * The wrapper is built once, from the record's embedded node data, and unlike read this does
     * not change the device status. Without node data it returns null, and getNodeId then reports
     * -1.
     */
    public ZwNodeInfo getNodeInfo() {
        if (nNode == null) {
            ZwSqlNodeInfoNode node = devNode.getNodeInfo();
            if (node != null) {
                nNode = new ZwNodeInfo();
                nNode.setNodeInfo(devNode.getNodeInfo());
            }
        }
        return nNode;
    }

    public int getNodeId() {
        ZwNodeInfo node = getNodeInfo();
        return node != null ? node.nodeId() : -1;
    }

    @Override
    public boolean equals(Object o) {
        // Identity counts first. Another ZwDeviceInfo matches on device id alone, and any other
        // object is handed to the record's own equals.
        boolean isEquals = super.equals(o);
        if (!isEquals) {
            if (o instanceof ZwDeviceInfo) {
                isEquals = deviceId() == ((ZwDeviceInfo) o).deviceId() ? true
                        : false;
            } else
                isEquals = devNode.equals(o);
        }
        return isEquals;
    }

    void setDevInfo(ZwSqlDevInfoNode devInfo) {
        devNode.setDeviceInfos(devInfo);
    }

    public int getDevStatus() {
        return devNode.getDevStatus();
    }

    void setSpecificType(int specific) {
        devNode.setSpecific(specific);
    }

    public int getSpecificType() {
        return devNode.getSpecific();
    }

    @Override
    public boolean store() {
        // The result is true only when both writes succeed. The id is not copied while it equals
        // DEVICE_ID_NULL, but the node is still written.
        boolean stored = devNode.store();
        if (nNode != null) {
            if (devNode.getDeviceId() != DEVICE_ID_NULL) {
                nNode.setDevId(devNode.getDeviceId());
            }
            stored = nNode.store() && stored;
        }
        return stored;
    }

    @Override
    public boolean read() {
        // On the first read this builds the node wrapper and marks the device visible through
        // setNodeInfo; later reads refresh the existing wrapper. Either way only the device
        // record's read result is returned.
        if (nNode == null) {
            ZwSqlNodeInfoNode node = devNode.getNodeInfo();
            if (node != null) {
                nNode = new ZwNodeInfo();
                nNode.setNodeInfo(devNode.getNodeInfo());
                setNodeInfo(nNode);
            }
        } else {
            nNode.read();
        }
        return devNode.read();
    }

    @Override
    public boolean delete() {
        // The node is deleted first, and its result is not part of the returned value.
        if (nNode != null)
            nNode.delete();
        return devNode.delete();
    }

    @Override
    public int deviceId() {
        return devNode.getDeviceId();
    }
}
