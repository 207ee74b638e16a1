package io.toro.martini.ide;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Finds each place a needle stands in a line, as plain text
public final class StringLineUsageHandler {

    public Set<Usage> find(String needle, Line line) {
        Set<Usage> usages = new LinkedHashSet<>();
        // Quoted, so the dots in a service name match only literal dots.
        Matcher matcher = Pattern.compile(Pattern.quote(needle)).matcher(line.content);
        // Matches do not overlap: "aa" in "aaa" is found once, from 0 to 2.
        while (matcher.find()) {
            usages.add(Usage.create(String.class, line.content, Range.create(line.number, matcher.start(), matcher.end())));
        }
        return usages;
    }
}
