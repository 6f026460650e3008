/*
 * Stand-in for the QQ SDK's share listener (no registry serves that SDK). Only the callbacks that
 * QqShareListener implements.
 */
package com.tencent.tauth;

public interface b {
	/** Cancelled. */
	void a();

	/** Failed; the reason is in the error's b. */
	void a(d uiError);

	/** Done. */
	void a(Object response);
}
