// Stand-in for kotlin's CoroutineSingletons.
package unnamed;

public enum y4 {
    COROUTINE_SUSPENDED
}
