/*
 * Marks an interface method with the remote method name it stands for. The annotation is kept at
 * runtime, so reflection can read it.
 */
package elvora.com.cracknel.connections.volley.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RpcMethod {
    String name() default "";
}
