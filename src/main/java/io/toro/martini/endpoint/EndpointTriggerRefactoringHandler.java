/*
 * Locates and rewrites a trigger value inside an endpoint's service string. find does a quick
 * contains check, runs the line usage handler over a single line of text, and keeps only usages
 * that have a range, reducing each to its line number. replace uses ServiceUtils when the content
 * matches the service format and otherwise, or when that returns nothing, falls back to a plain
 * one-line replacement. It then returns a rebuilt Endpoint with the new service.
 */
package io.toro.martini.endpoint;

import io.toro.martini.ide.Line;
import io.toro.martini.ide.Range;
import io.toro.martini.ide.RefactoringHandler;
import io.toro.martini.ide.ServiceUtils;
import io.toro.martini.ide.StringLineReplaceHandler;
import io.toro.martini.ide.StringLineUsageHandler;
import io.toro.martini.ide.Usage;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

// Finds and replaces trigger references in an endpoint's service
final class EndpointTriggerRefactoringHandler implements RefactoringHandler<String, Endpoint, Endpoint> {

    private final StringLineUsageHandler usageHandler = new StringLineUsageHandler();

    private final StringLineReplaceHandler replaceHandler = new StringLineReplaceHandler();

    @Override
    public Set<Usage> find(String needle, Endpoint haystack) {
        // The contains test spares endpoints without the value a full usage scan.
        if (!haystack.service().contains(needle)) {
            return Collections.emptySet();
        }

        String location = String.format("service=%s", haystack.service());

        Set<Usage> usages = usageHandler
                .find(needle, Line.create(1, location));

        return usages.stream()
                .filter(u -> Objects.nonNull(u.range()))
                .map(u -> Usage.create(EndpointTriggerToken.class, u.location(), Range.create(u.range().line(), -1, -1)))
                .collect(Collectors.toSet());

    }

    @Override
    public Optional<Endpoint> replace(String oldNeedle, String newNeedle, Endpoint haystack) {
        String content = haystack.service();

        if (!content.contains(oldNeedle)) {
            return Optional.empty();
        }

        String updatedService = null;

        if (ServiceUtils.matchesServiceFormat(content)) {
            updatedService = ServiceUtils.replace(oldNeedle, newNeedle, content, replaceHandler).orElse(null);
        }

        // This branch also runs when the content matched the service format but ServiceUtils
        // produced no result.
        if (updatedService == null) {
            Optional<String> replacement = doReplace(oldNeedle, newNeedle, content);

            if (!replacement.isPresent()) {
                return Optional.empty();
            }

            updatedService = replacement.get();
        }

        // Only the service is changed on the copy built from haystack; the caller saves it.
        return Optional.ofNullable(EndpointImpl.builder(haystack)
                .service(updatedService)
                .build());
    }

    private Optional<String> doReplace(String oldNeedle, String newNeedle, String haystack) {
        Line line = Line.create(1, haystack);

        Line after = replaceHandler
                .replace(oldNeedle, newNeedle, line)
                .orElse(null);

        // A null result means the replace handler made no change, so empty is returned and the
        // endpoint is not saved.
        if (after == null) {
            return Optional.empty();
        }

        return Optional.of(after.content);
    }
}
