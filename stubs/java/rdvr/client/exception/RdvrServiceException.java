// Stand-in for the proprietary RDVR client SDK's exception of the same name (the SDK can't be had);
// the app only names it in throws clauses. Thrown when the RDVR service answered with an error.
package rdvr.client.exception;

import java.io.IOException;

public class RdvrServiceException extends IOException {
    public RdvrServiceException() {
    }

    public RdvrServiceException(String message) {
        super(message);
    }

    public RdvrServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
