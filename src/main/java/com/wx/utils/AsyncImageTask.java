package com.wx.utils;

/**
 * Made by the repairman list's adapter beside its AsyncImageLoader, which does the loading; nothing
 * is asked of it.
 */
public class AsyncImageTask {
}
