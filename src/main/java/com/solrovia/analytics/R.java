package com.solrovia.analytics;

/**
 * 资源 ID 类。
 */
public final class R {
    private R() {}
}
