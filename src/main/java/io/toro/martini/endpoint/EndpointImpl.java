/*
 * Holds an endpoint's name, status and service as a record, and its builder copies any Endpoint
 * while letting only the service be swapped before build.
 */
package io.toro.martini.endpoint;

// An endpoint as a plain value
public record EndpointImpl(String name, Endpoint.Status status, String service) implements Endpoint {

    public static Builder builder(Endpoint endpoint) {
        return new Builder(endpoint);
    }

    // Copies an endpoint with some of its parts changed
    public static final class Builder {

        private final Endpoint endpoint;

        private String service;

        private Builder(Endpoint endpoint) {
            this.endpoint = endpoint;
            // The service starts as the source's, so build without a service call gives an equal
            // copy; name and status are always read from the source when build runs.
            this.service = endpoint.service();
        }

        public Builder service(String service) {
            this.service = service;
            return this;
        }

        public EndpointImpl build() {
            return new EndpointImpl(endpoint.name(), endpoint.status(), service);
        }
    }
}
