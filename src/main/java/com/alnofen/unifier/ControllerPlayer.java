package com.alnofen.unifier;

/**
 * A player of the game, with the controller bound to it. The game receives one in every callback.
 */
public class ControllerPlayer {
	private int m_playerNumber;
	private String m_controllerAddress;

	public ControllerPlayer(int playerNumber) {
		m_playerNumber = playerNumber;
	}

	/**
	 * Keeps the controller's bt address and returns this player.
	 */
	public ControllerPlayer bindControllerToMe(String controllerAddress) {
		m_controllerAddress = controllerAddress;
		return this;
	}

	public int playerNumber() { return m_playerNumber; }
}
