// Stand-in for the "pentagram" client library of the device's personal knowledge-graph app (a host):
// one subject-predicate-object statement.
package com.teltario.pentagram;

public class Triple {
    public enum Type { RESOURCE, DATATYPE }

    public final String subject;
    public final String predicate;
    public final String object;
    public final Type type;

    public Triple(String subject, String predicate, String object, Type type) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
        this.type = type;
    }
}
