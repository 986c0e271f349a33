package com.sollara.opencsv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResultSetHelperServiceTest {
	private Connection connection;

	@Before
	public void open() throws SQLException {
		connection = DriverManager.getConnection("jdbc:h2:mem:");
	}

	@After
	public void close() throws SQLException {
		connection.close();
	}

	/**
	 * Advances to the first row so getColumnValues has a current row to read.
	 */
	private ResultSet query(final String sql) throws SQLException {
		ResultSet rs = connection.createStatement().executeQuery(sql);
		rs.next();
		return rs;
	}

	@Test
	public void columnNamesAreLabelsLowerCasedBeforeTheMapping() throws SQLException {
		// H2 upper-cases the unquoted ID label but keeps the quoted Name as written.
		String sql = "SELECT X AS ID, 'a' AS \"Name\" FROM SYSTEM_RANGE(1, 1)";
		ResultSetHelperService service = new ResultSetHelperService();
		assertArrayEquals(new String[] { "ID", "Name" }, service.getColumnNames(query(sql)));

		// Lower-casing runs before the mapping, so "ID" becomes "id" and maps to "key", and the
		// "ID" entry never matches. "name" has no entry and passes through lower-cased.
		service.setLowerCaseColumnNames(true);
		service.setColumnNameMapping(Map.of("id", "key", "ID", "upper"));
		assertArrayEquals(new String[] { "key", "name" }, service.getColumnNames(query(sql)));
	}

	@Test
	public void columnValuesFollowTheTypeRules() throws Exception {
		ResultSet rs = query("SELECT TRUE, CAST(9223372036854775807 AS BIGINT), CAST(12.50 AS DECIMAL(5, 2)),"
				+ " CAST(1e10 AS REAL), CAST(2.25 AS DOUBLE PRECISION), 42, DATE '2024-02-29', TIME '13:45:30',"
				+ " TIMESTAMP '2024-02-29 13:45:30.123', CAST('long text' AS CLOB), 'text',"
				+ " UUID '123e4567-e89b-12d3-a456-426614174000', CAST(NULL AS VARCHAR), CAST(NULL AS INTEGER)");
		// BIGINT keeps all its digits and DECIMAL keeps its scale. REAL prints in exponent form,
		// the timestamp loses its .123 fraction, CLOB is read as text, and by default each SQL
		// NULL becomes an empty string.
		assertArrayEquals(new String[] { "true", "9223372036854775807", "12.50", "1.0E+10", "2.25", "42",
				"2024-02-29", "13:45:30", "2024-02-29 13:45:30", "long text", "text",
				"123e4567-e89b-12d3-a456-426614174000", "", "" }, new ResultSetHelperService().getColumnValues(rs));

		ResultSetHelperService service = new ResultSetHelperService();
		service.setBooleanAsInteger(true);
		service.setNullAs("NULL");
		// Booleans become 1 and 0, and NULL replaces the empty string.
		assertArrayEquals(new String[] { "1", "0", "NULL" },
				service.getColumnValues(query("SELECT TRUE, FALSE, CAST(NULL AS INTEGER)")));
	}

	@Test
	public void timestampErrorFallsBackToTheStringOnlyForHourOfDay() throws Exception {
		String sql = "SELECT TIMESTAMP '2024-03-31 02:30:00'";
		// Every getTimestamp call throws, and a message naming HOUR_OF_DAY makes the service fall
		// back to the column's string form.
		assertArrayEquals(new String[] { "2024-03-31 02:30:00" },
				new ResultSetHelperService().getColumnValues(failingTimestamps(query(sql), "HOUR_OF_DAY: 2 -> 3")));

		ResultSet failing = failingTimestamps(query(sql), "connection lost");
		// Any other message propagates unchanged.
		SQLException e = assertThrows(SQLException.class, () -> new ResultSetHelperService().getColumnValues(failing));
		assertEquals("connection lost", e.getMessage());
	}

	private static ResultSet failingTimestamps(final ResultSet rs, final String message) {
		// Only getTimestamp fails; every other call is forwarded to the real result set.
		return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getTimestamp")) {
						throw new SQLException(message);
					}
					return method.invoke(rs, args);
				});
	}
}
