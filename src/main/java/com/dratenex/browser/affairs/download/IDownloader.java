/*
 * Contract for a download worker: start, stop or delete the transfer, tune its thread count, and
 * report its state and the DLEntity it serves.
 */
package com.dratenex.browser.affairs.download;

public interface IDownloader {
	/**
	 * 下载器状态
	 * STATE_DLING下载中
	 * STATE_STOP下载暂停
	 * STATE_COMPLETE下载完成
	 * STATE_PACK打包中
	 *  */
	public static final int STATE_DLING = 1001;
	public static final int STATE_STOP = 1002;
	public static final int STATE_COMPLETE = 1003;
	public static final int STATE_WAIT = 1004;
	public static final int STATE_PACK = 1005;

	/**
	 * 开始下载
	 *  */
	public void start();

	/**
	 * 停止下载
	 *  */
	public void stop();

	/**
	 * 删除下载
	 *  */
	public void delete();

	/**
	 * 下载器是否正在运行
	 * 如果运行返回true，否则，返回false.
	 *  */
	public boolean isRun();

	/**
	 * 获得该下载器用于下载的线程的数量
	 *  */
	public int getThreadNum();

	/**
	 * 设置用于下载的线程的数量
	 *  */
	public void setThreadNum(int num);
	
	/**
	 * 返回下载器的状态
	 *  */
	public int getState();

	/**
	 * 返回下载器所映射的下载实体数据
	 *  */
	public DLEntity getEntity();
}
