/*
 * Single-method callback implemented by code that runs a scan.
 */
package com.dratenex.browser.layer;

public interface InterfaceCheckPermission {
	/**
	 * 请在获取完权限后调用此方法
	 */
	public void doScan();
}
