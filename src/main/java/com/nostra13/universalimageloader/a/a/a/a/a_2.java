/*
 * A Callable that, under the lock of the given object, returns when its field m is null; otherwise
 * it calls o() and n(), and when j() is true it also calls m() and sets o to zero.
 */
package com.nostra13.universalimageloader.a.a.a.a;

import java.io.IOException;
import java.util.concurrent.Callable;

class a_2 implements Callable<Void> {

  final c_2 a;
  a_2(c_2 cache) {
    this.a = cache;
  }

  @Override public Void call() throws IOException {
    synchronized (a) {
      if (a.m == null) {
        return null;
      }
      a.o();
      a.n();
      if (a.j()) {
        a.m();
        a.o = 0;
      }
    }
    return null;
  }
}
