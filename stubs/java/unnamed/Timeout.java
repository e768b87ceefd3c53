// Stand-in for okio's AsyncTimeout as an HTTP/2 stream's read timeout. No deadline is set here,
// so entering and leaving never times out.
package unnamed;

public class Timeout {
    public void enter() {
    }

    public void exitAndThrowIfTimedOut() {
    }
}
