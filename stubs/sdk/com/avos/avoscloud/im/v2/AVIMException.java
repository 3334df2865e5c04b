// Stand-in for the LeanCloud IM AVIMException: a failed IM operation.
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {

	public AVIMException(String message) {
		super(message);
	}
}
