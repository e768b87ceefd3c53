/*
 * Declares no members of its own beyond those inherited from ContextElement.
 */
package unnamed;

public interface ExtendedMarker extends ContextElement {
}
