/*
 * Callbacks that report a download's start, its progress and the finished file's path.
 */
package com.prirara.application.lazytask.util.download;

public interface DownListener
{
	public void onDownloadCompleted(String filepath);
	
	public void onStartDownLoad();
	
	/**完成率改变*/
	public void onCompleteRateChanged(int complete);
}
