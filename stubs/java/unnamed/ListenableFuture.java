// Stand-in for Guava's ListenableFuture, joined to the real interface.
package unnamed;

public interface ListenableFuture extends com.google.common.util.concurrent.ListenableFuture<Object> {
}
