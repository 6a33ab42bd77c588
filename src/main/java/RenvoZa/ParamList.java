package RenvoZa;

import java.util.ArrayList;

/**
 * The ordered parameters of a statement.
 */
public class ParamList extends ArrayList<QueryParam> {
}
