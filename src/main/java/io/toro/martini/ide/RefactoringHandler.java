package io.toro.martini.ide;

import java.util.Optional;
import java.util.Set;

// Finds and replaces a needle in one haystack
public interface RefactoringHandler<N, H, R> {

    Set<Usage> find(N needle, H haystack);

    /**
     * Empty when the haystack does not hold the old needle.
     */
    Optional<R> replace(N oldNeedle, N newNeedle, H haystack);
}
