/*
 * Holds the arguments of one PrizeFragment2.onClick call and, when run, passes them to
 * PrizeFragment2.onClickAround. The state must hold the fragment, the view and the join point in
 * that order, and inArray is not read.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import org.aspectj.runtime.internal.AroundClosure;

public class PrizeFragment2OnClickClosure extends AroundClosure {
	public PrizeFragment2OnClickClosure(Object[] state) {
		super(state);
	}

	public java.lang.Object run(java.lang.Object[] inArray) {
		Object[] state = this.state;
		com.daltedex.module_pixelpaint.benefit.fragment.PrizeFragment2.onClickAround((com.daltedex.module_pixelpaint.benefit.fragment.PrizeFragment2)state[0], (android.view.View)state[1], (org.aspectj.lang.JoinPoint)state[2]);return null;
	}

}
