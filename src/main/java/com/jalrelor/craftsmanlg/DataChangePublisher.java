package com.jalrelor.craftsmanlg;

import java.util.Observer;

/**
 * Subject in Observer pattern
 */
public class DataChangePublisher {

    /**
     * Subject
     */
    private CMObservable cmObservable = new CMObservable();

    private DataChangePublisher() {
    }

    /**
     * The holder class is loaded on first getInstance call, giving lazy, thread-safe creation of
     * the single instance.
     */
    private static class DataChangePublisherCreator {

        private static final DataChangePublisher DATA_CHANGE_PUBLISHER_INSTANCE = new DataChangePublisher();
    }

    public static DataChangePublisher getInstance() {
        return DataChangePublisherCreator.DATA_CHANGE_PUBLISHER_INSTANCE;
    }

    /**
     * Register Observer
     *
     * @param observer Observer
     */
    public void registerObserver(Observer observer) {
        cmObservable.addObserver(observer);
    }

    /**
     * Unregister Observer
     *
     * @param observer Observer
     */
    public void unRegisterObserver(Observer observer) {
        cmObservable.deleteObserver(observer);
    }

    /**
     * Publish data
     *
     * @param code PublishCode as the basis for notifyObservers()
     * @param data Payload
     */
    public void publish(PublishProbe.PublishCode code, Object data) {
        // Observers receive a PublishProbe, never the raw data.
        PublishProbe.PublishProbeBuilder probeBuilder = new PublishProbe.PublishProbeBuilder(code);
        // With null data, data() is not called, leaving the probe's data unset.
        if (data != null) {
            probeBuilder.data(data);
        }
        cmObservable.notifyObservers(probeBuilder.build());
    }
}
