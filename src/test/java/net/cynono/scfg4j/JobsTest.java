/*
 * Checks each public job of the library end to end: parsing a string or a file into a Config,
 * reporting malformed input as a ParseException whose message names a line, looking up directives
 * by name, and writing a tree back as text. Most checks compare a parsed Config for equality
 * against a tree built by hand from Directive and Block constructors.
 */
package net.cynono.scfg4j;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One test for each job the library offers a caller.
 */
class JobsTest {

    /**
     * One directive with two parameters and a one-directive child block, then a bare directive;
     * expected() builds the same tree directly.
     */
    private static final String TEXT = "server a.example 443 {\n\tlisten 80\n}\nlog\n";

    private static Config expected() {
        Block child = new Block(new ArrayList<>(List.of(new Directive("listen", List.of("80")))));
        return new Config(new ArrayList<>(List.of(
                new Directive("server", List.of("a.example", "443"), child),
                new Directive("log"))));
    }

    @Test
    void parsesString() throws ParseException {
        assertEquals(expected(), Config.parseString(TEXT));
        // CRLF line endings must give the same tree as LF.
        assertEquals(expected(), Config.parseString(TEXT.replace("\n", "\r\n")));
    }

    @Test
    void parsesFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("test.scfg");
        Files.writeString(file, TEXT);
        assertEquals(expected(), Config.parseFile(file.toFile()));
        // A missing file is reported as FileNotFoundException, not as ParseException.
        assertThrows(FileNotFoundException.class, () -> Config.parseFile(new File(dir.toFile(), "missing.scfg")));
    }

    @Test
    void reportsMalformedInputWithItsLine() {
        assertParseError("Line 1: unterminated block", "a {\n\tb");
        assertParseError("Line 2: unterminated block", "x\na {\n\tb {\n\t}");
        assertParseError("Line 2: unexpected '}'", "a\n}");
        // A stray closing brace is reported on its own line, here the fifth.
        assertParseError("Line 5: unexpected '}'", "a {\n\tb {\n\t}\n}\n}");
        assertParseError("Line 1: missing name", "{\n}");
        assertParseError("Line 2: unterminated quoted string", "a\nb \"c");
        assertParseError("Line 1: unterminated quoted string", "a 'b");
        assertParseError("Line 1: unterminated escape sequence", "a b\\");
        // Bare and quoted text may not be joined into one word, in either order.
        assertParseError("Line 1: quoted string not allowed after atom", "a b\"c\"");
        assertParseError("Line 1: atom not allowed after quoted string", "a \"b\"c");
        // Empty lines at the start count too.
        assertParseError("Line 3: unexpected '}'", "\n\n}\n");
        assertParseError("Line 2: missing name", "\n{\n}");
        // CRLF counts as a single line break when numbering lines.
        assertParseError("Line 3: unexpected '}'", "\r\n\r\n}\r\n");
    }

    private static void assertParseError(String message, String input) {
        assertEquals(message, assertThrows(ParseException.class, () -> Config.parseString(input)).getMessage());
    }

    @Test
    void looksUpDirectivesByName() throws ParseException {
        Config config = Config.parseString("user alice admin\nuser bob\nuser carol admin\n");
        Optional<Directive> first = config.getFirstDirectiveMatching("user");
        assertTrue(first.isPresent());
        // This passes even though the arguments are in a different order from the stored
        // parameters "alice admin", and the next check fails because bob is absent.
        assertTrue(first.get().hasParameters("admin", "alice"));
        assertFalse(first.get().hasParameters("alice", "bob"));
        assertEquals(List.of("bob"), config.getDirectivesMatching("user").get(1).getParameters());
        assertEquals(3, config.getDirectivesMatching("user").size());
        // Name lookup is case sensitive.
        assertTrue(config.getFirstDirectiveMatching("User").isEmpty());
        assertTrue(config.getDirectivesMatching("group").isEmpty());
    }

    @Test
    void writesTreeBuiltInCodeAsTextThatParsesBackEqual() throws ParseException {
        Block tls = new Block();
        tls.getDirectives().add(new Directive("cert", List.of("my cert.pem")));
        Directive server = new Directive("server", tls);
        // A "{" parameter must be written quoted or escaped, or reading it back would open a
        // block.
        server.setParameters(List.of("a.example", "{"));
        Block root = new Block(new ArrayList<>(List.of(server)));
        // A name starting with '#' and an empty parameter must be escaped or quoted on output, or
        // they would be read back as a comment and dropped.
        root.getDirectives().add(new Directive("# not a comment", List.of("")));
        Config config = root.toConfig();

        Config parsed = Config.parseString(config.toString());
        assertEquals(config, parsed);

        parsed.getDirectives().get(0).setName("host");
        // A child directive named "}" must also survive writing and reading back after the tree is
        // changed through its setters.
        parsed.getDirectives().get(1).setChild(new Block(new ArrayList<>(List.of(new Directive("}")))));
        assertEquals(parsed, Config.parseString(parsed.toString()));
    }
}
