package io.toro.martini.endpoint;

// An endpoint that triggers a service when it receives something
public interface Endpoint {

    String name();

    Status status();

    /**
     * The name of the triggered service, such as shop.Orders.place.
     */
    String service();

    enum Status {
        STARTED, STOPPED
    }
}
