// Stand-in for ksoap2-android, which no registry reached here serves: only the members that the app calls.
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;
    Class<?> type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }
}
