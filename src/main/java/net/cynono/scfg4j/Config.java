package net.cynono.scfg4j;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

/**
 * Represents the root block in a SCFG file
 */
@SuppressWarnings("unused")
public class Config extends Block {

    /**
     * Creates a new Config with no directives
     */
    public Config() {
    }

    /**
     * Creates a new Config with a list of directives
     * @param directives The list of directives used for the Config
     */
    public Config(List<Directive> directives) {
        super(directives);
    }

    /**
     * The root has no braces, so its directives are written at column 0 whatever level is passed.
     */
    @Override
    String toStringWithIndentation(int level) {
        StringBuilder sb = new StringBuilder();
        for (Directive d : this.getDirectives()) {
            sb.append(d.toStringWithIndentation(0));
        }
        return sb.toString();
    }

    /**
     * Tries to parse the content of a file
     * @param file The file to parse
     * @return The parsed Config object
     * @throws FileNotFoundException if the file is not found
     * @throws ParseException if anything goes wrong while parsing the content of the file
     */
    public static Config parseFile(File file) throws FileNotFoundException, ParseException {
        try (Scanner scanner = new Scanner(file)) {
            return parse(scanner);
        }
    }

    /**
     * Tries to parse a string
     * @param content The string to parse
     * @return The parsed Config object
     * @throws ParseException if anything goes wrong while parsing the string
     */
    public static Config parseString(String content) throws ParseException {
        return parse(new Scanner(content));
    }

    private static Config parse(Scanner scanner) throws ParseException {
        // Set delimiter to only handle new lines, "\n" or "\r\n"
        scanner.useDelimiter("\\r?\\n");
        Decoder decoder = new Decoder(scanner);
        // Scanner skips one delimiter before its first token, so an empty first line is never
        // returned: count it here. The zero-width match consumes nothing.
        if (scanner.findWithinHorizon("\\A(?=\\r?\\n)", 2) != null) {
            decoder.lineNumber++;
        }

        // Read the entire file in one block
        ReadBlockRes result = readBlock(decoder);
        // At the root, a bare "}" line has no matching opening brace.
        if (result.closingBrace) {
            throw new ParseException("Line " + decoder.lineNumber + ": unexpected '}'");
        }

        return result.block.toConfig();
    }

    /**
     * One Decoder is shared by all recursive readBlock calls, so line numbers keep counting across
     * nested blocks.
     */
    private static class Decoder {
        public final Scanner scanner;
        public int lineNumber;

        private Decoder(Scanner scanner) {
            this.scanner = scanner;
            this.lineNumber = 0;
        }
    }

    private static record ReadBlockRes(Block block, boolean closingBrace) {}

    /**
     * Reads lines until a line holding only an unquoted "}", or until the input ends. The returned
     * flag tells the caller which of the two happened.
     */
    private static ReadBlockRes readBlock(Decoder decoder) throws ParseException {
        Block block = new Block();
        boolean closingBrace = false;
        while (decoder.scanner.hasNext()) {
            String line = decoder.scanner.next();
            decoder.lineNumber++;

            // Tokenize line
            List<Token> tokens = tokenizeLine(line, decoder.lineNumber);
            if (tokens.isEmpty()) {
                continue;
            }

            // A closing brace ends a block only when it is alone on its line. In "a }", the "}" is
            // an ordinary parameter.
            if (tokens.size() == 1 && tokens.get(0).isClosingBrace()) {
                // A block has ended
                closingBrace = true;
                break;
            }

            // Create directive
            Directive d;
            // Only an unquoted "{" in last position opens a block. A "{" anywhere else is a
            // parameter.
            if (tokens.get(tokens.size() - 1).isOpeningBrace()) {
                // Recursively read a block
                tokens.remove(tokens.size() - 1);
                if (tokens.isEmpty()) {
                    throw new ParseException("Line " + decoder.lineNumber + ": missing name");
                }
                String name = tokens.get(0).token;
                // The parameters are copied into an ArrayList so the directive's list stays
                // modifiable.
                ArrayList<String> params = new ArrayList<>(tokens.subList(1, tokens.size()).stream().map(t -> t.token).toList());
                // Kept because the recursive call advances lineNumber past the block.
                int startLineNumber = decoder.lineNumber;
                ReadBlockRes result = readBlock(decoder);
                // The input ended before the nested block's "}".
                if (!result.closingBrace) {
                    throw new ParseException("Line " + startLineNumber + ": unterminated block");
                }
                d = new Directive(name, params, result.block);
            } else {
                // Simply create a directive
                d = new Directive(
                        tokens.get(0).token,
                        new ArrayList<>(tokens.subList(1, tokens.size()).stream().map(t -> t.token).toList()),
                        new Block()
                );
            }
            block.getDirectives().add(d);
        }
        return new ReadBlockRes(block, closingBrace);
    }

    /**
     * quoted marks tokens built from quotes or escapes, so a literal "{" or "}" written that way
     * never counts as a brace.
     */
    private static record Token(String token, boolean quoted) {
        boolean isOpeningBrace() {
            return this.token.equals("{") && !this.quoted;
        }

        boolean isClosingBrace() {
            return this.token.equals("}") && !this.quoted;
        }
    }

    private static List<Token> tokenizeLine(String line, int lineNumber) throws ParseException {
        LinkedList<Token> tokens = new LinkedList<>();
        StringBuilder current = new StringBuilder();
        boolean escape = false;
        char quote = 0;
        boolean wasQuoted = false;
        boolean wantWhitespace = false;
        boolean includesEscapePair = false;

        for (char c : line.toCharArray()) {
            // An escaped character is taken literally, even whitespace, a quote or a backslash. It
            // also marks the token as quoted.
            if (escape) {
                // Last char was escape character
                current.append(c);
                escape = false;
                includesEscapePair = true;
                continue;
            }

            // After a closing quote only whitespace may follow. For example, "a"b is rejected.
            if (wantWhitespace && c != ' ' && c != '\t') {
                throw new ParseException("Line " + lineNumber + ": atom not allowed after quoted string");
            }

            // Inside single quotes a backslash is literal. Elsewhere, including inside double
            // quotes, it escapes the next character.
            if (c == '\\' && quote != '\'') {
                // Escape character -> needs to be handled
                escape = true;
                continue;
            }

            if (quote != 0 && c == quote) {
                // Closing quote
                quote = 0;
                wasQuoted = true;
                wantWhitespace = true;
                // An empty quoted string still needs a token. Non-empty quoted text is emitted at
                // the next whitespace or at the end of the line.
                if (current.length() == 0) {
                    tokens.add(new Token("", true));
                }
                continue;
            }

            // '#' starts a comment only as the first non-blank character outside quotes. In "a
            // #b", "#b" is a parameter.
            if (quote == 0 && tokens.isEmpty() && current.length() == 0 && c == '#') {
                // Lines starting with # represent comments
                // and should therefore be ignored
                break;
            }

            // A quote directly after atom characters, as in a"b", is rejected.
            if (quote == 0 && (c == '\'' || c == '"')) {
                // Start of quoted string
                if (current.length() > 0) {
                    throw new ParseException("Line " + lineNumber + ": quoted string not allowed after atom");
                }
                quote = c;
            } else if (quote == 0 && (c == ' ' || c == '\t')) {
                // White space outside a quote = token delimiter
                if (current.length() > 0) {
                    String atom = current.toString();
                    // The token counts as quoted if any part of it came from quotes or an escape.
                    boolean quoted = wasQuoted || includesEscapePair;
                    tokens.add(new Token(atom, quoted));
                    current = new StringBuilder();
                    includesEscapePair = false;
                }
                wasQuoted = false;
                wantWhitespace = false;
            } else {
                current.append(c);
            }
        }

        // Quoted strings cannot span lines.
        if (quote != 0) {
            throw new ParseException("Line " + lineNumber + ": unterminated quoted string");
        }

        if (escape) {
            throw new ParseException("Line " + lineNumber + ": unterminated escape sequence");
        }

        // The last atom on the line has no whitespace after it to flush it.
        if (current.length() > 0) {
            // Handle remaining atom
            String atom = current.toString();
            boolean quoted = wasQuoted || includesEscapePair;
            tokens.add(new Token(atom, quoted));
        }
        return tokens;
    }
}
