package com.calvanix.mmirror.service;

import com.calvanix.mmirror.data.Message;

/**
 * Client侦听接口
 */
public interface ClientListener {
	/**
	 * 当连接服务器结果返回时被调用
	 * @param connected 连接结果
	 */
	public void onConnectionChanged(boolean connected);
	
	/**
	 * 当登录结果返回时被调用
	 * @param loginOk 登录结果
	 */
	public void onLoginResult(boolean loginOk);
	
	/**
	 * 当收到消息时被调用
	 * @param msg 收到的消息
	 */
	public void onMessageReceived(Message msg);
	
	/**
	 * 状态发生变化时被调用
	 * @param oldStatus 旧状态
	 * @param newStatus 新状态
	 * @param detail 详细信息
	 */
	public void onStatusChanged(int oldStatus, int newStatus, String detail);
	
	/**
	 * 当发生错误时调被用
	 * @param errorCode 错误码
	 * @param detail 详细信息
	 */
	public void onError(int errorCode, String detail);
	
	/**
	 * 当收到公告信息时被调用
	 * @param notice 公告信息
	 */
	public void onNotice(String notice);
}
