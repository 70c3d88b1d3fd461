/*
 * Carries the click listener, clicked view and join point as AspectJ around-closure state and,
 * when run, passes them to the listener's click body.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class CityFragment2$2$AjcClosure1 extends AroundClosure {
  public CityFragment2$2$AjcClosure1(Object[] objectArray) {
    super(objectArray);
  }

  @Override public Object run(Object[] objectArray) {
    Object[] state = this.state;
    CityFragment2$2.onClick_aroundBody0((CityFragment2$2)state[0], (View)state[1], (org.aspectj.lang.JoinPoint)state[2]);
    return null;
  }
}
