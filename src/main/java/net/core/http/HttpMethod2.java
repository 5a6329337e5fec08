package net.core.http;

public enum HttpMethod2 {
    GET, POST
}
