/*
 * Dispatches card events posted as Messages to every registered listener on the thread of the
 * supplied Looper. The message's what picks the callback, and arg1 and arg2 carry its values. The
 * listener collection belongs to the manager and is locked for the whole dispatch. Each listener
 * receives the separately stored card object, not the manager.
 */
package com.pos.sdk.card;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renletro.config.PosLog;

import java.util.Iterator;

class CardEventHandler extends Handler {

    /**
     * Supplies the listener collection, which also serves as the lock for dispatch.
     */
    final PosCardManager manager;
    /**
     * Passed as the first argument of every callback.
     */
    private PosCardManager card;

    public CardEventHandler(PosCardManager manager, PosCardManager card, Looper looper) {
        // Binding to this Looper makes handleMessage run on that looper's thread, whatever thread
        // posted the message.
        super(looper);
        this.manager = manager;
        this.card = card;
    }

    @Override
    public void handleMessage(Message message) {
        // A what of 1 calls onInfo and 2 calls onError, both with arg1 and arg2. A what of 3 calls
        // onCardDetected with arg1 only. Any other value is ignored.
        switch (message.what) {
            case 1:
                // Code that changes the collection while synchronized on it has to wait until this
                // loop ends.
                synchronized (manager.listeners) {
                    Iterator iterator = manager.listeners.iterator();
                    while (iterator.hasNext()) {
                        PosCardManager.EventListener listener = (PosCardManager.EventListener) iterator.next();
                        try {
                            if (PosCardManager.DEBUG)
                                PosLog.debug("PosCardManager", "onInfolistener= " + listener);
                            // Listeners are called in the collection's iteration order.
                            listener.onInfo(card, message.arg1, message.arg2);
                        } catch (Exception exception) {
                            PosLog.error("PosCardManager", "Listener for onInfo failed", exception);
                        }
                    }
                    // This break exits the switch, so case 1 does not fall through into case 2.
                    break;
                }

            case 2:
                synchronized (manager.listeners) {
                    Iterator iterator = manager.listeners.iterator();
                    while (iterator.hasNext()) {
                        PosCardManager.EventListener listener = (PosCardManager.EventListener) iterator.next();
                        try {
                            if (PosCardManager.DEBUG)
                                PosLog.debug("PosCardManager", "onError listener= " + listener);
                            listener.onError(card, message.arg1, message.arg2);
                        } catch (Exception exception) {
                            PosLog.error("PosCardManager", "Listener for onError failed", exception);
                        }
                    }
                    break;
                }

            case 3:
                synchronized (manager.listeners) {
                    Iterator iterator = manager.listeners.iterator();
                    while (iterator.hasNext()) {
                        PosCardManager.EventListener listener = (PosCardManager.EventListener) iterator.next();
                        try {
                            if (PosCardManager.DEBUG)
                                PosLog.debug("PosCardManager", "onCardDetected listener= " + listener);
                            // arg2 is not used for card detection.
                            listener.onCardDetected(card, message.arg1);
                        } catch (Exception exception) {
                            PosLog.error("PosCardManager", "Listener for onCardDetected failed", exception);
                        }
                    }
                    break;
                }
        }
    }
}
