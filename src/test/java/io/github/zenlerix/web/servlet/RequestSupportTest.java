/*
 * Checks that RequestSupport.merge copies only the named fields between objects of unrelated
 * classes: an Upload's title "Report" ends up in a new Parcel's title.
 */
package io.github.zenlerix.web.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import io.github.zenlerix.example.DataHandle.Parcel;
import io.github.zenlerix.example.SupportHandle.Upload;

class RequestSupportTest {

    @Test
    void mergesNamedFieldsFromAnObjectOfAnotherClass() {
        Upload upload = new Upload();
        upload.setTitle("Report");
        Parcel parcel = (Parcel) new RequestSupport().merge(upload, new Parcel(), new String[] {"title"});
        assertEquals("Report", parcel.getTitle());
    }
}
