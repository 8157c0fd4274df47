// Stand-in for the Firebase Realtime Database DataSnapshot: an immutable piece of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object data;
    private final String orderBy;

    DataSnapshot(String key, Object data, String orderBy) {
        this.key = key;
        this.data = data;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return data != null;
    }

    public Object getValue() {
        return Mapper.toPlain(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.toObject(data, valueType);
    }

    public long getChildrenCount() {
        return Repo.children(data).size();
    }

    // Children come in the order of the query the snapshot was read through
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : Repo.sorted(Repo.children(data), orderBy)) {
            children.add(new DataSnapshot(child.getKey(), child.getValue(), null));
        }
        return children;
    }
}
