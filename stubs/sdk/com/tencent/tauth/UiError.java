// Stand-in for the QQ SDK's UiError: the failure a listener is given.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
