/*
 * A typed message carrying a byte payload between connectors and their listeners.
 */
package com.valnofen.connect;

import com.valnofen.utils.ByteUtils;

public class DataFrame implements Cloneable {
	public int 		type;
	public byte[] 	data;
	public DataFrame() {
	}
	public DataFrame(int type) {
		this.type = type;
	}
	public DataFrame(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The payload array is copied, so changing the clone leaves the original intact. A null
		// payload stays null.
		DataFrame dst = (DataFrame)super.clone();
		dst.type = this.type;
		if (data != null)
			dst.data = this.data.clone();
		return dst;
	}
	@Override
	public String toString() {
		return type+"---"+ByteUtils.getHexString(data);
	}
}
