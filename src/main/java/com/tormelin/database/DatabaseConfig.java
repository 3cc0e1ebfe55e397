/*
 * Holds the database name prefix, read once from AdaptConfig at class load.
 */
package com.tormelin.database;

import com.tormelin.AdaptConfig;

public class DatabaseConfig {
    public static final String prefix;

    static {
        prefix = AdaptConfig.getInstance().getDbPrefix();
    }
}
