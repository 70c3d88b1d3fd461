package com.daltedex.module_pixelpaint.benefit.model;

/**
 * RxBus event: the sign-in state changed.
 */
public class BenefitSignEvent {
}
