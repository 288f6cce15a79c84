// Stand-in for the "pentagram" client library of the device's personal knowledge-graph app (a host):
// a change of one subject's statements, sent to the app's provider as JSON.
package com.teltario.pentagram;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Update {
    private final List<Triple> mToAdd;
    private final List<?> mToRemove;
    private final List<?> mPropertiesToDelete;
    private final String mSubject;

    public Update(List<Triple> toAdd, List<?> toRemove, List<?> propertiesToDelete,
            String subject) {
        mToAdd = toAdd;
        mToRemove = toRemove;
        mPropertiesToDelete = propertiesToDelete;
        mSubject = subject;
    }

    public static Update createDeleteProperties(String subject, List<?> toRemove,
            List<String> properties) {
        return new Update(Collections.<Triple>emptyList(), toRemove, properties, subject);
    }

    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("subject", mSubject);
            JSONArray add = new JSONArray();
            for (Triple t : mToAdd) {
                add.put(new JSONObject().put("s", t.subject).put("p", t.predicate)
                        .put("o", t.object).put("type", t.type.name()));
            }
            json.put("add", add);
            json.put("remove", new JSONArray(mToRemove));
            json.put("deleteProperties", new JSONArray(mPropertiesToDelete));
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
