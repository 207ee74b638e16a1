package io.toro.martini.ide;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

// Several tokens taken together, in the order given
public record SetToken(Set<Token<?>> value) implements Token<Set<Token<?>>> {

    public static SetToken create(Token<?>... tokens) {
        // LinkedHashSet keeps the given order and drops a token that is given twice.
        return new SetToken(new LinkedHashSet<>(Arrays.asList(tokens)));
    }

    /**
     * A set token gives its members in order, nested set tokens flattened; any other token gives
     * itself alone.
     */
    @SuppressWarnings("unchecked")
    public static <T> Set<Token<T>> flattenToken(Token<T> token) {
        Set<Token<T>> tokens = new LinkedHashSet<>();
        // Recursion puts the members of nested set tokens, at any depth, in their own place.
        if (token instanceof SetToken setToken) {
            setToken.value().forEach(t -> tokens.addAll(flattenToken((Token<T>) t)));
        } else {
            tokens.add(token);
        }
        return tokens;
    }

    /**
     * Gives empty once the iterator is exhausted, instead of throwing.
     */
    public static <T> Optional<Token<T>> nextToken(Iterator<Token<T>> iterator) {
        return iterator.hasNext() ? Optional.of(iterator.next()) : Optional.empty();
    }
}
