package com.valletor.iotcommunication.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Provide error information description and error code.
 * 
 *
 */
public class ErrorInfo {
	private static Map<String, String> errMap;
	
	public ErrorInfo(){
		errMap = new HashMap<String, String>();
		init();
	}
	
	private void init(){
		errMap.put("error_001", "Failed to connect");
		errMap.put("error_002", "Connect has broken");
		errMap.put("error_003", "Failed to receive data");
		errMap.put("error_004", "Connect is closed");
		errMap.put("error_005", "Failed to close connect");
		errMap.put("error_006", "Failed to send data, connect has broken");
		errMap.put("error_007", "Failed to send data");
	}
	
	/**
	 * Get the error description by error code.
	 * 
	 * @param errorCode
	 * @return description corresponding to the error code
	 */
	public String getErrorInfo(String errorCode){
		return errMap.get(errorCode);
	}
}
