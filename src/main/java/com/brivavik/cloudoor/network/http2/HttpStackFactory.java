/*
 * Creates a fresh ApacheHttpStack on each call, so cancel state never carries between stacks.
 */
package com.brivavik.cloudoor.network.http2;

public class HttpStackFactory {
    
    public static HttpStack createHttpStack(){
        return new ApacheHttpStack();
    }

}
