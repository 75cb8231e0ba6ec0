// Stand-in for the platform SDK's exception (the SDK is not served by any registry).
package com.ssjjsy.net;

public class SsjjsyException extends Exception {
	private final int mStatusCode;

	public SsjjsyException(int statusCode, String message) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
