/*
 * Marker interface that types a listener by its result kind; it declares no methods.
 */
package app.ping.exec;

public abstract interface ResultListener<T extends CommandResult> {
}
