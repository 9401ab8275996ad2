package std.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.concurrent.Exec;

/** The service container: exports start once their requires run, in @After order, and runOnce fires on the status it waits for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceContainerTest {

    static class A {
    }

    static class B {
        final A a;

        B(A a) {
            this.a = a;
        }
    }

    static class C {
    }

    @Test
    public void exportsStartAfterTheirRequiresAndAfters() throws Exception {
        final ServiceContainer container = new ServiceContainer(Exec.inBackground(), Exec.inBackground());
        final List<String> order = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        // declared first, but needs A, which comes later
        container.declare(new ServiceDSL.Module() {
            ServiceDSL.require<A> a;
            ServiceDSL.export<B> b = () -> {
                synchronized (order) {
                    order.add("B");
                }
                return new B(a.require());
            };
        });
        container.declare(new ServiceDSL.Module() {
            @ServiceDSL.After(B.class)
            ServiceDSL.export<C> c = () -> {
                synchronized (order) {
                    order.add("C");
                }
                return new C();
            };
        });
        Services.runOnce(container, A.class, B.class, (a, b) -> {
            assertTrue(b.a == a);
            done.countDown();
            return null;
        });
        container.declare(new ServiceDSL.Module() {
            ServiceDSL.export<A> a = () -> {
                synchronized (order) {
                    order.add("A");
                }
                return new A();
            };
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        final CountDownLatch cRuns = new CountDownLatch(1);
        Services.runOnce(container, ServiceDSL.ifExport(C.class, ServiceContainer.ServiceStatus.Running), cRuns::countDown);
        assertTrue(cRuns.await(5, TimeUnit.SECONDS));
        synchronized (order) {
            assertEquals("[A, B, C]", order.toString());
        }
    }

    @Test
    public void failingAndStoppedServicesAreReported() throws Exception {
        final ServiceContainer container = new ServiceContainer(Exec.inBackground(), Exec.inBackground());
        final ServiceContainer.DeclaredModule failing = container.declare(new ServiceDSL.Module() {
            ServiceDSL.export<A> a = () -> {
                throw new IllegalStateException("no A");
            };
        });
        final CountDownLatch failed = new CountDownLatch(1);
        Services.runOnce(container, ServiceDSL.ifExport(A.class, ServiceContainer.ServiceStatus.Failed), failed::countDown);
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertEquals(ServiceContainer.ServiceStatus.Failed, failing.getStatus());

        final CountDownLatch running = new CountDownLatch(1);
        container.declare(new ServiceDSL.Module() {
            ServiceDSL.export<C> c = C::new;
        });
        Services.runOnce(container, C.class, c -> running.countDown());
        assertTrue(running.await(5, TimeUnit.SECONDS));
        container.stop(C.class);
        final CountDownLatch stopped = new CountDownLatch(1);
        Services.runOnce(container, ServiceDSL.ifExport(C.class, ServiceContainer.ServiceStatus.Stopped), stopped::countDown);
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aThrowingCallbackDoesNotLoseTheOthersDueWithIt() throws Exception {
        final ServiceContainer container = new ServiceContainer(Exec.inBackground(), Exec.inBackground());
        final CountDownLatch second = new CountDownLatch(1);
        Services.runOnce(container, C.class, c -> {
            throw new IllegalStateException("first callback fails");
        });
        Services.runOnce(container, C.class, c -> second.countDown());
        container.declare(new ServiceDSL.Module() {
            ServiceDSL.export<C> c = C::new;
        });
        assertTrue(second.await(5, TimeUnit.SECONDS));
    }
}
