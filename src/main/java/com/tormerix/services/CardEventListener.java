/*
 * Receives PosCardManager events for one CardService search and passes the outcome to that
 * service's callback, unregistering after a detected card or an error; onInfo only logs.
 */
package com.tormerix.services;

import com.pos.sdk.card.PosCardManager;
import com.renletro.log2.Logger;

class CardEventListener implements PosCardManager.EventListener {
    final CardService outer;

    CardEventListener(CardService outer) {
        this.outer = outer;
    }

    @Override
    public void onError(PosCardManager posCardManager, int what, int extra) {
        Logger.logError(this.getClass(),"onError =  " +what+" "+extra);
        // A what of 1 is reported as a search timeout and any other value as a search error; what
        // itself is passed on unchanged.
        if(what==1) {
            outer.callback.onResultMessage(what,"寻卡超时");
        }
        else {
            outer.callback.onResultMessage(what,"寻卡出错");
        }
        outer.cardManager.unregisterListener(outer.listener);
    }
    @Override
    public void onCardDetected(PosCardManager posCardManager, int cardType) {
        Logger.logError(this.getClass(),"onCardDetected =  " +cardType);
        outer.callback.onResult(cardType);
        outer.cardManager.unregisterListener(outer.listener);
    }

    @Override
    public void onInfo(PosCardManager posCardManager, int what, int extra) {
        Logger.logError(this.getClass(),"onInfo =  " +what+" "+extra);
    }
}
