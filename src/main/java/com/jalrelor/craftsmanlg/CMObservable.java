package com.jalrelor.craftsmanlg;

import java.util.Observable;

/**
   Observable that marks itself as changed before every notification
 */
public class CMObservable extends Observable {

    @Override
    public void notifyObservers(Object data) {
        // Observable delivers nothing unless marked changed. Delivery clears the flag, so it is
        // set on every call.
        setChanged();
        super.notifyObservers(data);
    }
}
