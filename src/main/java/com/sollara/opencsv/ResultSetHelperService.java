package com.sollara.opencsv;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

/**
 * Utility class that converts a ResultSet into an array of values that can be
 * feed into a CsvWriter. This is very useful with JDBC as most JDBC drivers
 * provide a ResultSet when querying a database and that data often needs to be
 * converted into a CSV format.
 */
public class ResultSetHelperService {
	private static final String DEFAULT_VALUE = "";

	private boolean booleanAsInteger = false;
	private boolean lowerCaseColumnNames = false;

	private String nullAs;

	private Map<String, String> columnNameMapping;

	ResultSetMetaData metadata;
	int metadataColumnCount;
	int[] metadataColumnTypes;

	private static final String TRUE_VALUE = "true";
	private static final String FALSE_VALUE = "false";
	private static final String ONE_VALUE = "1";
	private static final String ZERO_VALUE = "0";

	/**
	 * Should boolean values be returned as integers. Default is false.
	 * 
	 * @param value
	 */
	public void setBooleanAsInteger(boolean value) {
		booleanAsInteger = value;
	}

	/**
	 * Should column names be returned as lower case. Default is false. If more
	 * than capitalization is needed then use setColumnNameMapping instead.
	 * 
	 * @param value
	 */
	public void setLowerCaseColumnNames(boolean value) {
		lowerCaseColumnNames = value;
	}

	/**
	 * Configure a value to return instead of null. If this value is null the
	 * default of an empty string is returned.
	 * 
	 * @param value
	 */
	public void setNullAs(String value) {
		nullAs = value;
	}

	/**
	 * Set a map to be used to map column names to different names.
	 * 
	 * @param columnNameMapping
	 */
	public void setColumnNameMapping(Map<String, String> columnNameMapping) {
		this.columnNameMapping = columnNameMapping;
	}

	/**
	 * Returns the column names from a ResultSet.
	 * 
	 * @param rs
	 *            ResultSet to get column names from.
	 * @return column names as a String[].
	 * 
	 * @throws SQLException
	 * @see #setLowerCaseColumnNames(boolean)
	 * @see #setColumnNameMapping(Map)
	 */
	public String[] getColumnNames(ResultSet rs) throws SQLException {
		ResultSetMetaData metadata = rs.getMetaData();
		String[] nameArray = new String[metadata.getColumnCount()];
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			// Lower-casing happens before the mapping lookup, so with lowerCaseColumnNames set the
			// mapping keys must be lower case. Names come from the column label, which carries any
			// SQL alias.
			if (lowerCaseColumnNames) {
				nameArray[i] = metadata.getColumnLabel(i + 1).toLowerCase();
			} else {
				nameArray[i] = metadata.getColumnLabel(i + 1);
			}

			if (columnNameMapping != null) {
				String mappedName = columnNameMapping.get(nameArray[i]);
				if (mappedName != null) {
					nameArray[i] = mappedName;
				}
			}
		}
		return nameArray;
	}

	/**
	 * Returns the column values from a ResultSet as a String[].
	 * 
	 * @param rs
	 *            the ResultSet to get the values from.
	 * @return the values of all the columns from a ResultSet as a String[].
	 * @throws IOException
	 * @throws SQLException
	 */
	public String[] getColumnValues(ResultSet rs) throws SQLException, IOException {
		// Metadata is read once and cached on the first row, so an instance must only serve rows
		// of one result set shape. getColumnNames neither fills nor resets this cache.
		if (metadata == null) {

			metadata = rs.getMetaData();

			metadataColumnCount = metadata.getColumnCount();
			// Sized one larger so JDBC's 1-based column index maps directly; slot 0 stays unused.
			metadataColumnTypes = new int[metadataColumnCount + 1];
			for (int i = 1; i <= metadata.getColumnCount(); i++) {
				metadataColumnTypes[i] = metadata.getColumnType(i);
			}
		}

		String[] valueArray = new String[metadataColumnCount];
		for (int i = 1; i <= metadataColumnCount; i++) {
			// the column indexes are adjusted due to the array index starting at 0 vs JDBC index starting at one
			valueArray[i - 1] = getColumnValue(rs, metadataColumnTypes[i], i);
		}

		return valueArray;
	}

	private String getColumnValue(final ResultSet rs, final int colType, final int colIndex)
			throws SQLException, IOException {
		String value;

		switch (colType) {

		case Types.BIT:
		case Types.BOOLEAN:
			value = handleBoolean(rs, colIndex);
			break;

		case Types.CLOB:
			value = handleClob(rs, colIndex);
			break;

		case Types.NCLOB:
			value = handleNClob(rs, colIndex);
			break;

		case Types.BIGINT:
			value = handleBigInt(rs, colIndex);
			break;

		case Types.DATE:
			value = handleDate(rs, colIndex);
			break;

		case Types.TIME:
			value = handleTime(rs, colIndex);
			break;

		case Types.TIMESTAMP:
			value = handleTimestamp(rs, colIndex);
			break;

		case Types.DECIMAL:
		// REAL goes through BigDecimal rather than getFloat.
		case Types.REAL:
		case Types.NUMERIC:
			value = handleBigDecimal(rs, colIndex);
			break;

		case Types.FLOAT:
			value = handleFloat(rs, colIndex);
			break;

		case Types.DOUBLE:
			value = handleDouble(rs, colIndex);
			break;

		case Types.INTEGER:
		case Types.TINYINT:
		case Types.SMALLINT:
			value = handleInt(rs, colIndex);
			break;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			value = handleVarChar(rs, colIndex);
			break;

		case Types.LONGNVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
			value = handleNVarChar(rs, colIndex);

			break;

		default:
			value = handleOther(rs, colIndex);
			break;
		}

		// Every handler returns null for SQL NULL; that null becomes nullAs, or an empty string
		// when nullAs is unset.
		if (value == null) {
			if (nullAs != null) {
				value = nullAs;
			} else {
				value = DEFAULT_VALUE;
			}
		}

		return value;
	}

	private String handleVarChar(final ResultSet rs, final int colIndex) throws SQLException {
		return rs.getString(colIndex);
	}

	private String handleNVarChar(final ResultSet rs, final int colIndex) throws SQLException {
		return rs.getNString(colIndex);
	}

	private String handleInt(final ResultSet rs, final int colIndex) throws SQLException {
		int value = rs.getInt(colIndex);
		// getInt returns 0 for SQL NULL, so wasNull is what keeps NULL from printing as "0"; the
		// double and float handlers rely on the same check.
		return rs.wasNull() ? null : String.valueOf(value);
	}

	private String handleBigInt(final ResultSet rs, final int colIndex) throws SQLException {
		BigDecimal d = rs.getBigDecimal(colIndex);
		// Read as BigDecimal so values beyond long's range survive; toBigInteger drops any
		// fraction, so 12.7 gives "12".
		return d == null ? null : d.toBigInteger().toString();
	}

	private String handleBigDecimal(final ResultSet rs, final int colIndex) throws SQLException {
		BigDecimal d = rs.getBigDecimal(colIndex);
		return d == null ? null : d.toString();
	}

	private String handleDouble(final ResultSet rs, final int colIndex) throws SQLException {
		double value = rs.getDouble(colIndex);
		return rs.wasNull() ? null : String.valueOf(value);
	}

	private String handleFloat(final ResultSet rs, final int colIndex) throws SQLException {
		float value = rs.getFloat(colIndex);
		return rs.wasNull() ? null : String.valueOf(value);
	}

	private String handleBoolean(final ResultSet rs, final int colIndex) throws SQLException {
		boolean value = rs.getBoolean(colIndex);

		if (rs.wasNull()) {
			return null;
		} else {
			// With booleanAsInteger set, true and false become "1" and "0".
			if (booleanAsInteger) {
				return value ? ONE_VALUE : ZERO_VALUE;
			} else {
				return value ? TRUE_VALUE : FALSE_VALUE;
			}
		}
	}

	private String handleDate(final ResultSet rs, final int colIndex) throws SQLException {
		Date date = rs.getDate(colIndex);

		return date != null ? date.toString() : null;
	}

	protected String handleTimestamp(final ResultSet rs, final int colIndex) throws SQLException {
		Timestamp timestamp;

		try {
			timestamp = rs.getTimestamp(colIndex);
		} catch (SQLException e) {
			// A driver error mentioning HOUR_OF_DAY falls back to the column's raw string; any
			// other error propagates.
			if (e.getMessage().contains("HOUR_OF_DAY"))
				return handleVarChar(rs, colIndex);
			else
				throw e;
		}

		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...". Keeping the first 19 characters (10
		// for the date, 1 space, 8 for the time) drops the fractional seconds.
		return timestamp != null ? timestamp.toString().substring(0, 19) : null;
	}

	protected String handleTime(final ResultSet rs, final int colIndex) throws SQLException {
		final Time value = rs.getTime(colIndex);

		return value == null ? null : value.toString();
	}

	protected String handleOther(final ResultSet rs, final int colIndex) throws SQLException {
		final Object value = rs.getObject(colIndex);

		return value == null ? null : value.toString();
	}

	private String handleClob(final ResultSet rs, final int colIndex) throws SQLException, IOException {
		Clob c = rs.getClob(colIndex);
		// Clob positions start at 1, so this reads the whole value as one string.
		return c != null ? c.getSubString(1, (int) c.length()) : null;
	}

	private String handleNClob(final ResultSet rs, final int colIndex) throws SQLException, IOException {
		NClob nc = rs.getNClob(colIndex);
		return nc != null ? nc.getSubString(1, (int) nc.length()) : null;
	}

}
