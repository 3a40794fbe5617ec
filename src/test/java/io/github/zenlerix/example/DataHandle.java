/*
 * Shows how handler arguments are filled from the request and how @ResponseBody results are
 * written. Typed @RequestParam values get defaults and required checks. Beans are bound from form
 * fields or from a JSON or XML body, and a String is bound from a plain body. Returned objects go
 * out in the format chosen from the Accept header.
 */
package io.github.zenlerix.example;

import java.io.Serializable;

import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.annotation.RequestParam;
import io.github.zenlerix.web.servlet.annotation.ResponseBody;
import io.github.zenlerix.web.servlet.handle.SuperRequestHandle;

/**
 * Arguments bound from the request, and @ResponseBody results written by the Accept header.
 */
@RequestHandleMapping("/data")
public class DataHandle extends SuperRequestHandle {

    /**
     * RequestJobsTest pins down the binding. Without count the default "3" is used. Without flag
     * the value printed is false, not null. A missing or non-numeric id ends in a
     * RequestParameterException.
     */
    @RequestHandleMapping("/typed")
    public void typed(@RequestParam("id") int id, @RequestParam(name = "count", defaultValue = "3") Long count,
            @RequestParam(value = "flag", required = false) Boolean flag, @RequestParam("name") String name) {
        outText("id=" + id + " count=" + count + " flag=" + flag + " name=" + name);
    }

    /** A lone @RequestParam. */
    @RequestHandleMapping("/square")
    public void square(@RequestParam("n") int n) {
        outText(n + " squared is " + n * n);
    }

    /**
     * Parcel is filled from form fields by name. "title=box&weight=1.5" prints "box weighs 1.5",
     * with the text converted to float.
     */
    @RequestHandleMapping("/parcel")
    public void parcel(Parcel parcel) {
        outText(parcel.getTitle() + " weighs " + parcel.getWeight());
    }

    /** Filled from form fields, or from a JSON or XML body. */
    @ResponseBody
    @RequestHandleMapping("/person")
    public Person person(Person person) {
        // The bound bean is handed straight back, so the output format, such as JSON for an Accept
        // of application/json, does not depend on how the body came in.
        return person;
    }

    /** Filled from a text/plain body. */
    @RequestHandleMapping("/text")
    public void text(String body) {
        outText("received: " + body);
    }

    @ResponseBody
    @RequestHandleMapping("/sample")
    public Person sample() {
        // The fixed values Ann and 30 are the ones RequestJobsTest expects in every Accept format.
        Person person = new Person();
        person.setName("Ann");
        person.setAge(30);
        return person;
    }

    /**
     * Must stay Serializable: for an Accept of application/octet-stream the object is written in
     * Java serialization, and the test reads it back with ObjectInputStream.
     */
    public static class Person implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;

        private int age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        @Override
        public String toString() {
            // Gives "Person Ann, 30" for the sample, which is the body written for text/plain and
            // text/csv.
            return "Person " + name + ", " + age;
        }
    }

    public static class Parcel {

        private String title;

        private float weight;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }
    }
}
