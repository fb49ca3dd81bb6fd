/*
 * Holds one static report method that the catch blocks in AsyncTaskRunner pass exceptions to.
 */
package optional.emoticon;

public class ExceptionReporter {

  public static void report(Exception exception){
  }

}
