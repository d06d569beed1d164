package DBAccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.sqlite.JDBC;

public class SqliteConnection {

    /**
     * This method connects with the database passed as a parameter. If the file
     * passed as a parameter does not exist it is created in that path
     *
     * @param database_file_path the path to the database file
     * @return A Connection object with the connection to the database if creates
     * @throws SQLException
     */
    public static Connection connectSqlite(String database_file_path) throws SQLException {

	Connection connection = null;
	try {
	    // Registers the sqlite-jdbc driver explicitly so that getConnection can resolve the
	    // jdbc:sqlite: URL.
	    DriverManager.registerDriver(new JDBC());
	    // For example, "connect4.db" becomes jdbc:sqlite:connect4.db.
	    String url = "jdbc:sqlite:" + database_file_path;
	    connection = DriverManager.getConnection(url);

	    if (connection.isClosed()){
	        System.out.println("Connection to SQLite doesn`t been established, it is closed.");
	    }

	    return connection;

	} catch (SQLException ex) {
            System.out.println("CONNECT4. Error connecting database.");
            System.out.println(ex.getMessage());
	    throw ex;
        }catch(Exception ex) {
            System.out.println("CONNECT4. Error connecting database.");
            System.out.println(ex.getMessage());
	    throw ex;
        }
        
    }

}
