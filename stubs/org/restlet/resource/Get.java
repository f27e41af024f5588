// Stand-in for the Restlet annotation of the same name (Restlet is not served): marks a proxy method as an HTTP GET call.
package org.restlet.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Get {
}
