// Stand-in for the proprietary RDVR client SDK's exception of the same name (the SDK can't be had);
// the app only names it in throws clauses. Thrown when a call to the RDVR service timed out.
package rdvr.client.exception;

import java.io.IOException;

public class RdvrTimeoutException extends IOException {
    public RdvrTimeoutException() {
    }

    public RdvrTimeoutException(String message) {
        super(message);
    }

    public RdvrTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
