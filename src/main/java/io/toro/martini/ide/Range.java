package io.toro.martini.ide;

// A place in a text: a line and the columns from start to end
public record Range(int line, int start, int end) {

    /**
     * Columns follow Matcher: start inclusive, end exclusive, so "ab" in "xab" gives 1 to 3.
     */
    public static Range create(int line, int start, int end) {
        return new Range(line, start, end);
    }
}
