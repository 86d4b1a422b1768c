package game.dominoes.logic.general;

/**
 *
 * <p>
 * Objects of this class contain information for the tiles. This is a data
 * container only.
 *
 */
public class TileData {

	private int leftPip;
	private int rightPip;
	private String tileName;

	public TileData(int leftPip, int rightPip) {
		this.leftPip = leftPip;
		this.rightPip = rightPip;

		// The name lists the right pip first, so TileData(2, 5) is named "5|2".
		this.tileName = String.valueOf(this.rightPip) + "|" 
			+ String.valueOf(this.leftPip);
	}

	public int getLeftPip() {
		return leftPip;
	}

	public int getRightPip() {
		return rightPip;
	}

	public String getTileName() {
		return tileName;
	}

	/**
	 * The higher of the two pips, not their sum.
	 */
	public int getTileValue() {
		return leftPip > rightPip ? leftPip : rightPip;
	}

	public int getSum() {
		return leftPip + rightPip;
	}

	public boolean isDouble() {
		return leftPip == rightPip;
	}
}
