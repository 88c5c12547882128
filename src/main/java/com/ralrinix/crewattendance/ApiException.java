package com.ralrinix.crewattendance;

import java.io.IOException;

/**
 * A Crew API reply outside 2xx: the HTTP status, with the server's message as the exception's.
 */
public final class ApiException extends IOException {
    private final int status;

    public ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    public final int getStatus() { return status; }
}
