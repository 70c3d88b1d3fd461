/*
 * Wraps a TaskFragment click as an AspectJ around closure: run unpacks the fragment, view and join
 * point held in state and executes onClick_aroundBody0 with them.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class TaskFragment$AjcClosure1 extends AroundClosure
{
    public TaskFragment$AjcClosure1( Object[] args )
    {
        super(args);
    }

    @Override
    public Object run( Object[] args )
    {
        Object[] state = this.state;
        TaskFragment.onClick_aroundBody0((TaskFragment) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}
