/*
 * Supplies one shared fixed-size thread pool, created lazily on the first getExecutor call and
 * reused by later calls, whose threads run at maximum priority.
 */
package optional.emoticon;

import android.annotation.SuppressLint;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class DefaultExecutor {
  private static volatile ExecutorService executorService;
  private static final Object lock = new Object();
  // add thread factory to make the thread priority high.
  private static ThreadFactory threadFactory = new ThreadFactory() {
    @Override
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r);
      thread.setPriority(Thread.MAX_PRIORITY);
      return thread;
    }
  };

  /**
   * @return the shared thread pool, created on first use
   */
  @SuppressLint("CI_NotAllowInvokeExecutorsMethods")
  public static Executor getExecutor() {
    // The field is volatile and checked twice, so concurrent first callers take the lock, but only
    // one of them builds the pool.
    if (executorService == null) {
      synchronized (lock) {
        if (executorService == null) {
          // One thread per available core, so a 4-core device gets 4 workers.
          executorService =
              Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(),
                  threadFactory);
        }
      }
    }
    return executorService;
  }

  /**
   * Nulling the field after shutdown lets the next getExecutor call build a fresh pool.
   */
  public static void shutdown(){
    if(executorService != null){
      executorService.shutdown();
      executorService = null;
    }
  }

}
