package com.daltedex.module_pixelpaint.data;

/**
 * Lock object of the data helpers (LotteryHelper creates its singleton under it).
 */
public class ImageDataHelper {
}
