/*
 * Lists the three table variants with fixed integer IDs; fromInteger maps an ID back to its
 * variant and returns DRAW for any unknown value.
 */
package game.dominoes.logic.tables;

public enum GameType {
	DRAW(0),
	SPINNER(1),
	MEXICAN_TRAIN(2);
	
	private final int gameTypeID;
	
	private GameType(int typeID) {
		this.gameTypeID = typeID;
	}
	
	private boolean isEqualTo(int gameTypeInt) {
		return gameTypeInt == this.gameTypeID;
	}
	
	public static GameType fromInteger(int type){
		for(GameType gameType : GameType.values())
			if(gameType.isEqualTo(type))
				return gameType;
		
		return DRAW;
	}
}
