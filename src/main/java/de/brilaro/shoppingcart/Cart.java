package de.brilaro.shoppingcart;

import de.brilaro.core.collections.TypedMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
     * The cart kept in file (Java serialization), empty if the file does not exist yet; commit
     * writes it back there.
     */
    public static Cart load(File file) throws IOException {
        Cart cart;
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                cart = (Cart) in.readObject();
            } catch (ClassNotFoundException | ClassCastException e) {
                throw new IOException("not a cart: " + file, e);
            }
        } else {
            cart = new Cart();
        }
        cart.mFile = file;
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
        File parent = mFile.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File tmp = new File(mFile.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(this);
        }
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
