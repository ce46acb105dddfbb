package elvora.com.cracknel;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.justlin.justlopt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "justlopt";
  public static final int VERSION_CODE = 1250069;
  public static final String VERSION_NAME = "1.69.0";
  public static final boolean EXERNAL_API = false;
}
