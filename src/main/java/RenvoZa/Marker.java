package RenvoZa;

/**
 * A type that tags implementations.
 */
public interface Marker {
}
