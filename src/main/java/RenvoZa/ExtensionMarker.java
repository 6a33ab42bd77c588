/*
 * Marker interface that adds no members beyond those inherited from Marker.
 */
package RenvoZa;

public interface ExtensionMarker extends Marker {
}
