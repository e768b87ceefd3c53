// Stand-in for Kotlin's ClassBasedDeclarationContainer: what gives a reference's Java class.
package unnamed;

public interface KClassProvider {
    Class getJClass();
}
