package com.daltedex.module_pixelpaint.benefit.model;

/**
 * Benefit pieces received in one city.
 */
public class BenefitCityModel {
    public String cityIconUrl;
    public String cityName;
    public int benefitReceived;
}
