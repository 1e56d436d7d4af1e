/*
 * Maps each common device failure to the fixed message text recorded for it.
 */
package com.me.opstor.framework.exception;

/**
 * The messages recorded for the common device failures.
 */
public class StorageExceptionResponse {

	public enum ExceptionType {Authentication_Failed, Incorrect_User_Password, Permission_Denied, Request_Timed_Out}

	public static String getResponse(ExceptionType type) {
		switch (type) {
			case Authentication_Failed: return "Authentication failed. Check the user name and password";
			case Incorrect_User_Password: return "Incorrect user name or password";
			case Permission_Denied: return "Permission denied for this user";
			// Request_Timed_Out ends up here. A null type throws NullPointerException at the
			// switch.
			default: return "Request timed out";
		}
	}
}
