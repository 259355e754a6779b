package com.tormerix.services;

import com.pos.sdk.card.PosCardManager;
import com.renletro.log2.Logger;

class CardEventListener implements PosCardManager.EventListener {
    final CardService outer;

    CardEventListener(CardService outer) {
        this.outer = outer;
    }

    @Override
    public void onError(PosCardManager posCardManager, int i, int i1) {
        Logger.logError(this.getClass(),"onError =  " +i+" "+i1);
        // Code 1 is reported as a search timeout, any other code as a search error.
        if(i==1) {
            outer.callback.onResultMessage(i,"寻卡超时");
        }
        else {
            outer.callback.onResultMessage(i,"寻卡出错");
        }
        // Either way listening stops, so a new search must register the listener again.
        outer.cardManager.unregisterListener(outer.listener);
    }
    @Override
    public void onCardDetected(PosCardManager posCardManager, int i) {
        Logger.logError(this.getClass(),"onCardDetected =  " +i);
        // A detection passes its type code to the callback and also ends listening.
        outer.callback.onResult(i);
        outer.cardManager.unregisterListener(outer.listener);
    }

    @Override
    public void onInfo(PosCardManager posCardManager, int i, int i1) {
        Logger.logError(this.getClass(),"onInfo =  " +i+" "+i1);
    }
}
