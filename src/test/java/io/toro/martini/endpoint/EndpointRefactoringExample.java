/*
 * Runs the endpoint refactoring service against an in-memory store of three endpoints, printing
 * what a find, a rename and a refused delete produce. The store is shared: the service is built on
 * it, and after the service is closed main reads the store's map directly to show what was saved.
 * The tests reuse store and create as their fixtures.
 */
package io.toro.martini.endpoint;

import io.toro.common.data.Pageable;
import io.toro.martini.ide.RefactoringService;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

// Plays the IDE: its endpoint store and namespace handler, driving the refactoring service
public final class EndpointRefactoringExample {

    // The IDE's endpoint store, in memory: endpoints by name, in name order
    static final class InMemoryEndpointService implements EndpointService {

        /**
         * A TreeMap keeps endpoints sorted by name, so pages come out in name order; saving under
         * a name already present replaces that entry.
         */
        final Map<String, Endpoint> endpoints = new TreeMap<>();

        InMemoryEndpointService(Endpoint... endpoints) {
            for (Endpoint endpoint : endpoints) {
                saveEndpoint(endpoint);
            }
        }

        @Override
        public Collection<Endpoint> getEndpoints(Pageable pageable) {
            // Skips page times size entries and takes size of them; the long cast keeps the
            // product from overflowing int. Page 0 with size 2 over the three stored endpoints
            // gives billing-api then orders-api.
            return endpoints.values().stream()
                    .skip((long) pageable.page() * pageable.size())
                    .limit(pageable.size())
                    .collect(Collectors.toList());
        }

        @Override
        public void saveEndpoint(Endpoint endpoint) {
            endpoints.put(endpoint.name(), endpoint);
        }
    }

    // Two stopped endpoints triggering two methods of shop.Orders, one started one triggering shop.Billing
    static InMemoryEndpointService store() {
        return new InMemoryEndpointService(
                new EndpointImpl("orders-api", Endpoint.Status.STOPPED, "shop.Orders.place"),
                new EndpointImpl("orders-cron", Endpoint.Status.STOPPED, "shop.Orders.cancel"),
                new EndpointImpl("billing-api", Endpoint.Status.STARTED, "shop.Billing.charge"));
    }

    // The IDE's namespace handler, which derives nothing here
    static EndpointRefactoringService create(EndpointService endpointService) {
        // The handler returns empty for every value, so each rewrite comes from the tokens alone.
        return new EndpointRefactoringService(endpointService, (value, from, to) -> Optional.empty());
    }

    public static void main(String[] args) throws Exception {
        InMemoryEndpointService store = store();

        try (RefactoringService service = create(store)) {
            System.out.println("Usages of shop.Orders:");
            service.find(new EndpointTriggerToken("shop.Orders")).forEach(u -> System.out.println("  " + u));

            System.out.println("Renaming shop.Orders to shop.Sales, saved:");
            service.replace(new EndpointTriggerToken("shop.Orders"), new EndpointTriggerToken("shop.Sales"),
                    e -> System.out.println("  " + e));

            // Deleting the service that started billing-api uses is expected to throw
            // IllegalStateException, and catching it lets main go on to print the store.
            try {
                service.delete(new EndpointTriggerToken("shop.Billing.charge"));
            } catch (IllegalStateException e) {
                System.out.println("Delete refused: " + e.getMessage());
            }
        }

        System.out.println("Endpoints now:");
        store.endpoints.values().forEach(e -> System.out.println("  " + e));
    }
}
