/*
 * Maps a Kotlin class reference to the Java class used for its boxed form. Non-primitive classes
 * are returned unchanged, and each of the nine Java primitive types, void included, is replaced by
 * its wrapper class. The receiver is cast to ClassBasedDeclarationContainer to get its Java class,
 * so any other KClass implementation fails with a ClassCastException. A null receiver is rejected
 * by the not-null check first.
 */
package app.reflect;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;

public final class ClassMappingKt {

    public static final <T> Class<T> getJavaObjectType(KClass<T> receiver$0) {
        Intrinsics.checkNotNullParameter(receiver$0, "$this$javaObjectType");
        Class $this$run = ((ClassBasedDeclarationContainer) receiver$0).getJClass();
        if (!$this$run.isPrimitive()) {
            return $this$run;
        }
        switch ($this$run.getName()) {
            case "boolean":
                $this$run = java.lang.Boolean.class;
                break;
            case "byte":
                $this$run = java.lang.Byte.class;
                break;
            case "char":
                $this$run = java.lang.Character.class;
                break;
            case "short":
                $this$run = java.lang.Short.class;
                break;
            case "int":
                $this$run = java.lang.Integer.class;
                break;
            case "float":
                $this$run = java.lang.Float.class;
                break;
            case "long":
                $this$run = java.lang.Long.class;
                break;
            case "double":
                $this$run = java.lang.Double.class;
                break;
            case "void":
                $this$run = java.lang.Void.class;
                break;
            // Every Java primitive name is listed above, so this branch is only a fallback.
            default:
                break;
        }
        return $this$run;
    }
}
