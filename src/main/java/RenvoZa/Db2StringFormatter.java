package RenvoZa;

/**
 * Formats string values; empty input gives an empty string.
 */
public class Db2StringFormatter extends FormatterBase implements ValueFormatter {
  @Override
  public String format(String rawValue, String[] flags) throws RealDbException {
    // Null and empty input both give "", so callers cannot tell the two apart.
    if (StringUtils.isNullOrEmpty(rawValue)) {
      return "";
    }
    // Non-empty values are escaped; the flags are ignored.
    return StringUtils.escapeValue(rawValue);
  }
}
