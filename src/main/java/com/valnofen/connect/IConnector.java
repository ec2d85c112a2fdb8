package com.valnofen.connect;

import com.valnofen.objects.IObject;

/**
 * 数据传输接口
 */
public interface IConnector extends IObject{

	/**
	 * 初始化操作
	 */
	public boolean open();

	/**
	 * 关闭操作
	 */
	public boolean close();

	/**
	 * 读数据操作
	 */
	public DataFrame read();

	/**
	 * 写数据操作
	 */
	public boolean write(DataFrame f);

}
