package optional.emoticon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME="com.bytedance.ttgame.module.emoticon";
  public static final String BUILD_TYPE="release";
  public static final String FLAVOR="i18n";
  public static final int VERSION_CODE=1;
  public static final String VERSION_NAME="2.10.0-dev14";
  public static final String VERSION = "2.10.0-dev14";
}
