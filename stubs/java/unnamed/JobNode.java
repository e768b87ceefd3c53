// Stand-in for kotlinx.coroutines' JobNode: a handle that knows its job.
package unnamed;

public abstract class JobNode implements JobState {
    public abstract JobSupport getJob();
}
