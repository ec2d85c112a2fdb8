package com.bralerex.devices.zb_devices;

/**
* 绑定节点
* @ClassName: BindNode
*
*/
public class BindNode
{
	private ZBEndpoint ep1;
	private ZBEndpoint ep2;
	private int[] clusterIDs;

	
	/**
	 * 创建一个绑定节点
	 * @param ep1 绑定端点1
	 * @param ep2 绑定端点2
	 * @param clusterIds 绑定的cluster id集合
	 * @return 绑定关系，任一参数为null时返回null
	 */
	static BindNode createBindNode(ZBEndpoint ep1, ZBEndpoint ep2, int...clusterIds)
	{
		if(clusterIds == null || ep1 == null || ep2 == null)
		{
			return null;
		}
		
		return new BindNode(ep1, ep2, clusterIds);
	}
	
	private BindNode(ZBEndpoint ep1, ZBEndpoint ep2, int...clusterIds)
	{
		this.ep1 = ep1;
		this.ep2 = ep2;
		// The caller's array is kept as is, so later changes to it show through getClusterIDs.
		this.clusterIDs = clusterIds;
	}
	
	/**
	 * 查找指定命令的 in端点
	 * @param clusterId
	 * @return
	 */
	public ZBEndpoint getInEp(int clusterId)
	{
		// ep1 is checked first, so if both endpoints list the cluster as in, ep1 wins; returns
		// null when neither does.
		if(ep1.isInCluster(clusterId))
		{
			return ep1;
		}
		else if(ep2.isInCluster(clusterId))
		{
			return ep2;
		}
		return null;
	}
	

	/**
	 * 获取邦定节点1
	 * @return
	 */
	public ZBEndpoint getEp1()
	{
		return ep1;
	}

	/**
	 * 获取邦定节点2
	 * @return
	 */
	public ZBEndpoint getEp2()
	{
		return ep2;
	}

	/**
	 * 获取指定命令的 out端点
	 * @param clusterId
	 * @return
	 */
	public ZBEndpoint getOutEp(int clusterId)
	{
		// Same order as getInEp: ep1 takes priority over ep2.
		if(ep1.isOutCluster(clusterId))
		{
			return ep1;
		}
		else if(ep2.isOutCluster(clusterId))
		{
			return ep2;
		}
		return null;
	}

	/**
	 * 获取Cluster id集合
	 * @return the clusterIDs
	 */
	public int[] getClusterIDs()
	{
		return clusterIDs;
	}

}
