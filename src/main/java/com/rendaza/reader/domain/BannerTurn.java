package com.rendaza.reader.domain;

/**
 * 顶栏推荐轮播
 * 
 */
public class BannerTurn {
}
