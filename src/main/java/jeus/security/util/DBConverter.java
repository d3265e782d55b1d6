package jeus.security.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import jeus.security.impl.atnrep.db.SequenceNumTable;

/**
 * Moves objects between memory and database tables over one JDBC connection. Subclasses say how,
 * callers use load and save.
 */
public abstract class DBConverter {
	protected String vendor;
	protected SequenceNumTable seqNoTable;

	private final String url;
	private final String username;
	private final String password;
	private Connection connection;

	/**
	 * Loads the JDBC driver and opens the connection.
	 */
	public DBConverter(String driver, String url, String username, String password) throws Exception {
		Class.forName(driver);
		this.url = url;
		this.username = username;
		this.password = password;
		connect();
	}

	/**
	 * Opens the connection again when it is closed.
	 */
	protected void connect() throws SQLException {
		if (connection == null || connection.isClosed())
			connection = DriverManager.getConnection(url, username, password);
	}

	protected void close() throws SQLException {
		connection.close();
	}

	/**
	 * Runs the query with the values as its parameters; closing the result set closes the statement.
	 */
	protected ResultSet executeSelectQuery(String query, String[] values) throws SQLException {
		PreparedStatement statement = prepare(query, values);
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	/**
	 * Runs one update with the values as its parameters.
	 */
	protected void executeUpdate(String query, String[] values) throws SQLException {
		try (PreparedStatement statement = prepare(query, values)) {
			statement.executeUpdate();
		}
	}

	private PreparedStatement prepare(String query, String[] values) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(query);
		for (int i = 0; i < values.length; i++)
			statement.setString(i + 1, values[i]);
		return statement;
	}

	/**
	 * Runs each statement in turn: its query first, then the values for its parameters.
	 */
	protected void executeUpdate(List<String[]> statements) throws SQLException {
		for (String[] statement : statements)
			executeUpdate(statement[0], Arrays.copyOfRange(statement, 1, statement.length));
	}

	protected void executeUpdate(String[] queries) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			for (String query : queries)
				statement.executeUpdate(query);
		}
	}

	/**
	 * True when the query runs, so its table is there; false when it fails.
	 */
	protected boolean checkExist(String query, String value) {
		try {
			executeSelectQuery(query, new String[]{value}).close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	protected void createSeqNoTable() throws SQLException {
		executeUpdate(new String[]{seqNoTable.getCreateQuery()});
		executeUpdate(seqNoTable.getInitQuery().toArray(new String[0]));
	}

	protected void create(String[] createQueries, String[] initDataQueries) throws SQLException {
		executeUpdate(createQueries);
		executeUpdate(initDataQueries);
	}

	protected abstract Object fromDBTable() throws Exception;

	protected abstract Object fromDBTable(String contextId) throws Exception;

	protected abstract void toDBTable(Object object) throws Exception;

	public abstract void create() throws Exception;

	public Object load() throws Exception {
		return fromDBTable();
	}

	public Object load(String contextId) throws Exception {
		return fromDBTable(contextId);
	}

	public void save(Object object) throws Exception {
		toDBTable(object);
	}
}
