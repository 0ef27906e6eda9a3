package net.cynono.scfg4j;

import java.util.List;
import java.util.Objects;

/**
 * A directive is part of a scfg file's configuration.<br>
 * It starts with a name and an optional block (child) and contains optional parameters.
 */
@SuppressWarnings("unused")
public class Directive {

    private String name;
    private List<String> parameters;
    /**
     * toStringWithIndentation reads child's directives, so child must be non-null. Constructors
     * without a child use an empty Block.
     */
    private Block child;

    /**
     * Creates a new directive
     * @param name The name of the directive
     * @param parameters The parameters the directive takes
     * @param child The child block configuring the directive
     * @see Directive#Directive(String, List) Directive, if there is no child configuring the block
     */
    public Directive(String name, List<String> parameters, Block child) {
        this.name = name;
        this.parameters = parameters;
        this.child = child;
    }

    /**
     * Creates a new directive
     * @param name The name of the directive
     * @param parameters The parameters the directive takes
     * @see Directive#Directive(String, List, Block) Directive, if it has a child block configuring it
     */
    public Directive(String name, List<String> parameters) {
        this(name, parameters, new Block());
    }

    /**
     * Creates a new directive
     * @param name The name of the directive
     * @param child The child block configuring the directive
     */
    public Directive(String name, Block child) {
        // List.of() is unmodifiable, so parameters from this constructor can only be changed
        // through setParameters.
        this(name, List.of(), child);
    }

    /**
     * Creates a new directive with a name
     * @param name The name of the directive
     */
    public Directive(String name) {
        this(name, List.of());
    }

    /**
     * Returns the name of this directive
     * @return The name of this directive
     */
    public String getName() {
        return this.name;
    }

    /**
     * Overwrites the name of the directive
     * @param name The new name for the directive
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the parameters of the directive
     * @return The parameters of the directive
     */
    public List<String> getParameters() {
        return this.parameters;
    }

    /**
     * Overwrites the parameters of the directive
     * @param parameters The new parameter list
     */
    public void setParameters(List<String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns the child the directive points to
     * @return The child the directive points to
     */
    public Block getChild() {
        return this.child;
    }

    /**
     * Overwrites the child of the directive
     * @param child The new child of the directive
     */
    public void setChild(Block child) {
        this.child = child;
    }

    /**
     * Checks whether a directive has a set of parameters
     * @param params The parameters to check
     * @return true, iff the directive contains all of the given parameters (case-sensitive).
     */
    public boolean hasParameters(String... params) {
        // An empty argument list returns true. Order and duplicates in params are ignored.
        for (var p : params) {
            if (!this.parameters.contains(p)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return this.toStringWithIndentation(0);
    }

    /**
     * Each directive produces one line ending in '\n', plus its child block if that block is
     * non-empty.
     */
    String toStringWithIndentation(int level) {
        StringBuilder sb = new StringBuilder();
        sb.append("\t".repeat(Math.max(0, level))).append(escape(this.name, true));
        for (String p : this.parameters) {
            sb.append(" ").append(escape(p, false));
        }
        // An empty child is omitted, so an empty block and no block serialize the same way. Both
        // parse back to an empty Block.
        if (!this.child.getDirectives().isEmpty()) {
            sb.append(" ").append(this.child.toStringWithIndentation(level));
        }
        sb.append('\n');
        return sb.toString();
    }

    private static String escape(String word, boolean isName) {
        // An empty word would vanish from the output, so it is written as "".
        if (word.isEmpty()) {
            return "\"\"";
        }
        // Quoted so that parsing the output back reads them as plain text, not as block braces.
        if (word.equals("{") || word.equals("}")) {
            return "\"" + word + "\"";
        }

        // Replace backslashes (\) with double backslashes (\\) and double quotes (") with escaped double quotes (\").
        // Note the order: First handle backslashes, then escape the quotes.
        // Otherwise, we get escaped twice.
        // E.g.
        // <name>" ...</name> -> <name>\" ...</name> -> <name>\\" ...</name>
        // instead of
        // <name>" ...</name> -> <name>\" ...</name>
        word = word.replace("\\", "\\\\");
        word = word.replace("\"", "\\\"");

        // The parser treats '#' as a comment only before the first token, so only names need this
        // escape.
        if (isName && word.startsWith("#")) {
            // Names starting with "#" would be considered a comment
            word = "\\" + word;
        }
        // Inside double quotes, single quotes need no escape. For example, a"b c becomes "a\"b c"
        // in quotes.
        if (word.contains(" ") || word.contains("\t")) {
            // Handle strings containing whitespace
            // Just treat it as a quoted string
            word = "\"" + word + "\"";
        } else {
            // Simply escape all single quotes (')
            word = word.replace("'", "\\'");
        }
        return word;
    }

    /**
     * Checks whether this directive is equal to another object
     * @param o  The reference object with which to compare.
     * @return true if this directive is the same as the obj argument; false otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Directive directive = (Directive) o;
        return Objects.equals(name, directive.name) && Objects.equals(parameters, directive.parameters) && Objects.equals(child, directive.child);
    }

    /**
     * Returns the hash code of this directive
     * @return The hash code of this directive
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, parameters, child);
    }
}
