// Stand-in for the proprietary RDVR client SDK's exception of the same name (the SDK can't be had);
// the app only names it in throws clauses. Thrown when the RDVR service could not be reached.
package rdvr.client.exception;

import java.io.IOException;

public class RdvrConnectionException extends IOException {
    public RdvrConnectionException() {
    }

    public RdvrConnectionException(String message) {
        super(message);
    }

    public RdvrConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
