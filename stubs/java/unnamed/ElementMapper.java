// Stand-in for the Kotlin function (Element) -> E? that a polymorphic context key casts with.
package unnamed;

import kotlin.jvm.functions.Function1;

public interface ElementMapper extends Function1<Object, Object> {
}
