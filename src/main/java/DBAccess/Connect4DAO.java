/*
 * Stores and reads Connect 4 players and rounds in one SQLite file, and can dump both to a UTF-8
 * text file. Each public method opens its own connection through SqliteConnection.connectSqlite
 * and closes it with try-with-resources, so no connection is shared between calls. Every
 * SQLException or IOException is rethrown as Connect4DAOException with the operation name and the
 * player's nickname or the round's timestamp. createDatabaseTablesIfNoExist must run before the
 * other methods can find the player and round tables. Players are stored whole by insertPlayer and
 * changed one column at a time by the update methods, matched on nickName.
 */
package DBAccess;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import model.Player;
import model.Round;

public class Connect4DAO {

	/**
	 * Relative path handed unchanged to the SQLite JDBC URL, so the file is looked up in the
	 * process working directory and created there if absent.
	 */
	private String dbFilePath;	

	/**
	 * Constructor with default path to the database file.
	 * 
	 * @throws Connect4DAOException
	 */
	public Connect4DAO() throws Connect4DAOException {
		// this is the name of the DB file.
		dbFilePath = "connect4.db";

	}

	/**
	 * Creates database tables in a simple SQLite database
	 * 
	 * @throws Connect4DAOException
	 */
	public void createDatabaseTablesIfNoExist() throws Connect4DAOException {
		// Both statements use IF NOT EXISTS, so calling this on an existing database changes
		// nothing.
		try {
			createPlayerTable();
			createRoundTable();
		} catch (SQLException ex) {
			throw new Connect4DAOException("Connect 4. DAO: error connecting database with path:  " + dbFilePath + "\n"
					+ ex.getMessage());
		}
	}

	/**
	 * Create the table of Player in a simple SQLite database
	 * 
	 * @throws SQLException
	 */
	private void createPlayerTable() throws SQLException {

		Connection connection = SqliteConnection.connectSqlite(this.dbFilePath);

		// nickName is the primary key, so a second insert with the same nickname fails and reaches
		// insertPlayer's SQLException handler; WITHOUT ROWID stores rows ordered by that key,
		// which SQLite only allows when a primary key is declared.
		String sql = "CREATE TABLE IF NOT EXISTS player (" + "nickName\tTEXT,"
				+ "password\tTEXT,"
				+ "email         TEXT,"
				+ "birthDate\tTEXT," // In ISO 8601. Example: "2023-01-13"
				+ "avatar\tBLOB,"+ // The avatar image
				"points \tINTEGER," + "PRIMARY KEY(nickName)" + ") WITHOUT ROWID;";

		try (connection) {
			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.executeUpdate();
		}

	}

	/**
	 * Create the table of Round in a simple SQLite database
	 * 
	 * @throws SQLException
	 */
	private void createRoundTable() throws SQLException {

		Connection connection = SqliteConnection.connectSqlite(this.dbFilePath);

		// winner and loser hold player nicknames; timeStamp holds LocalDateTime.toString() text
		// that getRoundsDB parses back.
		String sql = "CREATE TABLE IF NOT EXISTS round ("
				+ "winner\tTEXT,"
				+ "loser\tTEXT,"
				+ "timeStamp TEXT,"
				+ "FOREIGN KEY(winner)"
				+ "REFERENCES player (nickName )"
				+ "\t  ON UPDATE CASCADE"
				+ "\t  ON DELETE CASCADE,"
				+ "\tFOREIGN KEY(loser)"
				+ " \tREFERENCES player ( nickName)"
				+ "   ON UPDATE CASCADE"
				+ "   ON DELETE CASCADE" + ");";

		try (connection) {
			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.executeUpdate();
		}

	}

	/**
	 * Insert a new player in the player table
	 * 
	 * @param player to insert
	 * @throws Connect4DAOException
	 * 
	 */
	public boolean insertPlayer(Player player) throws Connect4DAOException {


		int rowCount;
		Connection connection;
		String sql;
		// Connecting is done in its own try so a failure to open the file gets a message pointing
		// at the path rather than at the player.
		try {
			connection = SqliteConnection.connectSqlite(this.dbFilePath);

			sql = "INSERT INTO player(nickName,password, email, birthDate, avatar, points) VALUES(?,?,?,?,?,?)";
		} catch (SQLException e) {
			throw new Connect4DAOException("Connect 4. DAO: error connecting database with path:  " + dbFilePath
					+ "\nCheck if the file exists." + e.getMessage());
		}
		// Uses the already opened connection as the resource, so it is closed on every exit from
		// this block, including the exception paths.
		try (connection) {

			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, player.getNickName());
			pstmt.setString(2, player.getPassword());
			pstmt.setString(3, player.getEmail());
			pstmt.setString(4, player.getBirthdate().toString());// Converting Birthdate to String
			// With no avatar the stream stays empty and a zero-length BLOB is stored instead of
			// NULL.
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			if (player.getAvatar() != null) {
				ImageIO.write(SwingFXUtils.fromFXImage(player.getAvatar(), null), "png", byteOutput);
			}

			pstmt.setBytes(5, byteOutput.toByteArray());

			pstmt.setInt(6, player.getPoints()); // Points is of type int.

			rowCount = pstmt.executeUpdate();
			// The in-memory flag is set only when a row was actually written, keeping it in step
			// with the database.
			if (rowCount > 0) {
				player.setInsertedDB(true);
			}
		} catch (IOException ex) {
			throw new Connect4DAOException(
					"Connect 4. DAO: insert player " + player.getNickName() + " error \n" + ex.getMessage());

		} catch (SQLException ex) {
			throw new Connect4DAOException(
					"Connect 4. DAO: insert player " + player.getNickName() + " error\n " + ex.getMessage());
		}

		// Reached only without an exception, so false here means executeUpdate reported zero rows.
		return rowCount > 0;

	}

	/**
	 * Modifies the password of an already player
	 * 
	 * @param player to modify
	 * @return boolean result
	 * @throws Connect4DAOException
	 */
	public boolean updatePasswordPlayer(Player player) throws Connect4DAOException {

		try (Connection connection = SqliteConnection.connectSqlite(this.dbFilePath)) {

			// Matches on nickname only, so the result is false when no player with that nickname
			// is stored; the other update methods follow the same pattern for their column.
			String sql = "UPDATE player SET password = ?" + "WHERE nickname = ?";
			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, player.getPassword());
			pstmt.setString(2, player.getNickName());
			int rowCount = pstmt.executeUpdate();
			return rowCount > 0;
		} catch (SQLException ex) {
			throw new Connect4DAOException("Connect 4. DAO: updatePasswordPlayer " + player.getNickName() + " error \n"
					+ ex.getMessage());
		}

	}

	public boolean updateEmailPlayer(Player player) throws Connect4DAOException {
		try (Connection connection = SqliteConnection.connectSqlite(this.dbFilePath)) {

			String sql = "UPDATE player SET email = ?" + "WHERE nickname = ?";
			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, player.getEmail());
			pstmt.setString(2, player.getNickName());
			int rowCount = pstmt.executeUpdate();
			return rowCount > 0;
		} catch (SQLException ex) {
			throw new Connect4DAOException("Connect 4. DAO: updateEmailPlayer " + player.getNickName() + " error \n"
					+ ex.getMessage());
		}
	}

	public boolean updateBirthDatePlayer(Player player) throws Connect4DAOException {
		try (Connection connection = SqliteConnection.connectSqlite(this.dbFilePath)) {

			String sql = "UPDATE player SET birthDate = ?" + "WHERE nickname = ?";
			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, player.getBirthdate().toString());
			pstmt.setString(2, player.getNickName());
			int rowCount = pstmt.executeUpdate();
			return rowCount > 0;
		} catch (SQLException ex) {
			throw new Connect4DAOException("Connect 4. DAO: updateBirthDatePlayer " + player.getNickName() + " error \n"
					+ ex.getMessage());
		}
	}

	public boolean updateAvatarPlayer(Player player) throws Connect4DAOException {
		try (Connection connection = SqliteConnection.connectSqlite(this.dbFilePath)) {

			String sql = "UPDATE player SET avatar = ?" + "WHERE nickname = ?";
			PreparedStatement pstmt = connection.prepareStatement(sql);
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			// Re-encodes the current avatar to PNG bytes, the same format insertPlayer stores,
			// which the Image constructor in buildPlayerFromResultSet reads back.
			ImageIO.write(SwingFXUtils.fromFXImage(player.getAvatar(), null), "png", byteOutput);
			pstmt.setBytes(1, byteOutput.toByteArray());
			pstmt.setString(2, player.getNickName());
			int rowCount = pstmt.executeUpdate();
			return rowCount > 0;
		} catch (SQLException ex) {
			throw new Connect4DAOException("Connect 4. DAO: updateAvatarPlayer " + player.getNickName() + " error \n"
					+ ex.getMessage());
		} catch (IOException ex) {
			throw new Connect4DAOException("Connect 4. DAO: updateAvatarPlayer " + player.getNickName() + " error \n"
					+ ex.getMessage());
		}
	}

	public boolean updatePointsPlayer(Player player) throws Connect4DAOException {

		try (Connection connection = SqliteConnection.connectSqlite(this.dbFilePath)) {

			String sql = "UPDATE player SET points = ?" + "WHERE nickname = ?";
			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.setInt(1, player.getPoints());
			pstmt.setString(2, player.getNickName());
			int rowCount = pstmt.executeUpdate();
			return rowCount > 0;
		} catch (SQLException ex) {
			throw new Connect4DAOException("Connect 4. DAO: updatePointsPlayer " + player.getNickName() + " error \n"
					+ ex.getMessage());
		}
	}

	private Player buildPlayerFromResultSet(ResultSet resultSet) throws SQLException {

		// Reads the columns of the row the cursor is on, so callers must have called next() and
		// got true first.
		InputStream inputStream = resultSet.getBinaryStream("avatar");
		Image avatar = new Image(inputStream);
		// Expects the ISO year-month-day text written by LocalDate.toString() in insertPlayer or
		// updateBirthDatePlayer; any other format throws DateTimeParseException, which is not
		// caught here.
		LocalDate birthdate = LocalDate.parse(resultSet.getString("birthDate"));

		Player player = new Player(resultSet.getString("nickName"), resultSet.getString("email"),
				resultSet.getString("password"), avatar, // I get the image
				birthdate, resultSet.getInt("points"));
		// Marks the object as coming from the database, matching what insertPlayer sets after a
		// successful insert.
		player.setInsertedDB(true);
		return player;
	}

	public HashMap<String, Player> getPlayersDB() throws Connect4DAOException {

		HashMap<String, Player> players = new HashMap<>();
		String sql = "SELECT * FROM player";

		try (Connection connection = SqliteConnection.connectSqlite(this.dbFilePath)) {

			PreparedStatement pstmt = connection.prepareStatement(sql);
			ResultSet resultSet = pstmt.executeQuery();
			while (resultSet.next()) {
				// Keyed by nickName, the primary key, so each stored player gets its own map
				// entry.
				players.put(resultSet.getString("nickName"), buildPlayerFromResultSet(resultSet));

			}
			return players;
		} catch (SQLException ex) {
			throw new Connect4DAOException(
					"Connect 4. DAO: getPlayersDB error." + " No players retrieve from DB\n" + ex.getMessage());
		}
	}

	public Player getPlayerDB(String ninckname) throws Connect4DAOException {

		Player player = null;
		String sql = "SELECT * FROM player" + " WHERE nickName=?";

		try (Connection connection = SqliteConnection.connectSqlite(this.dbFilePath)) {

			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, ninckname);
			ResultSet resultSet = pstmt.executeQuery();
			// At most one row can match the primary key; if none matches, player stays null and
			// null is returned.
			while (resultSet.next()) {
				player = buildPlayerFromResultSet(resultSet);

			}
			return player;
		} catch (SQLException ex) {
			throw new Connect4DAOException(
					"Connect 4. DAO: getPlayerDB error." + " No player retrieve from DB\n" + ex.getMessage());
		}
	}

	/**
	 * Checks if a player exists in the database
	 * @param nickName of the player
	 * @return boolean value. True if exists.
	 * @throws Connect4DAOException
	 */
	public Boolean existsPlayerDB(String nickName) throws Connect4DAOException {
		// count(*) always yields exactly one row, so exists is false only when the count is zero.
		String sql = "SELECT count(*) as count FROM player WHERE nickname =?";
		try (Connection connection = SqliteConnection.connectSqlite(this.dbFilePath)) {
			Boolean exists = false;

			PreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, nickName);
			ResultSet resultSet = pstmt.executeQuery();

			while (resultSet.next()) {
				 exists = resultSet.getInt("count") > 0;

			}
			return exists;
		} catch (SQLException ex) {
			throw new Connect4DAOException(
					"Connect 4. DAO: existsPlayerDB error. \n Original exception: " + ex.getMessage());
		}

	}
	
	/**
	 * Inserts one round in the database
	 * @param round
	 * @return true if the round is inserted in the database
	 * @throws Connect4DAOException
	 */
	public Boolean insertRound(Round round) throws Connect4DAOException{
		
		// Both players must already be stored; otherwise false is returned without opening a
		// connection, and each existsPlayerDB call uses its own connection.
		if (existsPlayerDB(round.getWinner().getNickName()) && existsPlayerDB(round.getLoser().getNickName())) {
			Connection connection;
			String sql;
			try {
				connection = SqliteConnection.connectSqlite(this.dbFilePath);
				sql = "INSERT INTO round(timeStamp,winner, loser) VALUES(?,?,?)";
			} catch (SQLException e) {
				throw new Connect4DAOException("Connect 4. DAO: error connecting database with path:  " + dbFilePath
						+ "\nCheck if the file exists.\n " + e.getMessage());
			}
			try (connection) {

				PreparedStatement pstmt = connection.prepareStatement(sql);
				// LocalDateTime.toString() writes the date, a T and the time, which
				// LocalDateTime.parse in getRoundsDB reads back.
				pstmt.setString(1, round.getTimeStamp().toString());// Converting TimeStamp to String
				pstmt.setString(2, round.getWinner().getNickName());
				pstmt.setString(3, round.getLoser().getNickName());
				int rowCount = pstmt.executeUpdate();
				return rowCount > 0;

			} catch (SQLException ex) {
				throw new Connect4DAOException(
						"Connect 4. DAO: insert round " + round.getTimeStamp().toString() + " error. \n" + ex.getMessage());
			}
		}

		else {
			return false;
		}
		
	}
	
	public ArrayList<Round> getRoundsDB() throws Connect4DAOException{
		
		ArrayList<Round> rounds=new ArrayList<>();
		
		String sql = "SELECT * FROM round";

		try (Connection connection = SqliteConnection.connectSqlite(this.dbFilePath)) {

			PreparedStatement pstmt = connection.prepareStatement(sql);
			ResultSet resultSet = pstmt.executeQuery();
			while (resultSet.next()) {
				
				// Each lookup opens a second connection while this one is still open, so a round
				// needs two extra queries; a nickname with no player row gives a null player in
				// the Round.
				Player winner=getPlayerDB(resultSet.getString("winner"));
				Player loser= getPlayerDB(resultSet.getString("loser"));
				// Parses the text stored by insertRound; a value in another format throws
				// DateTimeParseException, which is not converted to Connect4DAOException.
				LocalDateTime timeStamp = LocalDateTime.parse(resultSet.getString("timeStamp"));
				rounds.add(new Round(timeStamp, winner, loser));			

			}
			return rounds;
		} catch (SQLException ex) {
			throw new Connect4DAOException(
					"Connect 4. DAO: getRoundsDB error." + " No rounds retrieve from DB\n" + ex.getMessage());
		}
		
	}
	
	
	/**
	 * Removes all data from player and round tables
	 * @throws Connect4DAOException
	 */
	public void  removeAllData() throws Connect4DAOException {

		// Both deletes share one connection and run in sequence; an exception from the first skips
		// the second.
		try (Connection connection= SqliteConnection.connectSqlite(dbFilePath)) {
			PreparedStatement pstmt= connection.prepareStatement("DELETE FROM player");
			pstmt.executeUpdate();
			pstmt= connection.prepareStatement("DELETE FROM round");			
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			throw new Connect4DAOException(
					"Connect 4. DAO: removeAllData error. B\n"+ ex.getMessage());
		}
	

}
	/**
	 * Write information of players and rounds in a plain text file in UTF-8
	 * @param filePath
	 * @throws IOException
	 * @throws Connect4DAOException
	 */
	public void toTextFile(String filePath) throws IOException, Connect4DAOException {
		//Without BOM
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
		// The writer is created before the try, so a bad path fails with FileNotFoundException
		// before any database access; once inside, the writer is closed even if a DAO call throws.
		try (writer) {
			HashMap<String,Player> playersDB=getPlayersDB(); 
			ArrayList<Round> roundsDB=getRoundsDB();
			writer.write("===================\n"); 
			writer.write(" PLAYERS IN DB \n");
			writer.write("===================\n");
			// Players come out in HashMap iteration order, which is not sorted by nickname; rounds
			// follow in the order getRoundsDB returned them.
			for (Player player : playersDB.values()) {
				writer.write(player.toString()+"\n");
			}
			writer.write("===================\n"); 
			writer.write(" ROUNDS IN DB \n");
			for (Round round: roundsDB) {
				writer.write(round.toString()+"\n");
			}
		}
		
	}
	
}
