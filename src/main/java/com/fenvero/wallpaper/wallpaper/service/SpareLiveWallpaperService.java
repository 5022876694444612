package com.fenvero.wallpaper.wallpaper.service;

/**
 * The second live wallpaper service: the same video wallpaper under another component, so that
 * the system takes a new video while the first one is the current wallpaper.
 */
public class SpareLiveWallpaperService extends LiveWallpaperService {
}
