// Stand-in for EasyFloat's ShowPattern (com.lzf.easyfloat.enums): when a float window shows.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    /** Over every app, until dismissed. */
    ALL_TIME
}
