/*
 * Declares six no-argument callbacks that a host object must implement.
 */
package com.zennetix.ps;

public interface FragmentHostListener {
	public void NoticeStopWork();
	public void NoLogin();
	public void TelServer();
	
	public void Renzheng();
	public void NoticeWork();
	public void ReRenzheng();
}
