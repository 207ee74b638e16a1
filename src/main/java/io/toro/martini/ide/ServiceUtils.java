package io.toro.martini.ide;

import java.util.Optional;
import java.util.regex.Pattern;

// Services written as <qualified class>.<method>, such as shop.Orders.place
public final class ServiceUtils {

    /**
     * Java identifier rules, so "_x" matches but "1a" does not.
     */
    private static final String IDENTIFIER = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";

    private static final Pattern SERVICE = Pattern.compile(IDENTIFIER + "(\\." + IDENTIFIER + ")+");

    private ServiceUtils() {
    }

    public static boolean matchesServiceFormat(String text) {
        return SERVICE.matcher(text).matches();
    }

    /**
     * Replaces in the class part alone and puts the method back; empty when the class part doesn't
     * hold the old needle.
     */
    public static Optional<String> replace(String oldNeedle, String newNeedle, String service, StringLineReplaceHandler handler) {
        // Needs a dot: with none, lastIndexOf gives -1 and substring throws.
        int dot = service.lastIndexOf('.');
        // For shop.Orders.place with Orders to Sales, shop.Orders becomes shop.Sales and ".place"
        // is appended.
        return handler.replace(oldNeedle, newNeedle, Line.create(1, service.substring(0, dot)))
                .map(line -> line.content + service.substring(dot));
    }
}
