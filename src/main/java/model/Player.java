package model;

import java.time.LocalDate;

import javafx.scene.image.Image;

/**
 * A player of Connect 4, as kept in the database by {@code Connect4DAO}.
 */
public class Player {

	/**
	 * The nick name identifies the player; the DAO tests look players up and refuse duplicates by
	 * this value.
	 */
	private final String nickName;
	private final String email;
	private final String password;
	private final Image avatar;
	private final LocalDate birthdate;
	private final int points;
	/**
	 * The only mutable field, false until set; the other fields cannot change after construction.
	 */
	private boolean insertedDB;

	/**
	 * Constructor with every field of the player.
	 * 
	 * @param nickName  unique name of the player
	 * @param email     email of the player
	 * @param password  password of the player
	 * @param avatar    avatar image of the player, may be null
	 * @param birthdate birth date of the player
	 * @param points    points of the player
	 */
	public Player(String nickName, String email, String password, Image avatar, LocalDate birthdate, int points) {
		this.nickName = nickName;
		this.email = email;
		this.password = password;
		this.avatar = avatar;
		this.birthdate = birthdate;
		this.points = points;
	}

	/**
	 * @return the nick name of the player
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @return the email of the player
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the password of the player
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the avatar image of the player, or null
	 */
	public Image getAvatar() {
		return avatar;
	}

	/**
	 * @return the birth date of the player
	 */
	public LocalDate getBirthdate() {
		return birthdate;
	}

	/**
	 * @return the points of the player
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * Marks whether the player is stored in the database
	 * 
	 * @param insertedDB true if the player is stored
	 */
	public void setInsertedDB(boolean insertedDB) {
		this.insertedDB = insertedDB;
	}

	/**
	 * @return one line with the nick name, email, birth date and points
	 */
	@Override
	public String toString() {
		// Password and avatar are left out; Connect4DAOTest expects lines in the DAO text file to
		// equal this string exactly.
		return "Player " + nickName + ", email: " + email + ", birth date: " + birthdate + ", points: " + points;
	}
}
