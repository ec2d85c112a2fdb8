/*
 * Base for the per-command-class controllers below. Subclasses build an outgoing packet through
 * setPacket, which hands the stored node id, the command method and the payload bytes to the
 * superclass setContent. They decode replies by overriding onParserCommand. parserCommand records
 * the reply method byte and then calls that hook with the stored version; any exception the hook
 * throws is swallowed and turned into false. Set the node id before calling setPacket, because it
 * is read at that moment.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugSendData;
import com.valnofen.objects.IObject;
import com.valnofen.utils.ByteUtils;

public abstract class ZwBaseCmdControl extends ZwSerialPlugSendData.SendDataCommand implements IObject
{
	private int nodeId;
	private int version = 1;
	private byte repMethod;

	public ZwBaseCmdControl(int cmdId)
	{
		super(cmdId);
	}

	public void setNodeId(int nodeId)
	{
		this.nodeId = nodeId;
	}

	public int getNodeId()
	{
		return nodeId;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public int getVersion()
	{
		return version;
	}

    @Override
    public void create() {

    }

    public final boolean parserCommand(int method, byte[] data)
	{
		// Stored before parsing, so getResponseMethod returns the last reply's method even when
		// the hook fails.
		repMethod = ByteUtils.getByte(method);
		boolean bRet = false;
		try
		{
			bRet = onParserCommand(version, repMethod, data);
		}
		catch (Exception e)
		{
		}
		return bRet;
	}

	protected boolean onParserCommand(int version, byte method, byte[] data)
	{
		return false;
	}

	public byte getResponseMethod()
	{
		return repMethod;
	}

	public void setPacket(int cmdMth, byte... data)
	{
		super.setContent(nodeId, cmdMth, data);
	}

    @Override
    public void recycle() {

    }

    @Override
    public boolean equals(Object o)
	{
		return super.equals(o) ? true : (o instanceof ZwBaseCmdControl) ? ((ZwBaseCmdControl) o)
				.commandId() == commandId()
				&& ((ZwBaseCmdControl) o).getCommandMethod() == getCommandMethod()
				&& nodeId == ((ZwBaseCmdControl) o).nodeId : false;
	}
}
