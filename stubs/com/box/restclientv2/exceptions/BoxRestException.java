// Stand-in for the Box Java SDK v2's BoxRestException: a call could not be made (here: the folder
// setting is missing or a file can't be opened).
package com.box.restclientv2.exceptions;

public class BoxRestException extends Exception {
    public BoxRestException(String message) {
        super(message);
    }
}
