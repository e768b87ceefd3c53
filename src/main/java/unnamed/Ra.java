package unnamed;

/**
 * A job that always answers true from n().
 */
public final class Ra extends Xa {
    public final boolean isSupervisor;

    public Ra(ContextElement parent) {
        super(true);
        t(parent);
        JobState jobState = p();
        Sa handle = jobState instanceof T2 ? (T2) jobState : null;
        Xa job = handle != null ? handle.q() : null;
        // isSupervisor becomes true as soon as some job up the parent chain returns true from m().
        // It stays false when there is no parent handle.
        boolean handled = false;
        if (job != null) {
            do {
                if (job.m()) {
                    handled = true;
                    break;
                }
                JobState parentState = job.p();
                Sa parentHandle = parentState instanceof T2 ? (T2) parentState : null;
                job = parentHandle != null ? parentHandle.q() : null;
            } while (job != null);
        }
        this.isSupervisor = handled;
    }

    @Override
    public final boolean m() {
        return this.isSupervisor;
    }

    @Override
    public final boolean n() {
        return true;
    }
}
