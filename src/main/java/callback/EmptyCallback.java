/*
 * Interface with no methods, so implementers provide nothing.
 */
package callback;

public interface EmptyCallback {

}
