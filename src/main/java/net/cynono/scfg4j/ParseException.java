package net.cynono.scfg4j;

/**
 * A parse exception is thrown if anything goes wrong while parsing the content of a scfg file
 */
public class ParseException extends Exception {

    /**
     * Config builds each message with a 1-based "Line N:" prefix.
     */
    public ParseException(String message) {
        super(message);
    }
}
