package model;

import java.time.LocalDateTime;

/**
 * A round of Connect 4 played between two players, as kept in the database by
 * {@code Connect4DAO}.
 */
public class Round {

	/**
	 * Connect4DAOTest expects this to be read back equal, including sub-second nanoseconds.
	 */
	private final LocalDateTime timeStamp;
	private final Player winner;
	private final Player loser;

	/**
	 * Constructor with every field of the round.
	 * 
	 * @param timeStamp when the round was played
	 * @param winner    the player who won
	 * @param loser     the player who lost
	 */
	public Round(LocalDateTime timeStamp, Player winner, Player loser) {
		this.timeStamp = timeStamp;
		this.winner = winner;
		this.loser = loser;
	}

	/**
	 * @return when the round was played
	 */
	public LocalDateTime getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @return the player who won
	 */
	public Player getWinner() {
		return winner;
	}

	/**
	 * @return the player who lost
	 */
	public Player getLoser() {
		return loser;
	}

	/**
	 * @return one line with the time stamp and the nick names of the winner and the loser
	 */
	@Override
	public String toString() {
		// Throws NullPointerException if the winner or the loser is null.
		return "Round " + timeStamp + ", winner: " + winner.getNickName() + ", loser: " + loser.getNickName();
	}
}
