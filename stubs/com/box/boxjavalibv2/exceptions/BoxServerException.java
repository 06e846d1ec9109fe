// Stand-in for the Box Java SDK v2's BoxServerException: the service refused a call (e.g. no such
// id).
package com.box.boxjavalibv2.exceptions;

public class BoxServerException extends Exception {
    public BoxServerException(String message) {
        super(message);
    }
}
