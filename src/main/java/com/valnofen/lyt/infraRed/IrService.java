/*
 * Sends infrared codes by calling write_irsend(String) through reflection on the system service
 * registered under "irda". The service and method are looked up once in the constructor, on API 16
 * and above. Lookup failures are logged and leave the method unset, in which case sendCommand does
 * nothing.
 */
package com.valnofen.lyt.infraRed;

import android.annotation.TargetApi;
import android.os.Build;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.MyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//API 19
@TargetApi(Build.VERSION_CODES.KITKAT)
public class IrService {
	/**
	 * used only for API Lev >=16
	 */
	private Method sendMethod;
	/**
	 * used only for API Lev >=16
	 */
	private Object irdaService;
	
	/**
	 * If getSystemService returns null, getClass throws and c stays null. getMethod then throws a
	 * NullPointerException, which is caught and logged.
	 */
	public IrService() {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
		{
			irdaService = LytApplication.getAppContext().getSystemService("irda");
			Class c = null;
			try {
				c = irdaService.getClass();
			} catch (Exception e) {
				MyLog.e("IrService","Error: Can't get the Ir service!");
			}
            Class[] p = new Class[] { String.class };
            try {
				sendMethod = c.getMethod("write_irsend", p);
			} catch (NullPointerException e) {
				MyLog.e("IrService","Error create IRservice!");
			} catch (NoSuchMethodException e) {
				MyLog.e("IrService","Error create IRservice!");
			}
		}
	}
	/**
	 * send the ir code
	 */
	public void sendCommand(String irCode)
	{
		// Below API 16, or with a null code, nothing is sent. A sendMethod left unset makes invoke
		// throw a NullPointerException, which is silently swallowed.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN || irCode==null )
			return;
		else {
            try {
				sendMethod.invoke(irdaService, irCode);
			} catch (NullPointerException e) {
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
