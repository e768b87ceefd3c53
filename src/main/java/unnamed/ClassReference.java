/*
 * Wraps a Java Class as a KClassProvider, with equality, hashing and text all taken from that
 * class.
 */
package unnamed;

import java.util.Objects;

public final class ClassReference implements KClassProvider {
    public final Class jClass;

    public ClassReference(Class jClass) {
        this.jClass = jClass;
    }

    /**
     * Two references are equal only when both are ClassReference and hold the same Class per
     * Objects.equals.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof ClassReference) {
            if (Objects.equals(this.jClass, ((ClassReference) obj).jClass)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return this.jClass.hashCode();
    }

    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }

    @Override // unnamed.KClassProvider
    public final Class getJClass() {
        return this.jClass;
    }
}
