/*
 * Maps each level one to one onto Glide's own Priority constant, which ImageLoader.request passes
 * to the request builder only when a priority was set.
 */
package com.daltedex.module_pixelpaint.framework.imageloader;

/**
 * Load priority of an ImageLoader request, Glide's levels.
 */
public enum Priority {
    IMMEDIATE(com.bumptech.glide.Priority.IMMEDIATE),
    HIGH(com.bumptech.glide.Priority.HIGH),
    NORMAL(com.bumptech.glide.Priority.NORMAL),
    LOW(com.bumptech.glide.Priority.LOW);

    final com.bumptech.glide.Priority glidePriority;

    Priority(com.bumptech.glide.Priority glidePriority) {
        this.glidePriority = glidePriority;
    }
}
