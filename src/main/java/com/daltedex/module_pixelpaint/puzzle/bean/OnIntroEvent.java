package com.daltedex.module_pixelpaint.puzzle.bean;

/**
 * Step of the first-run tutorial: 1 place the demo piece, 2 start the props tip timer, 3 sign-in
 * dialog, 4 bottom intro of the benefit centre.
 */
public class OnIntroEvent {
    private final int state;

    public OnIntroEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
