/*
 * Empty base type for the results that parseOutput returns; CommandTask checks a result's concrete
 * type before using it.
 */
package app.ping.exec;

public abstract class CommandResult {
    public CommandResult() {
    }

}
