/*
 * For int and boolean base fields, a non-null alias overrides the base value. For string fields
 * the base value wins, and aliases only fill a null. foldAliases must run over the complete list
 * before lookups read it. It casts every item, so any other element type throws
 * ClassCastException.
 */
package RenvoZa;

import java.util.List;

/**
 * One entry of a provider's data type list. The providers' lists set the same fields under other
 * names (the alias fields below); foldAliases moves them into the base fields once the list is
 * built, so that findDataType, buildTypeParams and sys_datatypes read every provider's list.
 */
public class DataTypeInfo {
    public String typeName;

    public int sqlType;

    public int maxSize;

    public String createFormat;

    public String createParams;

    public String localTypeName;

    public boolean fixedLength;

    public boolean fixedPrecision;

    public String maximumScale;

    public String minimumScale;

    public String[] aliases;

    public int baseType;

    public Integer dataType;

    public Integer dataTypeCode;

    public Integer precision;

    public Integer maxPrecision;

    public String createPrefix;

    public String createSuffix;

    public String createParam;

    public String createParamNames;

    public String localName;

    public String sourceTypeName;

    public String javaTypeName;

    public Boolean fixedSize;

    public Boolean caseSensitive;

    public Boolean nullable;

    public Boolean useForWrite;

    public Boolean sizeOptional;

    public Boolean searchable;

    public String defaultPrecision;

    public String maxScale;

    public String defaultScale;

    public String minScale;

    public Integer alternateSqlType;

    public Integer nativeTypeCode;

    public static void foldAliases(List types) {
        for (Object item : types) {
            ((DataTypeInfo) item).foldAliases();
        }
    }

    private void foldAliases() {
        // dataType 12 with dataTypeCode 4 gives sqlType 12. If both are null, sqlType keeps its
        // value.
        this.sqlType = first(this.sqlType, this.dataType, this.dataTypeCode);
        this.maxSize = first(this.maxSize, this.precision, this.maxPrecision);
        this.baseType = first(this.baseType, this.alternateSqlType, this.nativeTypeCode);
        this.createFormat = first(this.createFormat, this.createPrefix);
        // A list that names the parameters separately keeps the format in createParams.
        if (this.createFormat == null && (this.createParamNames != null || this.createParams != null)) {
            // createParams "(%s)" with createParamNames "n" become createFormat "(%s)" and
            // createParams "n". If createParamNames is null, createParams becomes null here and
            // the next line fills it from the suffix or param aliases.
            this.createFormat = this.createParams;
            this.createParams = this.createParamNames;
        }
        this.createParams = first(this.createParams, this.createSuffix, this.createParam);
        this.localTypeName = first(this.localTypeName, this.localName, this.sourceTypeName, this.javaTypeName);
        // The first non-null of fixedSize, caseSensitive and nullable is used. A list that sets
        // only nullable true therefore makes fixedLength true.
        this.fixedLength = first(this.fixedLength, this.fixedSize, this.caseSensitive, this.nullable);
        this.fixedPrecision = first(this.fixedPrecision, this.useForWrite, this.sizeOptional, this.searchable);
        this.maximumScale = first(this.maximumScale, this.defaultPrecision, this.maxScale);
        this.minimumScale = first(this.minimumScale, this.defaultScale, this.minScale);
    }

    /**
     * Returns a, else b, else the current value.
     */
    private static int first(int value, Integer a, Integer b) {
        return a != null ? a : b != null ? b : value;
    }

    /**
     * The first non-null alias wins; the primitive value is kept only when every alias is null.
     */
    private static boolean first(boolean value, Boolean... aliases) {
        for (Boolean alias : aliases) {
            if (alias != null) {
                return alias;
            }
        }
        return value;
    }

    /**
     * A null value is filled from the first non-null alias. A non-null value is never replaced.
     */
    private static String first(String value, String... aliases) {
        for (int i = 0; value == null && i < aliases.length; i++) {
            value = aliases[i];
        }
        return value;
    }
}
