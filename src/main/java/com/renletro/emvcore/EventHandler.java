/*
 * Delivers kernel events on the looper it was built with: CoreCallback posts messages whose what
 * is 1, 2 or 3 and whose args carry the event values, and handleMessage calls onInfo, onError or
 * onCardDetected on every listener in owner.listeners, passing manager as the source.
 * EmvCoreManager builds it with itself as both owner and manager.
 */
package com.renletro.emvcore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renletro.config.PosLog;

import java.util.Iterator;

/**
 * 该类用于处理从服务端封装回来的事件
 * 
 *
 */
class EventHandler extends Handler {
	
	final EmvCoreManager owner;
	private EmvCoreManager manager;
	public EventHandler(EmvCoreManager em, EmvCoreManager process, Looper looper){
		super(looper);
		owner = em;
		manager = process;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Locks and iterates the list object that owner.listeners points to at this moment;
			// unregisterListener replaces that field with a copy rather than editing this one.
			synchronized (owner.listeners) {
				Iterator it = owner.listeners.iterator();
				while(it.hasNext()) {
					EmvListener listen = (EmvListener) it.next();
					
					try {
						if (EmvCoreManager.DEBUG) {
							PosLog.debug("PosEmvCoreManager", "onInfo listener= " + listen);
						}
						
						// A listener that throws is logged and skipped, so the remaining listeners
						// still get the event.
						listen.onInfo(manager, msg.arg1, msg.arg2);
					} catch (Exception e) {
						PosLog.error("PosEmvCoreManager", "Listener for onInfo failed", e);
					}
				}
			}
			break;

		case 2:
			synchronized (owner.listeners) {
				Iterator it = owner.listeners.iterator();
				while(it.hasNext()) {
					EmvListener listen = (EmvListener) it.next();
					try {
						if (EmvCoreManager.DEBUG) {
							PosLog.debug("PosEmvCoreManager", "onError listener= " + listen);
						}
						
						listen.onError(manager, msg.arg1, msg.arg2);
					} catch (Exception e) {
						PosLog.error("PosEmvCoreManager", "Listener for onError failed", e);
					}
					
				}
			}
			break;
			
		case 3:
			synchronized (owner.listeners) {
				Iterator it = owner.listeners.iterator();
				while(it.hasNext()) {
					EmvListener listen = (EmvListener) it.next();
					
					try {
						if (EmvCoreManager.DEBUG) {
							PosLog.debug("PosEmvCoreManager", "onCardDetected listener= " + listen);
						}
						
						listen.onCardDetected(manager, msg.arg1);
					} catch (Exception e) {
						PosLog.error("PosEmvCoreManager", "Listener for onCardDetected failed", e);
					}
				}
			}
			break;

		default:
			break;
		}
	}
}
