// Stand-in for kotlinx.coroutines' job state / parent handle as JobSupport stores it.
package unnamed;

public interface JobState {
}
