/*
 * The two request methods; HttpClient sends the name as the verb.
 */
package net.core.http;

public enum HttpMethod {
    GET, POST
}
