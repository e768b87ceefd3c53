// Stand-in for kotlinx.coroutines' ChildHandleNode: the handle a child holds on its parent job.
package unnamed;

public final class ChildHandleNode extends JobNode {
    private final JobSupport job;

    public ChildHandleNode(JobSupport job) {
        this.job = job;
    }

    @Override
    public JobSupport getJob() {
        return job;
    }
}
