/*
 * Checks that HandleCache, once BeanHandle has been pushed, sets and gets a single named field on
 * a handler instance, whether the class is given as a Class or by name. Setting farewell leaves
 * greeter null, and a later greeter set leaves farewell unchanged.
 */
package io.github.zenlerix.web.servlet;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import io.github.zenlerix.example.BeanHandle;
import io.github.zenlerix.example.BeanHandle.Greeter;

class HandleCacheTest {

    @Test
    void writesAndReadsOnlyTheNamedField() throws Exception {
        HandleCache.push(BeanHandle.class);
        BeanHandle handle = new BeanHandle();
        Greeter bye = new Greeter();
        HandleCache.invokeSetter(BeanHandle.class, handle, "farewell", bye);
        assertSame(bye, HandleCache.invokeGetter(BeanHandle.class, handle, "farewell"));
        assertNull(HandleCache.invokeGetter(BeanHandle.class.getName(), handle, "greeter"));

        Greeter hello = new Greeter();
        HandleCache.invokeSetter(BeanHandle.class.getName(), handle, "greeter", hello);
        assertSame(hello, HandleCache.invokeGetter(BeanHandle.class, handle, "greeter"));
        assertSame(bye, HandleCache.invokeGetter(BeanHandle.class, handle, "farewell"));
    }
}
