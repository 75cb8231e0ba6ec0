// Stand-in for the platform SDK's dialog error (the SDK is not served by any registry).
package com.ssjjsy.net;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
