/*
 * Wraps a persisted node record and derives a bit set of capabilities from the node's list of
 * supported command classes. setCmdclses scans that list and ORs in one flag for each recognised
 * class. The static helpers test any flag value, and the instance helpers test the stored one.
 * Storage calls and getters pass straight through to the record.
 */
package com.valnofen.local.device.zw;

import com.valnofen.local.device.zw.data.ZwSqlNodeInfoNode;
import com.valnofen.objects.ZwUtils;

public class ZwNodeInfo implements INodeInfo, ISqlDataStorer {

    /**
     * Flags: multi-command 1, wake-up 2, security 4, manufacturer-specific 8, association 16. So a
     * value of 6 means wake-up plus security.
     */
    public static final int NODE_CMD_NORMAL = 0;
    public static final int NODE_CMD_MULTICMD = 1;
    public static final int NODE_CMD_WAKE_UP = 2;
    public static final int NODE_CMD_SECURITY = 1 << 2;
    public static final int NODE_CMD_MANU_SPECIFIC = 1 << 3;
    public static final int NODE_CMD_ASSOCIATION = 1 << 4;

    /**
     * True only when no flag at all is set; a value of 2 is not normal even though it holds only
     * wake-up.
     */
    public static boolean isNormalCmd(int nodeCmdType) {
        return nodeCmdType == NODE_CMD_NORMAL;
    }

    public static boolean hasMultiCmd(int nodeCmdType) {
        return hasNodeCmdType(nodeCmdType, NODE_CMD_MULTICMD);
    }

    public static boolean hasWakeUpCmd(int nodeCmdType) {
        return hasNodeCmdType(nodeCmdType, NODE_CMD_WAKE_UP);
    }

    public static boolean hasSecurityCmd(int nodeCmdType) {
        return hasNodeCmdType(nodeCmdType, NODE_CMD_SECURITY);
    }

    public static boolean hasManuSpecificCmd(int nodeCmdType) {
        return hasNodeCmdType(nodeCmdType, NODE_CMD_MANU_SPECIFIC);
    }

    public static boolean hasAssociationCmd(int nodeCmdType) {
        return hasNodeCmdType(nodeCmdType, NODE_CMD_ASSOCIATION);
    }

    /**
     * Every bit of type must be set: (6 & 4) == 4 gives true, while (6 & 8) == 0 gives false.
     */
    private static boolean hasNodeCmdType(int nodeCmdType, int type) {
        return (nodeCmdType & type) == type;
    }

    private ZwSqlNodeInfoNode node;

    public ZwNodeInfo() {
        node = new ZwSqlNodeInfoNode();
    }

    public int getDevId() {
        return node.getDevId();
    }

    void setDevId(int devId) {
        node.setDevId(devId);
    }

    void setNodeInfo(ZwSqlNodeInfoNode nodeInfo) {
        node.setNodeInfos(nodeInfo);
    }

    @Override
    public int nodeId() {
        return node.getNodeId();
    }

    void setNodeId(int nodeId) {
        node.setNodeId(nodeId);
    }

    public int getNodeCmdType() {
        return node.getNodeCmdType();
    }

    /**
     * Private, so within this class the flag value changes only through setCmdclses.
     */
    private void setNodeCmdType(int nodeCmdType) {
        node.setNodeCmdType(nodeCmdType);
    }

    public int getEpSize() {
        return node.getEpSize();
    }

    void setEpSize(int epSize) {
        node.setEpSize(epSize);
    }

    public byte[] getCmdclses() {
        return node.getCmdclses();
    }

    /**
     * Each byte is compared with the five recognised classes, and a byte matching none adds no
     * flag. A null list adds no flag but is still handed to the record.
     */
    void setCmdclses(byte[] cmdclses) {
        if (cmdclses != null) {
            for (byte cmdcls : cmdclses) {
                if (ZwUtils.ZW_COMMAND_CLASS_WAKE_UP == cmdcls) {
                    // Flags only ever get OR-ed in here; a later list without a class does not
                    // clear its flag.
                    setNodeCmdType(getNodeCmdType() | NODE_CMD_WAKE_UP);
                }

                else if (ZwUtils.ZW_COMMAND_CLASS_SECURITY == cmdcls) {
                    setNodeCmdType(getNodeCmdType() | NODE_CMD_SECURITY);
                }

                else if (ZwUtils.ZW_COMMAND_CLASS_MULTI_CMD == cmdcls) {
                    setNodeCmdType(getNodeCmdType() | NODE_CMD_MULTICMD);
                }

                else if (ZwUtils.ZW_COMMAND_CLASS_MANUFACTURER_SPECIFIC == cmdcls) {
                    setNodeCmdType(getNodeCmdType() | NODE_CMD_MANU_SPECIFIC);
                }

                else if (ZwUtils.ZW_COMMAND_CLASS_ASSOCIATION == cmdcls) {
                    setNodeCmdType(getNodeCmdType() | NODE_CMD_ASSOCIATION);
                }
            }
        }
        node.setCmdclses(cmdclses);
    }

    public byte[] getManuInfo() {
        return node.getManuInfo();
    }

    void setManuInfo(byte[] manuInfo) {
        node.setManuInfo(manuInfo);
    }

    public byte[] getSpecifics() {
        return node.getSpecifics();
    }

    void setSpecifics(byte[] specifics) {
        node.setSpecifics(specifics);
    }

    @Override
    public boolean store() {
        return node.store();
    }

    @Override
    public boolean read() {
        return node.read();
    }

    @Override
    public boolean delete() {
        return node.delete();
    }

    @Override
    public boolean equals(Object o) {
        // Identity counts as equal. Otherwise two wrappers compare their records, and any other
        // object goes to the record's equals.
        return !super.equals(o) ? (o instanceof ZwNodeInfo) ? node
                .equals(((ZwNodeInfo) o).node) : node.equals(o) : true;
    }

    public boolean isNormalCmd() {
        return isNormalCmd(node.getNodeCmdType());
    }

    public boolean hasMultiCmd() {
        return hasMultiCmd(node.getNodeCmdType());
    }

    public boolean hasWakeUpCmd() {
        return hasWakeUpCmd(node.getNodeCmdType());
    }

    public boolean hasSecurityCmd() {
        return hasSecurityCmd(node.getNodeCmdType());
    }

    public boolean hasManuSpecificCmd() {
        return hasManuSpecificCmd(node.getNodeCmdType());
    }

    public boolean hasAssociationCmd() {
        return hasAssociationCmd(node.getNodeCmdType());
    }

}
