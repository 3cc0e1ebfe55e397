package com.taldatec.net.core.data;

public enum HttpMethod {
    GET,
    POST
}
