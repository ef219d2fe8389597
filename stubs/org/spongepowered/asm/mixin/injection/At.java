// Stand-in for Mixin (not served by any registry): only the members this mod calls.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An injection point: HEAD, TAIL, RETURN, INVOKE... */
@Target({})
@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();
}
