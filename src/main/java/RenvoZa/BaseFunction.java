package RenvoZa;

/**
 * Base of the string functions.
 */
public abstract class BaseFunction implements FunctionDef {
}
