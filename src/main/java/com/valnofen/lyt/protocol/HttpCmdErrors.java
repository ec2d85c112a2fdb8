/*
 * Defines the set of protocol error replies. Each one pairs an HTTP status with a sub-code and a
 * message, and is rendered as a JSON object with ERROR_CODE, ERROR_MESSAGE and an optional
 * ADDITIONAL_INFO key. Extra info can be passed straight to toString(String), or staged per thread
 * with setAdditionalInfo so that the no-argument toString uses it once.
 */
package com.valnofen.lyt.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCmdErrors {
	public static enum EHttpCmdErrors {
		 
		  C400001_MISSING_PARAMETER(400,1,"Missing parameters"),
		  C400002_EMPTY_FIELDS(400,2,"Empty Fields"),
		  C400003_WRONG_HTTP_REQUEST_METHOD(400,3,"Wrong Http request method"),
		  C400004_WRONG_PARAMETERS(400, 4, "Wrong parameters"),
		  C403001_LOGIN_FAILED(403,1,"Login failed"),
		  C403002_SERVER_SESSION_NO_LONGER_VALID(403,2,"Server session is no longer valid"),
		  C403003_INVALID_SESSION(403,3,"Hub Session is no longer valid"),
		  C404001_HUB_NOT_FOUND(404,1,"Hub not found"), 
		  C404002_HUB_NOT_REACHABLE(404,2,"Hub not reachable"),
		  C404003_HUB_UNLINKED(404,3,"Hub Unlinked"),
		  C404004_DATA_NOT_FOUND(404,4,"Data not found"),
		  C404005_COMMAND_NOT_FOUND(404,5,"Command not found"),
		  C500001_INTERNAL_SERVER_ERROR(500, 1, "Internal Server error"),
		  C400009_GENERIC_REQUEST_ERROR_DEBUG(400, 9, "Request error"),
		  C401009_INVALID_SESSION_401_DEBUG(401, 9, "Hub Session is no longer valid 401"),
		  ;		  		
		 
	
		 final String ERROR_CODE = "ERROR_CODE";
		 final String ERROR_MESSAGE	= "ERROR_MESSAGE";
		 final String ADDITIONAL_INFO = "ADDITIONAL_INFO";
		  
		 public int getStatuscode() {
			return statuscode;
		}

		int statuscode;
		 int code;
		 String description;
		 String addtionaInfo;
		 /**
		  * Kept per thread because each enum constant is a single shared instance, so info staged
		  * by one thread cannot appear in another thread's reply.
		  */
		 private final ThreadLocal<String> pendingInfo = new ThreadLocal<String>();
		 
		  
	
		  private EHttpCmdErrors(int statuscode, int code, String description) {			  
			  this.statuscode=statuscode;
			  this.code=code;
			  this.description = new String(description);
		  }
	  
		  /**
		   * Passing null clears any value an earlier call left on this thread. The constant is
		   * returned so the call can be chained straight into toString.
		   */
		  public EHttpCmdErrors setAdditionalInfo(String info){
			  
			  
			  if (info != null) pendingInfo.set(new String(info)); else pendingInfo.remove();
			  
			return this;			  
		  }
		  
		  @Override
		  public String toString() {		  
			  
			  JSONObject json = new JSONObject();
			  
			  try {
				// Joins the status and the sub-code with "00". For example, 404 and 5 give
				// "404005", and 400 and 9 give "400009".
				json.put(ERROR_CODE,this.statuscode + "00" + this.code);
				json.put(ERROR_MESSAGE,new String(this.description));
				String info = pendingInfo.get();
				// Removed right after it is read, so staged info appears in only one rendered
				// reply on this thread.
				pendingInfo.remove();
				if (info !=null) json.put(ADDITIONAL_INFO,new String(info));
				
			} catch (JSONException e) {
			}
			  
			  return  json.toString();
											
		  }
		  
		  /**
		   * Uses only the argument. Any info staged with setAdditionalInfo is neither read nor
		   * cleared here.
		   */
		  public String toString(String additional_info){		  
			  
			  JSONObject json = new JSONObject();
			  
			  try {
				json.put(ERROR_CODE,this.statuscode + "00" + this.code);
				json.put(ERROR_MESSAGE,new String(this.description));
				if (additional_info !=null) json.put(ADDITIONAL_INFO,new String(additional_info));
				
			} catch (JSONException e) {
			}
			  
			  return  json.toString();
											
		  }
		  
	}
}
