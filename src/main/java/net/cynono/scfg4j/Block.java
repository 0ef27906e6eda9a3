package net.cynono.scfg4j;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A list of directives
 */
@SuppressWarnings("unused")
public class Block {

    /**
     * Must stay modifiable, because the parser appends each parsed directive through
     * getDirectives().
     */
    private List<Directive> directives;

    /**
     * Creates a new block with no directives
     */
    public Block() {
        this.directives = new LinkedList<>();
    }

    /**
     * Creates a new block with a list of directives
     * @param directives The list of directives used for the block
     */
    public Block(List<Directive> directives) {
        // The list is stored as given, not copied, so later changes on either side show in both.
        this.directives = directives;
    }

    /**
     * Returns the list of directives the block has
     * @return The list of directives
     */
    public List<Directive> getDirectives() {
        // Returns the live list, so changes here alter this block directly.
        return this.directives;
    }

    /**
     * Overwrites the list of directives
     * @param directives The new list of directives
     */
    public void setDirectives(List<Directive> directives) {
        this.directives = directives;
    }

    /**
     * Tries to find a directive
     * @param name The name of the directive to search
     * @return An Optional containing the first Directive which matches the given name (case-sensitive)
     */
    public Optional<Directive> getFirstDirectiveMatching(String name) {
        // A null name matches nothing. A directive whose own name is null makes this throw.
        return this.directives.stream()
                .filter(dir -> dir.getName().equals(name))
                .findFirst();
    }

    /**
     * Tries to find all directives with a given name
     * @param name The name of the directives to search
     * @return A list containing all directives which match the given name (case-sensitive)
     */
    public List<Directive> getDirectivesMatching(String name) {
        return this.directives.stream()
                .filter(dir -> dir.getName().equals(name))
                .collect(Collectors.toList());
    }

    /**
     * Converts a block to a representation containing tabs and spaces
     */
    @Override
    public String toString() {
        return this.toStringWithIndentation(0);
    }


    /**
     * The opening brace continues the owning directive's line, and children are indented one level
     * deeper. The closing brace lines up with the owner. For example, at level 1 the children get
     * two tabs and "}" gets one. Negative levels are treated as 0.
     */
    String toStringWithIndentation(int level) {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append('\n');
        for (Directive d : this.directives) {
            sb.append(d.toStringWithIndentation(level + 1));
        }
        sb.append("\t".repeat(Math.max(0, level)));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Converts this blocks into a Config object
     * @return The Config object
     */
    public Config toConfig() {
        // The new Config shares this block's list rather than a copy.
        return new Config(this.directives);
    }

    /**
     * Checks whether this Block equals another object
     * @param o  the reference object with which to compare.
     * @return true if this Block is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Block block = (Block) o;
        // Compares directives in order. A Block never equals a Config holding the same list,
        // because the classes differ.
        return Objects.equals(directives, block.directives);
    }

    /**
     * Returns the hash code of this Block
     * @return The hash code of this Block
     */
    @Override
    public int hashCode() {
        return Objects.hash(directives);
    }
}
