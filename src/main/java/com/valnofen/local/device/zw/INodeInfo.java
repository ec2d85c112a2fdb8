/*
 * Node info reduced to an int node id, with NODE_ID_UNKNOW fixed at 0.
 */
package com.valnofen.local.device.zw;

public interface INodeInfo {
	public static final int NODE_ID_UNKNOW = 0;

	public int nodeId();
}
