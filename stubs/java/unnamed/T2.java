// Stand-in for kotlinx.coroutines' ChildHandleNode: the handle a child holds on its parent job.
package unnamed;

public final class T2 extends Sa {
    private final Xa job;

    public T2(Xa job) {
        this.job = job;
    }

    @Override
    public Xa q() {
        return job;
    }
}
