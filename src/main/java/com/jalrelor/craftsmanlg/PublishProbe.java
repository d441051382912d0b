package com.jalrelor.craftsmanlg;

/**
 * What DataChangePublisher hands to its observers: a code and an optional payload.
 */
public class PublishProbe {

    public enum PublishCode {
        DATA_CHANGED
    }

    private final PublishCode code;
    private final Object data;

    private PublishProbe(PublishProbeBuilder builder) {
        code = builder.code;
        data = builder.data;
    }

    public PublishCode getCode() {
        return code;
    }

    /**
     * Null when the publisher had no payload.
     */
    public Object getData() {
        return data;
    }

    public static class PublishProbeBuilder {
        private final PublishCode code;
        private Object data;

        public PublishProbeBuilder(PublishCode code) {
            this.code = code;
        }

        public PublishProbeBuilder data(Object data) {
            this.data = data;
            return this;
        }

        public PublishProbe build() {
            return new PublishProbe(this);
        }
    }
}
