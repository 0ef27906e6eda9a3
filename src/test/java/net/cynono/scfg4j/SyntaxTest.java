/*
 * Pins down the syntax rules that reading and writing rest on: how words are split, quoted and
 * escaped, where '#' starts a comment, and which braces open or close blocks. Parsing is checked
 * by reading the parameters or names of parsed directives, and writing is checked against an exact
 * expected text plus a round trip through parseString.
 */
package net.cynono.scfg4j;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules of the SCFG syntax that reading and writing rest on.
 */
class SyntaxTest {

    /**
     * Parameters of the first directive only, which is enough for one-line inputs.
     */
    private static List<String> parameters(String line) throws ParseException {
        return Config.parseString(line).getDirectives().get(0).getParameters();
    }

    @Test
    void tokenizesAtomsQuotesAndEscapes() throws ParseException {
        assertEquals(List.of("b", "c"), parameters("a  b\tc"));
        // Inside double quotes a backslash escapes the next character, so \" and \\ yield a quote
        // and a backslash.
        assertEquals(List.of("b c", "d\"e", "f\\g"), parameters("a \"b c\" \"d\\\"e\" \"f\\\\g\""));
        // Inside single quotes a backslash stays literal and a double quote needs no escape.
        assertEquals(List.of("b \\c", "d\"e"), parameters("a 'b \\c' 'd\"e'"));
        assertEquals(List.of("b c", "'d"), parameters("a b\\ c \\'d"));
        // Empty quoted strings become empty parameters rather than being dropped.
        assertEquals(List.of("", "", "x"), parameters("a \"\" '' x"));
    }

    @Test
    void treatsHashAsCommentOnlyBeforeTheFirstToken() throws ParseException {
        // Indented '#' lines are still comments, but after the first token '#b' is an ordinary
        // parameter.
        Config config = Config.parseString("# comment\n\t# indented comment\na #b\n");
        assertEquals(1, config.getDirectives().size());
        assertEquals(List.of("#b"), config.getDirectives().get(0).getParameters());
        assertEquals("#x", Config.parseString("\\#x").getDirectives().get(0).getName());
    }

    @Test
    void opensAndClosesBlocksOnlyWithBareBraces() throws ParseException {
        // A '{' that is not the last word stays a parameter.
        assertEquals(List.of("{", "b"), parameters("a { b"));
        assertEquals(List.of("{"), parameters("a \"{\""));
        assertEquals(List.of("{"), parameters("a \\{"));

        // Only a bare '}' line closes the block: "b }" keeps '}' as a parameter, and a quoted "}"
        // becomes a directive name.
        Directive outer = Config.parseString("a {\n\tb }\n\t\"}\"\n\tc {\n\t}\n}\nd").getDirectives().get(0);
        List<Directive> children = outer.getChild().getDirectives();
        assertEquals(List.of("}"), children.get(0).getParameters());
        assertEquals("}", children.get(1).getName());
        assertTrue(children.get(2).getChild().getDirectives().isEmpty());
        assertEquals(3, children.size());
    }

    @Test
    void writesEscapedWordsAndIndentedBlocks() throws ParseException {
        Block inner = new Block(new ArrayList<>(List.of(new Directive("c", List.of("it's", "it's here")))));
        Block outer = new Block(new ArrayList<>(List.of(new Directive("b", inner), new Directive("empty", new Block()))));
        Config config = new Config(new ArrayList<>(List.of(
                new Directive("#a", List.of("{", "}", "x y", "x\ty", "q\"q", "back\\slash", ""), outer))));

        // One tab per nesting level; words with spaces, tabs or braces are double-quoted; a lone
        // quote or backslash is backslash-escaped instead; an empty child block is written as the
        // bare name with no braces.
        assertEquals("\\#a \"{\" \"}\" \"x y\" \"x\ty\" q\\\"q back\\\\slash \"\" {\n"
                + "\tb {\n"
                + "\t\tc it\\'s \"it's here\"\n"
                + "\t}\n"
                + "\tempty\n"
                + "}\n", config.toString());
        assertEquals(config, Config.parseString(config.toString()));
    }
}
