package io.toro.martini.ide;

import java.util.Set;

// Where a value is used: the kind of thing using it, its location, and either a range or the usages inside it
public record Usage(Class<?> type, String location, Range range, Set<Usage> usages) {

    /**
     * A leaf usage: a range and no nested usages.
     */
    public static Usage create(Class<?> type, String location, Range range) {
        return new Usage(type, location, range, Set.of());
    }

    /**
     * A container usage: nested usages and a null range.
     */
    public static Usage create(Class<?> type, String location, Set<Usage> usages) {
        return new Usage(type, location, null, usages);
    }
}
