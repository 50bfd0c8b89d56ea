// Stand-in for ksoap2: an XML element with child properties, kept in order; names may repeat
// (not the real library).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    // The first property with this name; a missing one is an error, as in ksoap2
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0)
            throw new RuntimeException("illegal property: " + name);
        return propertyValues.get(index);
    }

    // For a leaf, its text
    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++)
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        return sb.append('}').toString();
    }
}
