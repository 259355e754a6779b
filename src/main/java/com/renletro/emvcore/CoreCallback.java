/*
 * Receives kernel events as the callback registered with the service and reposts each one as a
 * message to the owning EmvCoreManager's EventHandler, with what 1 for info, 2 for error and 3 for
 * a detected card, so listeners run on the handler's looper thread.
 */
package com.renletro.emvcore;

/**
 * 
 *     
 * 服务端回调接口的客户端实现，把回调转发给EventHandler
 * 
 *
 */
class CoreCallback extends EmvCoreListenerStub {

	final EmvCoreManager owner;

	/**
	 * Callback: 卡片检测事件
	 * @param cardType	卡片接触类型
	 */
	@Override
	public void onCardDetected(int cardType) {
		if (owner.handler != null) {
			owner.handler.sendMessage(owner.handler.obtainMessage(3, cardType, 0));
		}
	}

	/**
	 * Callback: 信息事件
	 * @param tag Tag
	 * @param data
	 */
	@Override
	public void onInfo(int tag, int data) {
		if (owner.handler != null) {
			owner.handler.sendMessage(owner.handler.obtainMessage(1, tag, data));
		}
	}

	@Override
	public void onError(int tag, int data) {
		if (owner.handler != null) {
			owner.handler.sendMessage(owner.handler.obtainMessage(2, tag, data));
		}
	}

	CoreCallback(EmvCoreManager em){
		owner = em;
	}
}
