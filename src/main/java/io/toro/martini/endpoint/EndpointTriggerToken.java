package io.toro.martini.endpoint;

import io.toro.martini.ide.Token;

// A service that endpoints trigger, or a part of its name such as its class
public record EndpointTriggerToken(String value) implements Token<String> {
}
