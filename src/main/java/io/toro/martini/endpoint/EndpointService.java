package io.toro.martini.endpoint;

import io.toro.common.data.Pageable;

import java.util.Collection;

// The store of endpoints, handed in by the program that runs them
public interface EndpointService {

    /**
     * Page 1 of size 2 holds the third and fourth endpoints.
     */
    Collection<Endpoint> getEndpoints(Pageable pageable);

    void saveEndpoint(Endpoint endpoint);
}
