/*
 * Tests whether a value consists only of digits, returning a caller-chosen pass or fail string.
 */
package RenvoZa;

public class NumericCheckFunction extends BaseFunction implements FunctionDef {

	@Override
	public String evaluate(String value, String[] args) throws RealDbException {
		
		String pass = (args != null && args.length > 0) ? args[0] : "true";
		String fail = (args != null && args.length > 1) ? args[1] : "false";
		if(StringUtils.isBlank(value)) {
			return fail;
		}
		
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Signs and decimal points fail, so "-12" and "1.5" both return fail.
			if (!Character.isDigit(c)) {
				return fail;
			}
		}
		return pass;
	}

}
