// Stand-in for kotlinx.coroutines' DisposableHandle.
package unnamed;

public interface b6 {
    void dispose();
}
