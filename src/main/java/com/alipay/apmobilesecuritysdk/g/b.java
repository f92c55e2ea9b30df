package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

/**
 * Process-wide task runner that drains a shared queue on one worker thread at a time, starting it
 * only when none is running.
 */
public final class b
{
  private static b a = new b();
  LinkedList<Runnable> c = new LinkedList<Runnable>();
  Thread b = null;

  public static b a()
  {
    return a;
  }

  // Queues the task and starts a worker thread if none is running
  public final synchronized void a(Runnable task)
  {
    this.c.add(task);
    if (this.b == null)
    {
      this.b = new Thread(new c(this));
      this.b.start();
    }
  }
}
