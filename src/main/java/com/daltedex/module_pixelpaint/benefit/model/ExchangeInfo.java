package com.daltedex.module_pixelpaint.benefit.model;

/**
 * Answer to a prize claim form.
 */
public class ExchangeInfo {
    public boolean is_ok;
    public String msg;
}
