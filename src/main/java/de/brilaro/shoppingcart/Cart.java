package de.brilaro.shoppingcart;

import de.brilaro.core.collections.TypedMap;

import java.io.File;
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
 * store). The order list may be changed while it is iterated. A cart loaded from a file is written
 * back there by {@link #commit()}.
 */
public class Cart implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String ORDER = "order.";
    private static final String PROPERTY = "property.";

    private transient List<Order> mOrders = new CopyOnWriteArrayList<>();
    private transient TypedMap mProperties = new TypedMap();
    private transient File mFile;

    public Cart() {
    }

    /**
     * A copy holding the same orders and a copy of the properties; it is not bound to a file.
     */
    public Cart(Cart other) {
        mOrders.addAll(other.mOrders);
        copyProperties(other.mProperties, mProperties);
    }

    /**
     * The cart stored in file, empty if the file does not exist yet; commit writes it there.
     */
    public static Cart load(File file) throws IOException {
        Cart cart = new Cart();
        cart.mFile = file;
        if (file.isFile()) {
            TypedMap stored = TypedMap.loadOrCreate(file);
            for (int i = 0; stored.contains(ORDER + i + ".id"); i++) {
                Integer count = stored.getEntry(ORDER + i + ".count").getInt();
                cart.mOrders.add(new Order(stored.getEntry(ORDER + i + ".id").getString(),
                        stored.getEntry(ORDER + i + ".contentId").getString(), count == null ? 1 : count));
            }
            for (String name : stored.getNames()) {
                if (name.startsWith(PROPERTY)) {
                    cart.mProperties.getEntry(name.substring(PROPERTY.length())).setString(stored.getEntry(name).getString());
                }
            }
        }
        return cart;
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

    /**
     * Replaces the properties with a copy of the given ones.
     */
    public void setProperties(TypedMap properties) {
        TypedMap copy = new TypedMap();
        copyProperties(properties, copy);
        mProperties = copy;
    }

    /**
     * Writes orders and properties to the file the cart was loaded from.
     *
     * @throws IOException if the cart has no file or writing fails
     */
    public synchronized void commit() throws IOException {
        if (mFile == null) {
            throw new IOException("the cart is not stored in a file");
        }
        TypedMap out = new TypedMap();
        int i = 0;
        for (Order o : mOrders) {
            out.getEntry(ORDER + i + ".id").setString(o.getId());
            out.getEntry(ORDER + i + ".contentId").setString(o.getContentId());
            out.getEntry(ORDER + i + ".count").setInt(o.getCount());
            i++;
        }
        for (String name : mProperties.getNames()) {
            TypedMap.Entry e = mProperties.getEntry(name);
            if (e.isSet()) {
                out.getEntry(PROPERTY + name).setString(e.getString());
            }
        }
        File parent = mFile.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File tmp = new File(mFile.getPath() + ".tmp");
        out.save(tmp);
        if (!tmp.renameTo(mFile)) {
            tmp.delete();
            throw new IOException("cannot replace " + mFile);
        }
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
