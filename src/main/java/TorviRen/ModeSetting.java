package TorviRen;

/**
 * Holds the text mode of a stream: 0 for the default, 1 for the Japanese locale.
 */
class ModeSetting {
	private int value;

	ModeSetting(boolean japanese) {
		this.value = japanese ? 1 : 0;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
