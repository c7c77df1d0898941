// Stand-in for kotlin.jvm.internal.ClassReference (R8 name i4.e), the class reference i4.p_2 gives out.
package i4;

import java.util.Collection;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.ClassReference;
import kotlin.reflect.KCallable;

public final class e_2 implements ClassBasedDeclarationContainer {
    private final ClassReference reference;

    public e_2(Class<?> jClass) {
        this.reference = new ClassReference(jClass);
    }

    @Override
    public Class<?> getJClass() {
        return reference.getJClass();
    }

    @Override
    public Collection<KCallable<?>> getMembers() {
        return reference.getMembers();
    }

    /** The qualified name, or null for local and anonymous classes. */
    public String b() {
        return reference.getQualifiedName();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof e_2 && reference.equals(((e_2) other).reference);
    }

    @Override
    public int hashCode() {
        return reference.hashCode();
    }

    @Override
    public String toString() {
        return reference.toString();
    }
}
