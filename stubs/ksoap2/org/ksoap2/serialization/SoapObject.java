// Stand-in for ksoap2-android, which no registry reached here serves: only the members that the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    final String namespace, name;
    final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(name);
        propertyInfo.setValue(value);
        return addProperty(propertyInfo);
    }
}
