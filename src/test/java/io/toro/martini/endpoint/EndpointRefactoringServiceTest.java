/*
 * Checks the endpoint refactoring service against the example's three-endpoint store, which JUnit
 * builds anew for each test method. Find should report each matching endpoint with one nested
 * usage; replace rewrites services, saves them and hands each to the callback; started endpoints
 * block replace and delete. Set tokens are flattened and paired in order, and a namespace
 * handler's value overrides the new token.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.toro.martini.endpoint.EndpointRefactoringExample.InMemoryEndpointService;
import io.toro.martini.ide.Range;
import io.toro.martini.ide.SetToken;
import io.toro.martini.ide.Token;
import io.toro.martini.ide.Usage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EndpointRefactoringServiceTest {

    private final InMemoryEndpointService store = EndpointRefactoringExample.store();

    private final EndpointRefactoringService service = EndpointRefactoringExample.create(store);

    private static EndpointTriggerToken token(String value) {
        return new EndpointTriggerToken(value);
    }

    private static Usage usage(String endpoint, String service) {
        return Usage.create(Endpoint.class, endpoint,
                Set.of(Usage.create(EndpointTriggerToken.class, "service=" + service, Range.create(1, -1, -1))));
    }

    private String serviceOf(String endpoint) {
        return store.endpoints.get(endpoint).service();
    }

    /**
     * Adds a stopped endpoint named x with the given service, then replaces; the callback ignores
     * what gets saved.
     */
    private void rename(String from, String to, String service) {
        store.saveEndpoint(new EndpointImpl("x", Endpoint.Status.STOPPED, service));
        this.service.replace(token(from), token(to), e -> { });
    }

    @Test
    void findsTheEndpointsThatUseAService() {
        assertEquals(Set.of(usage("orders-api", "shop.Orders.place"), usage("orders-cron", "shop.Orders.cancel")),
                service.find(token("shop.Orders")));
    }

    @Test
    void replaceRenamesAndSavesEveryEndpointThatUsesIt() {
        List<Object> saved = new ArrayList<>();
        service.replace(token("shop.Orders"), token("shop.Sales"), saved::add);

        assertEquals(Set.of(new EndpointImpl("orders-api", Endpoint.Status.STOPPED, "shop.Sales.place"),
                new EndpointImpl("orders-cron", Endpoint.Status.STOPPED, "shop.Sales.cancel")), Set.copyOf(saved));
        assertEquals("shop.Sales.place", serviceOf("orders-api"));
        assertEquals("shop.Sales.cancel", serviceOf("orders-cron"));
        assertEquals("shop.Billing.charge", serviceOf("billing-api"));
    }

    @Test
    void deleteOfAServiceOnlyStoppedEndpointsUseChangesNothing() {
        // Map.copyOf takes a snapshot, so the comparison catches any endpoint the delete saved or
        // changed.
        Map<String, Endpoint> before = Map.copyOf(store.endpoints);
        service.delete(token("shop.Orders"));
        assertEquals(before, store.endpoints);
    }

    @Test
    void startedEndpointsRefuseReplaceAndDeleteNamedInOrder() {
        // a-api sorts before billing-api, which is why both messages below list the blocking
        // endpoints in that order.
        store.saveEndpoint(new EndpointImpl("a-api", Endpoint.Status.STARTED, "shop.Billing.refund"));

        IllegalStateException replace = assertThrows(IllegalStateException.class,
                () -> service.replace(token("shop.Billing"), token("shop.Pay"), e -> { }));
        assertEquals("Cannot perform replace because the endpoints [a-api, billing-api] are still using 'shop.Billing'",
                replace.getMessage());
        // The refused replace leaves a-api's service as it was.
        assertEquals("shop.Billing.refund", serviceOf("a-api"));

        IllegalStateException delete = assertThrows(IllegalStateException.class,
                () -> service.delete(token("shop.Billing")));
        assertEquals("Cannot perform delete because the endpoints [a-api, billing-api] are still using 'shop.Billing'",
                delete.getMessage());
    }

    @Test
    void replaceChangesTheClassPartOfAServiceAndElseTheWholeText() {
        // The class part orders.Shop holds the needle, so only it becomes sales.Shop and the
        // method named orders stays.
        rename("orders", "sales", "orders.Shop.orders");
        assertEquals("sales.Shop.orders", serviceOf("x"));

        // The class part shop.Orders lacks place, yet the method is still expected to become sell,
        // so the whole text is rewritten when the class part holds no match.
        rename("place", "sell", "shop.Orders.place");
        assertEquals("shop.Orders.sell", serviceOf("x"));

        // Text outside the service format is expected to be replaced as a whole.
        rename("place", "sell", "place an order");
        assertEquals("sell an order", serviceOf("x"));
    }

    @Test
    void setTokensAreFlattenedAndOtherTokenKindsIgnored() {
        // This lambda token is no EndpointTriggerToken, so it adds nothing although its value
        // matches both orders endpoints; only orders-api and billing-api are expected.
        Token<String> other = () -> "shop.Orders";
        assertEquals(Set.of(usage("orders-api", "shop.Orders.place"), usage("billing-api", "shop.Billing.charge")),
                service.find(SetToken.create(other, token("shop.Orders.place"), SetToken.create(token("shop.Billing")))));
    }

    @Test
    void replaceOfSetTokensPairsEachOldTokenWithItsOwnNewToken() {
        // The first old token pairs with the first new one: place becomes order and cancel becomes
        // revoke.
        service.replace(SetToken.create(token("shop.Orders.place"), token("shop.Orders.cancel")),
                SetToken.create(token("shop.Orders.order"), token("shop.Orders.revoke")), e -> { });
        assertEquals("shop.Orders.order", serviceOf("orders-api"));
        assertEquals("shop.Orders.revoke", serviceOf("orders-cron"));
    }

    @Test
    void theNamespaceHandlersValueTakesPrecedence() {
        // The handler gives shop.Derived for every call, and the expected service keeps the method
        // but takes that class part instead of shop.Sales.
        new EndpointRefactoringService(store, (value, from, to) -> Optional.of("shop.Derived"))
                .replace(token("shop.Orders"), token("shop.Sales"), e -> { });
        assertEquals("shop.Derived.place", serviceOf("orders-api"));
    }
}
