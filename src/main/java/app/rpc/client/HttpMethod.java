/*
 * Lists the HTTP verbs a request can carry; ExamServiceClient sets only GET.
 */
package app.rpc.client;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE;
}
