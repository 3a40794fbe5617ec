/*
 * Example handler at /beans whose greet method, mapped with no path of its own, writes two Greeter
 * results joined by " / ". Both Greeter references must be filled from outside before a request,
 * since nothing in the class assigns farewell.
 */
package io.github.zenlerix.example;

import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.handle.SuperRequestHandle;

/**
 * Fields named like the beans of WEB-INF/applicationContext.xml: greeter through its setter,
 * farewell straight into the field.
 */
@RequestHandleMapping("/beans")
public class BeanHandle extends SuperRequestHandle {

    private Greeter greeter;

    private Greeter farewell;

    public void setGreeter(Greeter greeter) {
        this.greeter = greeter;
    }

    @RequestHandleMapping
    public void greet() {
        // With greetings "Hello" and "Goodbye" this writes "Hello, Ann / Goodbye, Bo"; an unset
        // greeting would print "null, Ann".
        outText(greeter.greet("Ann") + " / " + farewell.greet("Bo"));
    }

    public static class Greeter {

        private String greeting;

        public void setGreeting(String greeting) {
            this.greeting = greeting;
        }

        public String greet(String name) {
            // Example: greeting "Hello" and name "Ann" give "Hello, Ann".
            return greeting + ", " + name;
        }
    }
}
