/*
 * Stand-in for the QQ SDK's error report (no registry serves that SDK): a code and its reason.
 */
package com.tencent.tauth;

public class d {
	public int a;
	public String b;

	public d(int code, String message) {
		this.a = code;
		this.b = message;
	}
}
