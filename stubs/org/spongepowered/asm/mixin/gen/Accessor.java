// Stand-in for Mixin (not served by any registry): only the members this mod calls.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An interface method that reads (or writes) the named field of the target class. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Accessor {
    String value() default "";

    boolean remap() default true;
}
