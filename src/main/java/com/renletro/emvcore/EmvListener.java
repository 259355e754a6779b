package com.renletro.emvcore;

/**
 * 
 * 该接口是对内核回调的一个封装抽象，实现该接口，则表明此类需要实现对应的回调功能
 * 此处的回调主要是向上层通知数据
 *
 */
public interface EmvListener {
	
	/**
	 * 更新进度接口。
	 * @param manager
	 * @param arg0	返回码	
	 * @param arg1	状态码
	 */
	void onInfo(EmvCoreManager manager,int arg0, int arg1);
	
	/**
	 * 有错误发生的错误接口
	 * @param manager
	 * @param arg0	返回码	
	 * @param arg1	错误码
	 */
	void onError(EmvCoreManager manager,int arg0,int arg1);
	
	/**
	 *  卡片检测到接口
	 * @param manager
	 * @param cardType	卡类型
	 */
	void onCardDetected(EmvCoreManager manager,int cardType);
}
