package unnamed;

/**
 * A job that always answers true from getOnCancelComplete().
 */
public final class JobImpl extends JobSupport {
    public final boolean handlesException;

    public JobImpl(ContextElement parent) {
        super(true);
        initParentJob(parent);
        JobState jobState = getParentHandle();
        JobNode handle = jobState instanceof ChildHandleNode ? (ChildHandleNode) jobState : null;
        JobSupport job = handle != null ? handle.getJob() : null;
        // handlesException becomes true as soon as some job up the parent chain handles exceptions.
        // It stays false when there is no parent handle.
        boolean handled = false;
        if (job != null) {
            do {
                if (job.getHandlesException()) {
                    handled = true;
                    break;
                }
                JobState parentState = job.getParentHandle();
                JobNode parentHandle = parentState instanceof ChildHandleNode ? (ChildHandleNode) parentState : null;
                job = parentHandle != null ? parentHandle.getJob() : null;
            } while (job != null);
        }
        this.handlesException = handled;
    }

    @Override
    public final boolean getHandlesException() {
        return this.handlesException;
    }

    @Override
    public final boolean getOnCancelComplete() {
        return true;
    }
}
