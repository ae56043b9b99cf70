/*
 * Runs tasks one at a time, in the order given, on a single background thread owned by one lazily
 * created instance.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the app's short tasks.
 */
public final class TaskExecutor {
  private static TaskExecutor instance;

  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  /**
   * synchronized so that two first callers cannot create two instances.
   */
  public static synchronized TaskExecutor getInstance() {
    if (instance == null) {
      instance = new TaskExecutor();
    }
    return instance;
  }

  public void execute(Runnable task) {
    executor.execute(task);
  }
}
