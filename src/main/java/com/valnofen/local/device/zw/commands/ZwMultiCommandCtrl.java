/*
 * Packs several command controls into multi-command encapsulation packets, each built in a 62-byte
 * buffer whose first byte counts the commands it holds. createMultiCommandCtr drives the private
 * startAddCmd, addCmd and stopAddCmd in that order, opens a new batch whenever the next command
 * does not fit, and returns the batches in order.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.connect.DataFrame;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ZwMultiCommandCtrl extends ZwBaseCmdControl {
    public static final byte COMMAND_ID = (byte) 0x8f;
    public static final byte MULTI_CMD_VERSION = 0x01;

    public static final byte MULTI_CMD_ENCAP = 0x01;

    private static final int MAX_SIZE = 62;
    private byte[] data;
    private int index;
    private int counts;

    public static List<ZwMultiCommandCtrl> createMultiCommandCtr(int nodeId ,
                                                                       ZwBaseCmdControl... cmds){
        return  createMultiCommandCtr(nodeId, null == cmds ? null : Arrays.asList(cmds));
    }

    /**
     * Null or empty input gives an empty list. Controls that are already multi-commands are added
     * to the list unchanged, ahead of the batch still being filled; the last batch is closed and
     * added even when nothing went into it.
     */
    public static List<ZwMultiCommandCtrl> createMultiCommandCtr(int nodeId ,
                                                                       Collection<ZwBaseCmdControl> cmds){
        List<ZwMultiCommandCtrl> multiCmds = new ArrayList<>();
        if(null != cmds && cmds.size()>0){
            ZwMultiCommandCtrl multiCommandCtrl = new ZwMultiCommandCtrl();
            multiCommandCtrl.startAddCmd(nodeId);
            for(ZwBaseCmdControl cmd : cmds){
                if(cmd.commandId() == ZwMultiCommandCtrl.COMMAND_ID){
                    multiCmds.add((ZwMultiCommandCtrl) cmd);
                    continue;
                }
                if(!multiCommandCtrl.addCmd(cmd)){
                    multiCommandCtrl.stopAddCmd();
                    multiCmds.add(multiCommandCtrl);
                    multiCommandCtrl = new ZwMultiCommandCtrl();
                    multiCommandCtrl.startAddCmd(nodeId);
                    multiCommandCtrl.addCmd(cmd);
                }
            }
            multiCommandCtrl.stopAddCmd();
            multiCmds.add(multiCommandCtrl);
        }
        return multiCmds;
    }

    public ZwMultiCommandCtrl() {
        super(COMMAND_ID);
    }

    private void startAddCmd(int nodeId) {
        this.setNodeId(nodeId);
        this.data = new byte[MAX_SIZE];
        index = 1;
        counts = 0;
    }

    private boolean addCmd(ZwBaseCmdControl cmd) {
        boolean isAddSuc = false;
        DataFrame frame = cmd.packToDataFrame();
        // Each frame loses its first three and last two bytes, so a 10-byte frame adds 5 bytes.
        // The test is strict, so a batch uses at most 61 bytes.
        int len = frame.data.length - 5;
        if(index + len < MAX_SIZE){
            System.arraycopy(frame.data, 3, data, index, len);
            index += len;
            counts++;
            // The count byte is rewritten on every add, so it always matches the number of
            // commands copied so far.
            data[0] = ByteUtils.getByte(counts);
            isAddSuc = true;
        }
        return isAddSuc;
    }

    private void stopAddCmd() {
        // Only the bytes written are sent; because the buffer is cleared afterwards, startAddCmd
        // must run again before any further adds.
        byte[] packets = new byte[index];
        System.arraycopy(data, 0, packets, 0, index);

        this.setPacket(MULTI_CMD_ENCAP, packets);

        data = null;
        index = 0;
    }

    /**
     * Identity only: two batches with equal bytes are still different.
     */
    public boolean equals(Object o) {
        return this ==  o;
    }
}
