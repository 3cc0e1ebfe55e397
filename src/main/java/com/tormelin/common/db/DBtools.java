package com.tormelin.common.db;

public class DBtools {
	/**
	 * Escapes single quotes for use inside an SQL string literal.
	 * @param value java.lang.String
	 * @return the escaped value, or an empty string when value is null
	 */
	public static String dbStringChecker(String value) {
		if (value == null) return "";
		// Single quote is not a regex metacharacter, so O'Neil becomes O''Neil.
		if (value.indexOf("\'") >= 0 ) value = value.replaceAll("\'", "\'\'");
		return value;
	}
	

}
