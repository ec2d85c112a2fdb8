package com.valnofen.datadealer;

import com.valnofen.connect.DataFrame;
import com.valnofen.objects.IObject;

public interface IDataFramePlug extends IObject{
	
	/**
	 * 初始化数据帧插件
	 * @param dpm {@link IDataFrameManager}
	 */
	public void initDataFramePlug(IDataFrameManager dpm);
	/**
	 * 数据帧插件类型
	 * <p>每一个数据帧插件拥有一个相对应的数据帧类型；</p>
	 * <p>当数据帧插件已经注册，后加载的插件类型与先加载的插件类型相同，后加载的将会被放弃加载。</p>
	 * @return 返回 {@link int}
	 */
	public int dataFramePlugType();
	

	/**
	 * May return null; the default manager then skips the received-frame notification.
	 */
	public DeviceCommand dealingDataFrame(DataFrame df);
}
