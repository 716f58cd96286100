package com.elvelio.tnt;

/**
 * The TNT tiers, each with an id and the size of the square chunk grid ({@code N×N} chunks)
 * it covers. {@link #NUKE} has no fixed grid.
 */
public enum TntTier {
	/**
	 * These ids are written to entity save data. Renaming one makes existing saves load as T2.
	 */
	T2("tnt_2", 2),
	T5("tnt_5", 5),
	T8("tnt_8", 8),
	T10("tnt_10", 10),
	T20("tnt_20", 20),
	NUKE("tnt_nuke", 0); // grid 0 == no fixed grid

	private final String id;
	private final int grid;

	TntTier(String id, int grid) {
		this.id = id;
		this.grid = grid;
	}

	public String id() {
		return id;
	}

	/** size of the square chunk grid this tier covers (5 ⇒ 5×5), or 0 for {@link #NUKE}, which has no fixed grid. */
	public int grid() {
		return grid;
	}

	/**
	 * This never returns null. An unknown or null id yields T2, because equals(null) is false.
	 */
	public static TntTier byId(String id) {
		for (TntTier t : values()) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return T2; // safe fallback for unknown/tampered ids
	}

}
