package io.toro.martini.ide;

import java.util.Optional;

// Gives a value's new form when the namespace it lives in moves from one token to another
public interface NamespaceHandler<T, V> {

    /**
     * Empty when no new form is derived for the value.
     */
    Optional<V> update(V value, T from, T to);
}
