package io.github.zenlerix.web.servlet.annotation;

/**
 * http请求方式
 * 
 */
public enum HttpMethod {

    /** The GET method is supported by all HTTP servers. */
    GET,
    
    /** The HEAD method is identical to GET, with the exception that response to HEAD contains no content. */
    HEAD,
    
    /** The POST method sends data to the server. */
    POST,
    
    /** The PUT method uploads files (in body) to the path specified in the URL field. */
    PUT,
    
    /** The DELETE method deletes the file to the path specified in the URL field. */
    DELETE,
    
    /** The OPTIONS method returns the HTTP methods supported by the server. */
    OPTIONS,
    
    /** The TRACE method returns the content of the request. */
    TRACE;
}
