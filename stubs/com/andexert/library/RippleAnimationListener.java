/*
 * Stand-in for the ripple effect library that lollipin's keyboard uses (not served): a plain
 * stand-in without the animation.
 */
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
