/*
 * Finds, renames and guards deletion of endpoint trigger values across every stored endpoint. Each
 * public operation flattens the incoming token, ignores anything that is not an
 * EndpointTriggerToken, and asks usageMap which endpoints reference the token's value; usageMap
 * scans all endpoints through the shared trigger handler. Replace and delete both throw
 * IllegalStateException when any endpoint using the value has status STARTED. Replace then
 * rewrites, saves and reports each changed endpoint through the callback. Delete changes nothing
 * itself and only performs that check.
 */
package io.toro.martini.endpoint;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;

import io.toro.common.data.Pageable;
import io.toro.martini.ide.NamespaceHandler;
import io.toro.martini.ide.RefactoringHandler;
import io.toro.martini.ide.RefactoringService;
import io.toro.martini.ide.SetToken;
import io.toro.martini.ide.Token;
import io.toro.martini.ide.Usage;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class EndpointRefactoringService implements RefactoringService {

    private static final Logger logger = LoggerFactory.getLogger(EndpointRefactoringService.class);

    private final EndpointService endpointService;

    /**
     * Built internally rather than injected; find and replace both reach it through usageMap, and
     * replace also calls it directly to rewrite endpoints.
     */
    private final RefactoringHandler<String, Endpoint, Endpoint> triggerRefactoringHandler;

    private final NamespaceHandler<Token, String> namespaceHandler;

    EndpointRefactoringService(EndpointService endpointService, NamespaceHandler<Token, String> namespaceHandler) {
        this.endpointService = Objects.requireNonNull(endpointService, "null endpointService");
        this.namespaceHandler = Objects.requireNonNull(namespaceHandler, "namespaceHandler is null");

        triggerRefactoringHandler = new EndpointTriggerRefactoringHandler();
    }

    @Override
    public Set<Usage> find(Token<?> token) {
        // Non-trigger tokens in the flattened set are skipped below, so they add no usages.
        Set<? extends Token<?>> tokens = SetToken.flattenToken(token);

        Set<Usage> usages = new LinkedHashSet<>();

        for (Token<?> thisToken : tokens) {
            if (!(thisToken instanceof EndpointTriggerToken)) {
                continue;
            }

            SetMultimap<Endpoint, Usage> matches = usageMap((EndpointTriggerToken) thisToken);

            // Each endpoint with matches becomes one Usage located by the endpoint's name and
            // holding its line usages, so an endpoint matching twice yields a single grouped
            // entry.
            for (Map.Entry<Endpoint, Collection<Usage>> entry : matches.asMap().entrySet()) {
                String location = entry.getKey().name();
                Set<Usage> localUsages = new LinkedHashSet<>(entry.getValue());

                Usage usage = Usage.create(Endpoint.class, location, localUsages);

                usages.add(usage);
            }
        }

        return usages;
    }

    @Override
    public <T> void replace(Token<T> from, Token<T> to, Consumer<Object> callback) {
        Iterator<Token<T>> oldTokenIterator = SetToken.flattenToken(from).iterator();

        Iterator<Token<T>> newTokenIterator = SetToken.flattenToken(to).iterator();

        Optional<Token<T>> oldToken;

        // Old and new tokens are paired by position; with from {x, y, z} and to {x2, y2}, z finds
        // no partner and is skipped.
        while ((oldToken = SetToken.nextToken(oldTokenIterator)).isPresent()) {
            Optional<Token<T>> newToken = SetToken.nextToken(newTokenIterator);
            if (!newToken.isPresent()) {
                continue;
            }

            if (!(oldToken.get() instanceof EndpointTriggerToken)) {
                continue;
            }

            String oldNeedle = (String) oldToken.get().value();
            String newNeedle = (String) newToken.get().value();

            // The namespace handler may derive a new value from the old value and the whole
            // from/to tokens; when it does, that value replaces the one from the paired token.
            newNeedle = namespaceHandler.update(oldNeedle, from, to).orElse(newNeedle);

            SetMultimap<Endpoint, Usage> usageMap = usageMap((EndpointTriggerToken) oldToken.get());

            if (usageMap.isEmpty()) {
                continue;
            }

            // Refuse to replace while a started endpoint still uses the old value
            Collection<String> names = filterStarted(usageMap.keySet());
            // Checked before anything is saved for this token, but endpoints saved for earlier
            // tokens in the loop stay saved when this throws.
            if (!names.isEmpty()) {
                String name = String.join(", ", names);
                throw new IllegalStateException("Cannot perform replace because the endpoints [" + name + "] are still using '" + oldNeedle + "'");
            }

            // The handler returns empty when the service does not contain the old value, so only
            // rewritten endpoints are saved and passed to the callback.
            for (Map.Entry<Endpoint, Usage> entry : usageMap.entries()) {
                triggerRefactoringHandler.replace(oldNeedle, newNeedle, entry.getKey()).ifPresent(e -> {
                    endpointService.saveEndpoint(e);
                    callback.accept(e);
                });
            }
        }
    }

    @Override
    public <T> void delete(Token<T> token) {
        Set<? extends Token<?>> tokens = SetToken.flattenToken(token);

        for (Token<?> thisToken : tokens) {
            if (!(thisToken instanceof EndpointTriggerToken)) {
                continue;
            }

            SetMultimap<Endpoint, Usage> usageMap = usageMap((EndpointTriggerToken) thisToken);

            if (usageMap.isEmpty()) {
                continue;
            }

            // Refuse to delete while a started endpoint still uses the value
            Collection<String> names = filterStarted(usageMap.keySet());
            // Delete throws on the first trigger value still used by a started endpoint; otherwise
            // it returns without modifying any endpoint.
            if (!names.isEmpty()) {
                String name = String.join(", ", names);
                throw new IllegalStateException("Cannot perform delete because the endpoints [" + name + "] are still using '" + thisToken.value() + "'");
            }
        }
    }

    /**
     * The service holds nothing that needs releasing.
     */
    @Override
    public void close() throws Exception {
    }

    /**
     * Names are sorted so the error message is stable; started endpoints "b" and "a" give "a, b".
     */
    private Collection<String> filterStarted(Collection<Endpoint> endpoints) {
        return endpoints.stream()
                .filter(e -> e.status() == Endpoint.Status.STARTED)
                .map(Endpoint::name)
                .sorted(Ordering.natural())
                .collect(Collectors.toList());
    }

    private SetMultimap<Endpoint, Usage> usageMap(EndpointTriggerToken token) {
        String needle = token.value();

        // One page starting at 0 with size Integer.MAX_VALUE is requested so every endpoint is
        // scanned in a single call.
        Pageable all = Pageable.create(0, Integer.MAX_VALUE);

        Collection<Endpoint> endpoints = endpointService.getEndpoints(all);

        SetMultimap<Endpoint, Usage> multimap = HashMultimap.create();

        for (Endpoint endpoint : endpoints) {
            Set<Usage> localUsages = triggerRefactoringHandler.find(needle, endpoint);

            multimap.putAll(endpoint, localUsages);
        }

        // Endpoints with no usages add nothing, so an empty map means the token is unused.
        return multimap;
    }
}
