/**
 * Exports the package holding the config parser, block, directive and exception classes to other
 * modules.
 */
module net.cynono.scfg4j {
    exports net.cynono.scfg4j;
}
