/*
 * Holds the fragment, the clicked view and the join point, and when run replays the fragment's
 * click body with them, returning null.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskFragment3$AjcClosure1 extends AroundClosure {
  public TaskFragment3$AjcClosure1(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] args) {
    Object[] state = this.state;
    TaskFragment3.onClick_aroundBody0((TaskFragment3)state[0], (View)state[1], (org.aspectj.lang.JoinPoint)state[2]);
    return null;
  }
}
