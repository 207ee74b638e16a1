package io.toro.martini.ide;

import java.util.Set;
import java.util.function.Consumer;

// What the IDE's refactoring framework calls when a value is found, renamed or deleted
public interface RefactoringService extends AutoCloseable {

    /**
     * AutoCloseable; the example closes the service with try-with-resources after its calls.
     */
    Set<Usage> find(Token<?> token);

    <T> void replace(Token<T> from, Token<T> to, Consumer<Object> callback);

    <T> void delete(Token<T> token);
}
