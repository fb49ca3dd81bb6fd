package optional.emoticon;

import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executor;

/**
 * Runs a Supplier on an executor and hands its result to the callback on the main thread.
 */
public final class AsyncTaskRunner<T> implements WeakHandler.MessageListener, Runnable {

  //task callback will be called
  private static final int MSG_RESULT = 100001;

  //callback
  private ResultCallback<T> callback;

  //the task will be executed on worker thread
  private Supplier<T> task;

  private T result;

  //task callback will be handled in main thread
  private WeakHandler handler;

  private Executor executor;

  /**
   * basic interface to execute async task on the default executor.
   *
   * @param task the task to execute
   * @param callback the callback use to callback the result
   */
  public static <T> void execute(Supplier<T> task, ResultCallback<T> callback) {
    // A null task is dropped and its callback never runs; a null callback still lets the task run.
    if (task != null) {
      new AsyncTaskRunner<T>(task, callback, DefaultExecutor.getExecutor()).start();
    }
  }

  /**
   *
   * @param task the task to execute
   * @param callback  the callback use to callback the result
   * @param executor the executor to execute, should not be null
   */
  public static <T> void execute(Supplier<T> task, ResultCallback<T> callback, Executor executor) {
    if (task != null) {
      new AsyncTaskRunner<T>(task, callback, executor).start();
    }
  }

  private AsyncTaskRunner(Supplier<T> task, ResultCallback<T> callback, Executor executor) {
    this.task = task;
    this.callback = callback;
    // Bound to the main looper, so onResult runs on the main thread whichever thread called
    // execute.
    this.handler = new WeakHandler(Looper.getMainLooper(), this);
    this.executor = executor;
  }

  @Override
  public void run() {
    T result = null;
    if (task != null) {
      try {
        // A thrown exception leaves result null, and the callback is still called with null.
        result = task.get();
      } catch (Exception e) {
        e.printStackTrace();
        ExceptionReporter.report(e);
      }
    }
    this.result = result;
    if (handler != null) {
      Message message = Message.obtain();
      message.what = MSG_RESULT;
      // The message holds the runner strongly, so the weakly held listener stays alive until
      // delivery.
      message.obj = this;
      handler.sendMessage(message);
    }
  }

  public void start() {
    executor.execute(this);
  }

  @Override
  public void onMessage(Message msg) {
    if (!(msg.obj instanceof AsyncTaskRunner)) {
      return;
    }
    AsyncTaskRunner runner = (AsyncTaskRunner) msg.obj;
    switch (msg.what) {
      case MSG_RESULT:
        if (runner.callback != null) {
          // Caught so a failing callback does not propagate into the main looper.
          try {
            runner.callback.onResult(runner.result);
          } catch (Exception e) {
            e.printStackTrace();
            ExceptionReporter.report(e);
          }
        }
        break;
      default:
        break;
    }
  }
}
