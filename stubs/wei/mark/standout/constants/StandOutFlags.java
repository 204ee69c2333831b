/*
 * Stand-in for the flags of the StandOut floating-window library, which no registry serves:
 * the ones MultiWindow names, each its own bit.
 */
package wei.mark.standout.constants;

public class StandOutFlags {
	/**
	 * Only SYSTEM and BODY_MOVE act in this stub; StandOut honours all.
	 */
	public static final int FLAG_DECORATION_SYSTEM = 1;
	public static final int FLAG_DECORATION_CLOSE_DISABLE = 1 << 1;
	public static final int FLAG_DECORATION_RESIZE_DISABLE = 1 << 2;
	public static final int FLAG_DECORATION_MAXIMIZE_DISABLE = 1 << 3;
	public static final int FLAG_BODY_MOVE_ENABLE = 1 << 4;
	public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 5;
	public static final int FLAG_ADD_FUNCTIONALITY_RESIZE_DISABLE = 1 << 6;
	public static final int FLAG_ADD_FUNCTIONALITY_DROP_DOWN_DISABLE = 1 << 7;
}
