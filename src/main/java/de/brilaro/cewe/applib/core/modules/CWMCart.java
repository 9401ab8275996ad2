package de.brilaro.cewe.applib.core.modules;

import android.content.Context;
import android.graphics.Bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.abstractions.dao.Id;

/**
 * Module of the shopping cart: it loads the cart kept from the last run and keeps it on
 * {@link #commit()}; the cart also remembers the user's login for the checkout.
 */
public class CWMCart extends CWModule {

    public static final String ID = CWMCart.class.getName();

    static final String KEY_REMEMBERED_LOGIN = "cart.rememberedLogin";
    static final String KEY_REMEMBERED_PASSWORD = "cart.rememberedPassword";

    private final File mFile;
    private final Class<? extends AbsCWMWorkspace> mWorkspaceClass;
    private final CartManager mCartManager = new CartManager();

    /**
     * Holds the cart; the orders of the cart may be changed by several threads.
     */
    public static class CartManager {
        private volatile Cart mCart = new Cart();

        /** @return the live cart */
        public Cart getCart() {
            return mCart;
        }

        /** @return a copy of the cart that later changes of the cart leave alone */
        public Cart copyCart() {
            return new Cart(mCart);
        }

        void setCart(Cart cart) {
            mCart = cart;
        }
    }

    /**
     * @param workspaceClass the module of the workspace that holds the cart's projects
     * @param workspaceId    the id of that module, which the cart depends on
     */
    public CWMCart(Context context, Class<? extends AbsCWMWorkspace> workspaceClass, String workspaceId,
                   ModuleDependency... dependencies) {
        super(ID, ModuleDependency.mergeVar(dependencies, new ModuleDependency(workspaceId)));
        mFile = new File(context.getApplicationContext().getFilesDir(), "cart.ser");
        mWorkspaceClass = workspaceClass;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        if (manager.getModule(mWorkspaceClass) == null) {
            throw new IllegalStateException("the cart needs the workspace module " + mWorkspaceClass.getName());
        }
        mCartManager.setCart(load());
    }

    /**
     * @return the kept cart, or an empty one when none is kept or it can't be read; bound to the
     *         file, so that {@link Cart#commit()} keeps it there too
     */
    private Cart load() {
        try {
            return Cart.load(mFile);
        } catch (IOException e) {
            LoggerFactory.getLogger(CWMCart.class).error("the kept cart can't be read, starting empty", e);
            return new Cart();
        }
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        mCartManager.setCart(new Cart());
    }

    public CartManager getCartmanager() {
        return mCartManager;
    }

    /** @return the settings of the whole cart */
    public CEWECartProperties getProperties() {
        return new CEWECartProperties(mCartManager.getCart().getProperties());
    }

    public boolean isCartEmpty() {
        return mCartManager.getCart().getOrders().isEmpty();
    }

    /**
     * Puts the project into the cart, once (a project already in it stays as it is), and keeps
     * the cart.
     */
    public synchronized void addProject(String projectId) {
        for (Order order : mCartManager.getCart().getOrders()) {
            if (projectId.equals(order.getContentId())) {
                return;
            }
        }
        mCartManager.getCart().getOrders().add(new Order(UUID.randomUUID().toString(), projectId, 1));
        commit();
    }

    /**
     * Removes every order; the cart's settings stay.
     */
    public synchronized void clear() {
        mCartManager.getCart().getOrders().clear();
    }

    /**
     * Keeps the cart for the next run: it is written to a temporary file that then replaces the
     * kept one.
     *
     * @throws UncheckedIOException when the cart can't be written
     */
    public synchronized void commit() {
        final File tmp = new File(mFile.getParentFile(), mFile.getName() + ".tmp");
        try {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(mCartManager.getCart());
            }
            if (!tmp.renameTo(mFile)) {
                throw new IOException("can't replace " + mFile);
            }
        } catch (IOException e) {
            tmp.delete();
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The logo of a way to pay among the resource files (data source "cw",
     * payment/&lt;method&gt;[_&lt;card brand or transfer method&gt;].png, all lower case), decoded off
     * the calling thread. The future's value is null when the resources hold no logo for it; it
     * fails when the logo is there but can't be read.
     */
    public ListenableFuture<Bitmap> getPaymentLogo(Context context, PaymentMethod method, CreditCard creditCard, String onlineTransferMethod) {
        String name = method.name();
        if (creditCard != null) {
            name += "_" + creditCard.name();
        } else if (onlineTransferMethod != null) {
            name += "_" + onlineTransferMethod;
        }
        final Id id = Id.create("cw", "payment", name.toLowerCase(Locale.ROOT) + ".png");
        return GCD.submit("payment-logo", () -> {
            Result<IBitmap, DecErr> decoded = UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(),
                    AbsApplicationCewe.getCeweResourcesInMain(context).getResources(), id, Scale.none());
            if (decoded.isOk()) {
                return AndroidBitmap.createAndroidBitmap(decoded.get()).unwrap();
            }
            if (decoded.getErr().getType() == DecErrType.DataSource) {
                return null;
            }
            throw decoded.getErr().asException();
        });
    }

    public void rememberLogin(String login) {
        mCartManager.getCart().getProperties().getEntry(KEY_REMEMBERED_LOGIN).setString(login);
    }

    public String getRememberedLogin() {
        return mCartManager.getCart().getProperties().getEntry(KEY_REMEMBERED_LOGIN).getString();
    }

    public void rememberPassword(String password) {
        mCartManager.getCart().getProperties().getEntry(KEY_REMEMBERED_PASSWORD).setString(password);
    }

    public String getRememberedPassword() {
        return mCartManager.getCart().getProperties().getEntry(KEY_REMEMBERED_PASSWORD).getString();
    }

    public void clearPassword() {
        mCartManager.getCart().getProperties().getEntry(KEY_REMEMBERED_PASSWORD).remove();
    }
}
