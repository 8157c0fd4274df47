// Stand-in for the Firebase Realtime Database MutableData: the value a transaction reads and sets.
package com.google.firebase.database;

public class MutableData {

    Object data;

    MutableData(Object data) {
        this.data = data;
    }

    public Object getValue() {
        return Mapper.toPlain(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.toObject(data, valueType);
    }

    public void setValue(Object value) {
        data = Mapper.toData(value);
    }
}
