<%@ page contentType="text/plain;charset=UTF-8" %>JSP says <%= 6 * 7 %>
