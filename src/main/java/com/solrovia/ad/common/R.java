package com.solrovia.ad.common;

/** Resource identifiers for the ad module. */
public final class R {

    private R() {}

    public static final class id {
        public static final int ad_view_id = 2131296328;

        private id() {}
    }
}
