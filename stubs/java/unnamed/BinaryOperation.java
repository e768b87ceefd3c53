// Stand-in for a binary operator type that ListenerAdapter's kind 20 also serves as.
package unnamed;

public interface BinaryOperation {
    Object combine(Object first, Object second);
}
