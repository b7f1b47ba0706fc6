package sjl.game.calrarex.com;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
