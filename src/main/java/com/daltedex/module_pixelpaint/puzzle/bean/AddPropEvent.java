package com.daltedex.module_pixelpaint.puzzle.bean;

/**
 * Posted when a prop was granted: the hint prop when isAddHintProp is true, else the perspective prop.
 */
public class AddPropEvent {
    private final boolean isAddHintProp;

    public AddPropEvent(boolean isAddHintProp) {
        this.isAddHintProp = isAddHintProp;
    }

    public boolean isAddHintProp() {
        return isAddHintProp;
    }
}
