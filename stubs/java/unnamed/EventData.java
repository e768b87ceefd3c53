// Stand-in for the event that an EventHandler receives.
package unnamed;

public class EventData {
}
