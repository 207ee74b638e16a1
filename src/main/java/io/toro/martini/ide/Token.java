package io.toro.martini.ide;

// A value that a refactoring is asked to find, replace or delete
public interface Token<T> {

    /**
     * A set token holds a set of tokens; an EndpointTriggerToken holds a service text.
     */
    T value();
}
