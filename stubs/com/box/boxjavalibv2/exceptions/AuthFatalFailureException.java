// Stand-in for the Box Java SDK v2's AuthFatalFailureException: sign-in failed for good. Unchecked
// here, as the project's callers need; the stand-in client has no sign-in, so it is never thrown.
package com.box.boxjavalibv2.exceptions;

public class AuthFatalFailureException extends RuntimeException {
}
