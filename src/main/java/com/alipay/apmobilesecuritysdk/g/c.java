package com.alipay.apmobilesecuritysdk.g;

/**
 * Worker loop: runs queued tasks in order until the queue is empty, then clears the thread slot so
 * the next submit starts a new worker.
 */
final class c
  implements Runnable
{
  final b a;

  c(b executor)
  {
    this.a = executor;
  }

  @Override
  public final void run()
  {
    try
    {
      android.os.Process.setThreadPriority(0);
      // The thread slot is cleared outside the queue lock, so a task added just as the loop
      // ends can stay queued until the next submit.
      while (true)
      {
        Runnable task;
        synchronized (this.a)
        {
          if (this.a.c.isEmpty())
            break;
          task = this.a.c.get(0);
          this.a.c.remove(0);
        }
        // Null tasks are skipped. An exception from any task ends the loop, and the remaining
        // tasks wait for the next submit.
        if (task != null)
          task.run();
      }
    }
    catch (Exception e)
    {
      return;
    }
    finally
    {
      // Runs on every exit, including exceptions, so a later submit can start a fresh worker.
      this.a.b = null;
    }
  }
}
