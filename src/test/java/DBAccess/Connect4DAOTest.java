/*
 * Tests Connect4DAO against the database file connect4.db in the working directory. Before each
 * test, setUp creates the tables if needed and empties them with removeAllData, so every test
 * starts with no players or rounds. Each test writes through the DAO and reads back through its
 * getters. The shared fixtures are ana, who has a small avatar with one marked pixel so images can
 * be checked pixel by pixel, and zoe, whose nick name has a non-ASCII letter so text encoding is
 * exercised.
 */
package DBAccess;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.Player;
import model.Round;

class Connect4DAOTest {

	private Connect4DAO dao;
	private final WritableImage avatar = new WritableImage(3, 2);
	private final Player ana = new Player("ana", "ana@mail.com", "secret", avatar, LocalDate.of(2000, 5, 17), 10);
	private final Player zoe = new Player("Zoë", "zoe@mail.com", "secret", null, LocalDate.of(1999, 1, 2), 0);

	@BeforeEach
	void setUp() throws Exception {
		// Marks the bottom-right pixel of the 3x2 image; every other pixel keeps the initial ARGB
		// 0, which readsPlayersBackWithEveryField checks at (0,0).
		avatar.getPixelWriter().setArgb(2, 1, 0xFF00FF00);
		dao = new Connect4DAO();
		// Tables must exist before removeAllData runs, so a missing file is handled before wiping
		// rows left by earlier tests.
		dao.createDatabaseTablesIfNoExist();
		dao.removeAllData();
	}

	@Test
	void createsTablesInDatabaseFileOnceOnly() throws Exception {
		// setUp has just created the file, so the delete succeeds. The next call must recreate it,
		// and the second call checks that running again on existing tables neither fails nor adds
		// rows.
		Files.delete(Path.of("connect4.db"));
		dao.createDatabaseTablesIfNoExist();
		assertTrue(Files.exists(Path.of("connect4.db")));
		dao.createDatabaseTablesIfNoExist();
		assertTrue(dao.getPlayersDB().isEmpty());
		assertTrue(dao.getRoundsDB().isEmpty());
	}

	@Test
	void insertsPlayersAndRefusesTheSameNickNameTwice() throws Exception {
		assertTrue(dao.insertPlayer(ana));
		assertTrue(dao.insertPlayer(zoe));
		assertTrue(dao.existsPlayerDB("ana"));
		assertTrue(dao.existsPlayerDB("Zoë"));
		assertFalse(dao.existsPlayerDB("bob"));
		// A repeated nick name is reported by an exception, not by a false return.
		assertThrows(Connect4DAOException.class, () -> dao.insertPlayer(ana));
	}

	@Test
	void readsPlayersBackWithEveryField() throws Exception {
		dao.insertPlayer(ana);
		dao.insertPlayer(zoe);
		Player read = dao.getPlayerDB("ana");
		assertEquals(List.of("ana", "ana@mail.com", "secret", LocalDate.of(2000, 5, 17), 10),
				List.of(read.getNickName(), read.getEmail(), read.getPassword(), read.getBirthdate(), read.getPoints()));
		Image image = read.getAvatar();
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());
		assertEquals(0xFF00FF00, image.getPixelReader().getArgb(2, 1));
		assertEquals(0, image.getPixelReader().getArgb(0, 0));
		// An unknown nick name yields null rather than an exception.
		assertNull(dao.getPlayerDB("bob"));
		assertEquals(Set.of("ana", "Zoë"), dao.getPlayersDB().keySet());
		assertEquals("zoe@mail.com", dao.getPlayersDB().get("Zoë").getEmail());
	}

	@Test
	void updatesEachFieldOfAStoredPlayerOnly() throws Exception {
		dao.insertPlayer(ana);
		WritableImage newAvatar = new WritableImage(1, 1);
		newAvatar.getPixelWriter().setArgb(0, 0, 0xFFFF0000);
		Player changed = new Player("ana", "new@mail.com", "changed", newAvatar, LocalDate.of(2001, 6, 18), 42);
		// Each update is keyed by nick name and changes one field.
		assertTrue(dao.updatePasswordPlayer(changed));
		assertTrue(dao.updateEmailPlayer(changed));
		assertTrue(dao.updateBirthDatePlayer(changed));
		assertTrue(dao.updateAvatarPlayer(changed));
		assertTrue(dao.updatePointsPlayer(changed));
		Player read = dao.getPlayerDB("ana");
		assertEquals(List.of("new@mail.com", "changed", LocalDate.of(2001, 6, 18), 42),
				List.of(read.getEmail(), read.getPassword(), read.getBirthdate(), read.getPoints()));
		assertEquals(0xFFFF0000, read.getAvatar().getPixelReader().getArgb(0, 0));

		Player unknown = new Player("bob", "b@mail.com", "b", newAvatar, LocalDate.of(2001, 6, 18), 1);
		// For a nick name not stored, every update returns false, and the check on existsPlayerDB
		// shows none of them inserts the player.
		assertFalse(dao.updatePasswordPlayer(unknown));
		assertFalse(dao.updateEmailPlayer(unknown));
		assertFalse(dao.updateBirthDatePlayer(unknown));
		assertFalse(dao.updateAvatarPlayer(unknown));
		assertFalse(dao.updatePointsPlayer(unknown));
		assertFalse(dao.existsPlayerDB("bob"));
	}

	@Test
	void recordsRoundsBetweenStoredPlayersOnly() throws Exception {
		dao.insertPlayer(ana);
		dao.insertPlayer(zoe);
		// 123000000 nanoseconds is 123 ms, so this checks that fractional seconds survive storage.
		LocalDateTime time = LocalDateTime.of(2026, 12, 12, 21, 40, 5, 123000000);
		assertTrue(dao.insertRound(new Round(time, ana, zoe)));
		Player bob = new Player("bob", "b@mail.com", "b", null, LocalDate.of(2001, 6, 18), 1);
		// A round naming a player who is not stored returns false and is not kept, which is why
		// only one round is read back.
		assertFalse(dao.insertRound(new Round(time, ana, bob)));
		assertFalse(dao.insertRound(new Round(time, bob, zoe)));

		List<Round> rounds = dao.getRoundsDB();
		assertEquals(1, rounds.size());
		assertEquals(time, rounds.get(0).getTimeStamp());
		// The winner and loser read back carry fields beyond the nick name, loaded from the stored
		// players.
		assertEquals("ana@mail.com", rounds.get(0).getWinner().getEmail());
		assertEquals(LocalDate.of(1999, 1, 2), rounds.get(0).getLoser().getBirthdate());
	}

	@Test
	void removesAllPlayersAndRounds() throws Exception {
		dao.insertPlayer(ana);
		dao.insertPlayer(zoe);
		dao.insertRound(new Round(LocalDateTime.now(), ana, zoe));
		dao.removeAllData();
		assertTrue(dao.getPlayersDB().isEmpty());
		assertTrue(dao.getRoundsDB().isEmpty());
	}

	@Test
	void writesPlayersThenRoundsToUtf8TextFile(@TempDir Path folder) throws Exception {
		dao.insertPlayer(ana);
		dao.insertPlayer(zoe);
		Round round = new Round(LocalDateTime.of(2026, 12, 12, 21, 40), zoe, ana);
		dao.insertRound(round);
		Path file = folder.resolve("connect4.txt");
		dao.toTextFile(file.toString());

		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		// The eight lines hold headers at indexes 1 and 6. The two players sit at indexes 3 and 4,
		// compared as a set because their order is not fixed, and the round is on the last line.
		assertEquals(8, lines.size());
		assertEquals(" PLAYERS IN DB ", lines.get(1));
		assertEquals(Set.of(ana.toString(), zoe.toString()), Set.copyOf(lines.subList(3, 5)));
		assertEquals(" ROUNDS IN DB ", lines.get(6));
		assertEquals(round.toString(), lines.get(7));
		assertTrue(lines.get(7).contains("Zoë"));
	}
}
