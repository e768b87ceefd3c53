// Stand-in for kotlinx.coroutines' JobNode: a handle that knows its job (q).
package unnamed;

public abstract class Sa implements JobState {
    public abstract Xa q();
}
