package level.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "level.game";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 417;
  public static final String VERSION_NAME = "3.0.117";
}
