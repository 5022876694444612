// Stand-in for EasyFloat's SidePattern (com.lzf.easyfloat.enums): where a released float window settles.
package com.lzf.easyfloat.enums;

public enum SidePattern {
    /** Stays where it was put. */
    RESULT_SIDE
}
