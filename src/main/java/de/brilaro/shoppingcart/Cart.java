package de.brilaro.shoppingcart;

import de.brilaro.core.collections.TypedMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shopping cart: its orders and its properties (settings of the whole cart, e.g. the chosen
 * store). The order list may be changed while it is iterated.
 */
public class Cart implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient List<Order> mOrders = new CopyOnWriteArrayList<>();
    private transient TypedMap mProperties = new TypedMap();

    public Cart() {
    }

    /**
     * A copy holding the same orders and a copy of the properties.
     */
    public Cart(Cart other) {
        mOrders.addAll(other.mOrders);
        copyProperties(other.mProperties, mProperties);
    }

    private static void copyProperties(TypedMap from, TypedMap to) {
        for (String name : from.getNames()) {
            TypedMap.Entry e = from.getEntry(name);
            if (e.isSet()) {
                to.getEntry(name).setString(e.getString());
            }
        }
    }

    /**
     * The live, changeable list of orders.
     */
    public List<Order> getOrders() {
        return mOrders;
    }

    public TypedMap getProperties() {
        return mProperties;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(new ArrayList<>(mOrders));
        Map<String, String> props = new LinkedHashMap<>();
        for (String name : mProperties.getNames()) {
            TypedMap.Entry e = mProperties.getEntry(name);
            if (e.isSet()) {
                props.put(name, e.getString());
            }
        }
        out.writeObject(props);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mOrders = new CopyOnWriteArrayList<>((List<Order>) in.readObject());
        mProperties = new TypedMap();
        for (Map.Entry<String, String> e : ((Map<String, String>) in.readObject()).entrySet()) {
            mProperties.getEntry(e.getKey()).setString(e.getValue());
        }
    }

    @Override
    public String toString() {
        return "Cart" + mOrders;
    }
}
