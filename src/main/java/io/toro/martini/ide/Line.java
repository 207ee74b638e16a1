/*
 * Pairs a line number with its text as a value made through create; the string handlers read both
 * fields directly.
 */
package io.toro.martini.ide;

// One numbered line of text
public final class Line {

    public final int number;

    public final String content;

    private Line(int number, String content) {
        this.number = number;
        this.content = content;
    }

    public static Line create(int number, String content) {
        return new Line(number, content);
    }
}
