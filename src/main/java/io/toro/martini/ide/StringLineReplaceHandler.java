package io.toro.martini.ide;

import java.util.Optional;

// Replaces every place a needle stands in a line, as plain text
public final class StringLineReplaceHandler {

    public Optional<Line> replace(String oldNeedle, String newNeedle, Line line) {
        // Checked first, so a line without the needle gives empty rather than an unchanged copy.
        if (!line.content.contains(oldNeedle)) {
            return Optional.empty();
        }
        return Optional.of(Line.create(line.number, line.content.replace(oldNeedle, newNeedle)));
    }
}
