/*
 * Wraps android.util.Log at error, debug and info levels, printing only while
 * EmoticonUtils.debugEnabled is true, which it is not by default.
 */
package optional.emoticon;

import android.util.Log;

public class Logger {

  public static void error(String TAG, String msg) {
    if (!EmoticonUtils.debugEnabled) {
      return;
    }
    Log.e(TAG, msg);
  }

  public static void debug(String TAG, String msg) {
    if (!EmoticonUtils.debugEnabled) {
      return;
    }
    Log.d(TAG, msg);
  }

  public static void info(String TAG, String msg) {
    if (!EmoticonUtils.debugEnabled) {
      return;
    }
    Log.i(TAG, msg);
  }

}
