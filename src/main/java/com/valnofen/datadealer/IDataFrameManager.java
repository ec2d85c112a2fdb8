package com.valnofen.datadealer;

import com.valnofen.connect.DataFrame;
import com.valnofen.objects.IObject;

/**
 * 添加版本说明：数据帧管理接口
 * 
 */
public interface IDataFrameManager extends IObject{
	/**
	 * 数据帧管理接口事件
	 */
	public interface OnDataFrameManagerListener {
		/**
		 * Called on the dealer thread only after a plug turned the frame into a non-null command.
		 */
		void onReceivedDataFrame(final DataFrame dataFrame);
		/**
		 * Called from the connection manager's sent callback, on whatever thread that callback
		 * uses.
		 */
		void onSentDataFrame(final DataFrame dataFrame);
	}
	
	/**
	 * 注册串口命令插件
	 * 
	 * @param iDataPlug 数据帧处理插件
	 */
	public boolean registerSerialCommandPlug(IDataFramePlug iDataPlug);

	/**
	 * 取消注册串口命令插件
	 * 
	 * @param iDataPlug 数据帧处理插件
	 */
	public boolean unregisterSerialCommandPlug(IDataFramePlug iDataPlug);

	/**
	 * 发送数据
	 * @param dataFrame 待发送的数据帧
	 * @return 成功发送返回true，否则返回false
	 */
	public boolean sendDataFrame(final DataFrame dataFrame);

	/**
	 * 添加数据帧管理接口事件
	 * @param l 数据帧管理接口事件实例
	 */
	public void setOnDataFrameManagerListener(final OnDataFrameManagerListener l);
}
